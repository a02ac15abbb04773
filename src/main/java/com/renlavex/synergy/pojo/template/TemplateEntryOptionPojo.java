/*
 * Models a TemplateEntryOption element, an option that belongs to a single template entry. It is
 * built from an entry's raw map by the shared extractPojosFromMap helper, and its TemplateEntryId
 * back-reference is left out of attribute diffs.
 */
package com.renlavex.synergy.pojo.template;

import com.renlavex.synergy.pojo.PojoExtractionParameters;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class TemplateEntryOptionPojo extends OptionPojo {
    public static final String XML_ENTITY_TAG = "TemplateEntryOption";
    private static final String TEMPLATE_ENTRY_ID_XML_TAG = "TemplateEntryId";

    @Override
    public String getSynergyComponentXmlTag() {
        return XML_ENTITY_TAG;
    }

    @Override
    public Set<String> getIgnorableAttributeDiffKeys() {
        // The owning entry's ID is excluded from diffs, so the same option under entries with
        // different IDs does not count as a change.
        return new HashSet<>(Collections.singletonList(TEMPLATE_ENTRY_ID_XML_TAG));
    }

    /**
     * The argument is one entry's raw map, not the whole template, so only that entry's options
     * are returned.
     */
    public static Collection<TemplateEntryOptionPojo> extractTemplateEntryOptions(Map<String, Object> templateEntrySynergyData) throws Exception {
        PojoExtractionParameters<TemplateEntryOptionPojo> params = new PojoExtractionParameters<>();
        params.setClassForPojoInstance(TemplateEntryOptionPojo.class);
        params.setXmlTag(XML_ENTITY_TAG);
        params.setDataTypeDefRawMap(templateEntrySynergyData);

        return extractPojosFromMap(params);
    }
}
