/*
 * Represents one detail of a Velox action, named by its FieldName attribute, and extracts such
 * details from a map through the inherited extractPojosFromMap. VeloxActionPojo calls
 * extractVeloxActionDetails once per action with that action's raw map, so each collection is
 * drawn only from that action's data.
 */
package com.renlavex.synergy.pojo.rule;

import com.renlavex.synergy.pojo.BaseDefinitionPojo;
import com.renlavex.synergy.pojo.PojoExtractionParameters;

import java.util.Collection;
import java.util.Map;

public class VeloxActionDetailPojo extends BaseDefinitionPojo {

    public static final String XML_ENTITY_TAG = "VeloxActionDetail";

    // Pojo Attribute Tags

    public static final String FIELD_NAME_XML_TAG = "FieldName";
    public static final String FIELD_VALUE_XML_TAG = "FieldValue";

    /**
     * The cast requires FieldName to be a String or absent; an absent key gives a null name, and
     * any other type throws ClassCastException.
     */
    @Override
    public String extractNameFromAttributes(Map<String, Object> dataTypeDefAttribMap) {
        return (String) dataTypeDefAttribMap.get(FIELD_NAME_XML_TAG);
    }

    @Override
    public String getSynergyComponentXmlTag() {
        return XML_ENTITY_TAG;
    }

    public static Collection<VeloxActionDetailPojo> extractVeloxActionDetails(
            Map<String, Object> synergyData)
            throws Exception {

        PojoExtractionParameters<VeloxActionDetailPojo> params = new PojoExtractionParameters<>();
        params.setClassForPojoInstance(VeloxActionDetailPojo.class);
        params.setXmlTag(XML_ENTITY_TAG);
        params.setDataTypeDefRawMap(synergyData);

        Collection<VeloxActionDetailPojo> pojos = extractPojosFromMap(params);

        return pojos;
    }
}
