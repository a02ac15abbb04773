/*
 * Extracts DataTypeName entries from a name list's raw map as leaf entities with no
 * sub-components. DataTypeNameListPojo calls it once for each list it extracts.
 */
package com.renlavex.synergy.pojo.datatype;

import com.renlavex.synergy.pojo.BaseDefinitionPojo;
import com.renlavex.synergy.pojo.PojoExtractionParameters;

import java.util.Collection;
import java.util.Map;

public class DataTypeNamePojo extends BaseDefinitionPojo{

    public static final String XML_ENTITY_TAG = "DataTypeName";


    /**
     * Returns null for every entry, so no entity name is drawn from its attributes.
     */
    @Override
    public String extractNameFromAttributes(Map<String, Object> attributes) {
        return null;
    }

    @Override
    public String getSynergyComponentXmlTag() {
        return XML_ENTITY_TAG;
    }

    public static Collection<DataTypeNamePojo> extractDataTypeNames(Map<String, Object> dataTypeNameListRawMap) throws Exception{
        PojoExtractionParameters<DataTypeNamePojo> parameters = new PojoExtractionParameters<>();
        parameters.setClassForPojoInstance(DataTypeNamePojo.class);
        parameters.setXmlTag(XML_ENTITY_TAG);
        parameters.setDataTypeDefRawMap(dataTypeNameListRawMap);
        // No keys to ignore are set here, unlike the parent list's extraction.
        return extractPojosFromMap(parameters);
    }
}
