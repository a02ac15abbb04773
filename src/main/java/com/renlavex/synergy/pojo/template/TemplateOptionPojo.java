/*
 * Models a TemplateOption element, an option that belongs to a template experiment. It is
 * extracted from a template's raw map by the shared extractPojosFromMap helper, and its TemplateId
 * back-reference is excluded from attribute diffs.
 */
package com.renlavex.synergy.pojo.template;

import com.renlavex.synergy.pojo.PojoExtractionParameters;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class TemplateOptionPojo extends OptionPojo {
    public static final String XML_ENTITY_TAG = "TemplateOption";
    private static final String TEMPLATE_ID_XML_TAG = "TemplateId";

    @Override
    public String getSynergyComponentXmlTag() {
        return XML_ENTITY_TAG;
    }

    @Override
    public Set<String> getIgnorableAttributeDiffKeys() {
        // The owning template's ID is excluded from diffs, so the same option under templates with
        // different IDs does not count as a change.
        return new HashSet<>(Collections.singletonList(TEMPLATE_ID_XML_TAG));
    }

    /**
     * The argument is a single template's raw map, so only the options nested under that template
     * are returned.
     */
    public static Collection<TemplateOptionPojo> extractTemplateOptions(Map<String, Object> templateSynergyData) throws Exception {
        PojoExtractionParameters<TemplateOptionPojo> params = new PojoExtractionParameters<>();
        params.setClassForPojoInstance(TemplateOptionPojo.class);
        params.setXmlTag(XML_ENTITY_TAG);
        params.setDataTypeDefRawMap(templateSynergyData);

        return extractPojosFromMap(params);
    }
}
