/*
 * Extracts left-side term components from a parsed map and gives each one its types and ELN
 * entries, read from the component's own raw map. It reuses the name handling of the component
 * base class and differs from it only in tag. The extraction steps therefore match the base
 * extractor line for line.
 */
package com.renlavex.synergy.pojo.rule.term.component;

import com.renlavex.synergy.pojo.BaseDefinitionPojo;
import com.renlavex.synergy.pojo.PojoExtractionParameters;
import com.renlavex.synergy.pojo.rule.term.VeloxElnEntryPojo;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;

public class LeftVeloxTermComponentPojo extends VeloxTermComponentPojo {

    public static final String XML_ENTITY_TAG = "LeftComponent";

    @Override
    public String getSynergyComponentXmlTag() {
        return XML_ENTITY_TAG;
    }

    public static Collection<LeftVeloxTermComponentPojo> extractLeftVeloxTermComponents(Map<String, Object> synergyData) throws Exception {
        PojoExtractionParameters<LeftVeloxTermComponentPojo> parameters = new PojoExtractionParameters<LeftVeloxTermComponentPojo>();
        parameters.setClassForPojoInstance(LeftVeloxTermComponentPojo.class);
        parameters.setXmlTag(XML_ENTITY_TAG);
        parameters.setDataTypeDefRawMap(synergyData);
        // A new ignore set is built on each call and holds the two tags read as children below, so
        // the base extraction skips them.
        parameters.setKeysToIgnore(new HashSet<String>(Arrays.asList(VeloxTypePojo.XML_ENTITY_TAG, VeloxElnEntryPojo.XML_ENTITY_TAG)));

        Collection<LeftVeloxTermComponentPojo> veloxTermComponents = extractPojosFromMap(parameters);

        for (LeftVeloxTermComponentPojo veloxTermComponent : veloxTermComponents) {
            // Two entries are stored per component. The type extractor also pulls out ELN entries
            // nested inside each type, so ELN entries can appear at both levels.
            Map<Class<? extends BaseDefinitionPojo>, Collection<? extends BaseDefinitionPojo>> subComponentByTypeClassMap = veloxTermComponent.subComponentByTypeClassMap;
            subComponentByTypeClassMap.put(VeloxTypePojo.class, VeloxTypePojo.extractVeloxTypes(veloxTermComponent.getRawMap()));
            subComponentByTypeClassMap.put(VeloxElnEntryPojo.class, VeloxElnEntryPojo.extractVeloxElnEntries(veloxTermComponent.getRawMap()));
        }

        return veloxTermComponents;
    }
}
