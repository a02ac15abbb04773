/*
 * Turns the DataFieldAccess entries of a raw data map into definition pojos whose name joins the
 * DataTypeName and DataFieldName attributes with ":::". The static extractor only fills in the
 * extraction parameters (pojo class, tag, source map) and leaves the walk over the map to the
 * inherited extractPojosFromMap.
 */
package com.renlavex.synergy.pojo.group;

import com.renlavex.synergy.pojo.BaseDefinitionPojo;
import com.renlavex.synergy.pojo.PojoExtractionParameters;

import java.util.Collection;
import java.util.Map;

public class DataFieldAccessPojo extends BaseDefinitionPojo {

    public static final String XML_ENTITY_TAG = "DataFieldAccess";

    private static final String DATA_TYPE_NAME_XML_TAG = "DataTypeName";
    private static final String DATA_FIELD_NAME_XML_TAG = "DataFieldName";

    @Override
    public String extractNameFromAttributes(Map<String, Object> attributes) {
        // String concatenation turns a missing attribute into the text null, so DataTypeName Order
        // with no DataFieldName yields Order:::null.
        return attributes.get(DATA_TYPE_NAME_XML_TAG) + ":::" + attributes.get(DATA_FIELD_NAME_XML_TAG);
    }

    @Override
    public String getSynergyComponentXmlTag() {
        return XML_ENTITY_TAG;
    }

    public static Collection<DataFieldAccessPojo> extractDataFieldAccess(Map<String,Object> synergyData)
            throws Exception {
        PojoExtractionParameters<DataFieldAccessPojo> parameters = new PojoExtractionParameters<>();
        parameters.setClassForPojoInstance(DataFieldAccessPojo.class);
        parameters.setXmlTag(XML_ENTITY_TAG);
        parameters.setDataTypeDefRawMap(synergyData);
        return extractPojosFromMap(parameters);
    }
}
