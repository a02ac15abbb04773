/*
 * Extracts type entries from a parsed map and gives each one the ELN entries found in its own raw
 * map, one level above the leaf of the term tree. Its name from attributes is always null.
 */
package com.renlavex.synergy.pojo.rule.term.component;

import com.renlavex.synergy.pojo.BaseDefinitionPojo;
import com.renlavex.synergy.pojo.PojoExtractionParameters;
import com.renlavex.synergy.pojo.rule.term.VeloxElnEntryPojo;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;

public class VeloxTypePojo extends BaseDefinitionPojo {

    public static final String XML_ENTITY_TAG = "VeloxType";

    public static final String DATA_TYPE_NAME_XML_TAG = "DataTypeName";
    public static final String RELATION_TYPE_XML_TAG = "RelationType";

    @Override
    public String extractNameFromAttributes(Map<String, Object> attributes) {
        return null;
    }

    @Override
    public String getSynergyComponentXmlTag() {
        return XML_ENTITY_TAG;
    }

    public static Collection<VeloxTypePojo> extractVeloxTypes(Map<String, Object> synergyData) throws Exception {
        PojoExtractionParameters<VeloxTypePojo> parameters = new PojoExtractionParameters<VeloxTypePojo>();
        parameters.setClassForPojoInstance(VeloxTypePojo.class);
        parameters.setXmlTag(XML_ENTITY_TAG);
        parameters.setDataTypeDefRawMap(synergyData);
        // The ELN entry tag is the only key skipped, and it matches the one child extracted below.
        parameters.setKeysToIgnore(new HashSet<String>(Collections.singletonList(VeloxElnEntryPojo.XML_ENTITY_TAG)));

        Collection<VeloxTypePojo> types = extractPojosFromMap(parameters);

        for (VeloxTypePojo type : types) {
            // The put writes straight into the type's own map. A failing ELN extraction throws out
            // of the loop, and no types are returned.
            type.subComponentByTypeClassMap.put(VeloxElnEntryPojo.class, VeloxElnEntryPojo.extractVeloxElnEntries(type.getRawMap()));
        }

        return types;
    }
}
