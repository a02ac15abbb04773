/*
 * Holds one change record: the element tag, object name, change type, attributes and sub-changes
 * keyed by tag. Lombok generates accessors, equals, hashCode, toString and an all-fields
 * constructor.
 */
package com.renlavex.synergy.process;

import com.google.common.collect.Multimap;
import com.renlavex.synergy.pojo.change.ChangeType;
import com.renlavex.synergy.pojo.change.SynergyChange;
import lombok.AllArgsConstructor;
import lombok.Data;

import java.util.Map;

@Data
@AllArgsConstructor
public class FullChangeInfo
{
    private String synergyXmlTag;
    private String objectName;
    private ChangeType changeType;
    private Map<String, Object> attributes;
    private Multimap<String, SynergyChange> subChangesByType;
}
