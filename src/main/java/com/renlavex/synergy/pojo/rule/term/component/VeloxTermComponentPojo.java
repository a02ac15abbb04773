/*
 * Base term-component type. It extracts components by tag, gives them no name from attributes, and
 * fills each component's subcomponent map with its types and ELN entries. Unlike the rule-term
 * extractors it never recurses into its own kind, so the tree below a component holds only types
 * and ELN entries, the latter directly or under a type. Left and right components subclass it and
 * change only the tag.
 */
package com.renlavex.synergy.pojo.rule.term.component;

import com.renlavex.synergy.pojo.BaseDefinitionPojo;
import com.renlavex.synergy.pojo.PojoExtractionParameters;
import com.renlavex.synergy.pojo.rule.term.VeloxElnEntryPojo;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;

public class VeloxTermComponentPojo extends BaseDefinitionPojo {

    public static final String XML_ENTITY_TAG = "VeloxTermComponent";

    public static final String VELOX_TERM_TYPE_XML_TAG = "VeloxTermType";
    public static final String FORMULA_XML_TAG = "Formula";
    public static final String RAW_VALUE_XML_TAG = "RawValue";
    public static final String DATA_FIELD_NAME_XML_TAG = "DataFieldName";

    /**
     * Components carry no name from their attributes, and both subclasses inherit this null.
     */
    @Override
    public String extractNameFromAttributes(Map<String, Object> attributes) {
        return null;
    }

    @Override
    public String getSynergyComponentXmlTag() {
        return XML_ENTITY_TAG;
    }

    public static Collection<VeloxTermComponentPojo> extractVeloxTermComponents(Map<String, Object> synergyData) throws Exception {
        PojoExtractionParameters<VeloxTermComponentPojo> parameters = new PojoExtractionParameters<VeloxTermComponentPojo>();
        parameters.setClassForPojoInstance(VeloxTermComponentPojo.class);
        parameters.setXmlTag(XML_ENTITY_TAG);
        parameters.setDataTypeDefRawMap(synergyData);
        // The ignore set matches the two child tags extracted per component below and is built
        // anew on each call, so no call shares it.
        parameters.setKeysToIgnore(new HashSet<String>(Arrays.asList(VeloxTypePojo.XML_ENTITY_TAG, VeloxElnEntryPojo.XML_ENTITY_TAG)));

        Collection<VeloxTermComponentPojo> veloxTermComponents = extractPojosFromMap(parameters);

        // Each child extractor throws on failure, which ends the loop and the call with no result
        // returned.
        for (VeloxTermComponentPojo veloxTermComponent : veloxTermComponents) {
            Map<Class<? extends BaseDefinitionPojo>, Collection<? extends BaseDefinitionPojo>> subComponentByTypeClassMap = veloxTermComponent.subComponentByTypeClassMap;
            subComponentByTypeClassMap.put(VeloxTypePojo.class, VeloxTypePojo.extractVeloxTypes(veloxTermComponent.getRawMap()));
            subComponentByTypeClassMap.put(VeloxElnEntryPojo.class, VeloxElnEntryPojo.extractVeloxElnEntries(veloxTermComponent.getRawMap()));
        }

        return veloxTermComponents;
    }
}
