/*
 * Turns the DataTypeAccess entries of a raw data map into definition pojos named by their
 * DataTypeName attribute, handing the walk over the map to the inherited extractPojosFromMap.
 */
package com.renlavex.synergy.pojo.group;

import com.renlavex.synergy.pojo.BaseDefinitionPojo;
import com.renlavex.synergy.pojo.PojoExtractionParameters;

import java.util.Collection;
import java.util.Map;

public class DataTypeAccessPojo extends BaseDefinitionPojo {

    public static final String XML_ENTITY_TAG = "DataTypeAccess";

    private static final String DATA_TYPE_NAME_XML_TAG = "DataTypeName";

    @Override
    public String extractNameFromAttributes(Map<String, Object> attributes) {
        // A missing DataTypeName gives a null name, and a value that is not a String makes the
        // cast throw ClassCastException.
        return (String) attributes.get(DATA_TYPE_NAME_XML_TAG);
    }

    @Override
    public String getSynergyComponentXmlTag() {
        return XML_ENTITY_TAG;
    }

    public static Collection<DataTypeAccessPojo> extractDataTypeAccess(Map<String,Object> synergyData)
            throws Exception {
        PojoExtractionParameters<DataTypeAccessPojo> parameters = new PojoExtractionParameters<>();
        parameters.setClassForPojoInstance(DataTypeAccessPojo.class);
        parameters.setXmlTag(XML_ENTITY_TAG);
        parameters.setDataTypeDefRawMap(synergyData);
        return extractPojosFromMap(parameters);
    }
}
