/*
 * Applies detail sub-changes to one rules-engine action, where each detail is a field name with a
 * string value. For each change, FieldValue and FieldName are removed from the attribute map, and
 * any attribute left over or any nested sub-change throws IllegalStateException. NEW adds the
 * detail, DELETED removes it by name, and CHANGED writes the value into the action's detail map.
 */
package com.renlavex.synergy.process.rule;

import com.renlavex.api.rulesengine.VeloxActionBase;
import com.renlavex.sapio.commons.exemplar.context.ExemplarContext;
import com.renlavex.synergy.pojo.change.SynergyChange;
import com.renlavex.synergy.process.FullChangeInfo;
import com.renlavex.synergy.process.SynergyChangeProcessor;

import java.util.Collection;
import java.util.Map;

public class VeloxActionDetailProcessor extends SynergyChangeProcessor {

    public VeloxActionDetailProcessor(final ExemplarContext exemplarContext) throws Throwable {
        super(exemplarContext);
    }

    public void applyVeloxActionDetailChangesToSystem(final VeloxActionBase action, final Collection<SynergyChange> changes) {
        for (SynergyChange change : changes) {
            FullChangeInfo fullChangeInfo = separateSubChangesAndAttributes(change);

            // The field name comes from the change's object name, not from the FieldName
            // attribute. That attribute is removed only so the unknown-attribute check below
            // passes.
            String fieldName = fullChangeInfo.getObjectName();
            String fieldValue = getStringAttributeValue(fullChangeInfo.getAttributes().remove("FieldValue"));
            fullChangeInfo.getAttributes().remove("FieldName");

            if (!fullChangeInfo.getAttributes().isEmpty()) {
                throw new IllegalStateException(
                        "Unknown attribute '" + fullChangeInfo.getAttributes().keySet().iterator().next()
                                + "' in VeloxActionDetail");
            }
            if (!fullChangeInfo.getSubChangesByType().isEmpty()) {
                throw new IllegalStateException("Found subChanges under VeloxActionDetail, not expecting any");
            }

            switch (fullChangeInfo.getChangeType()) {
                case NEW -> action.addActionDetail(fieldName, fieldValue);
                case DELETED -> action.removeActionDetail(fieldName);
                case CHANGED -> {
                    // The map is fetched, updated and set back on the action; put also adds the
                    // field if it was not already present.
                    Map<String, String> detailMap = action.getActionDetailMap();
                    detailMap.put(fieldName, fieldValue);
                    action.setActionDetailMap(detailMap);
                }
                default -> {
                    // NO-OP
                }
            }
        }
    }

}
