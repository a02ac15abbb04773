/*
 * Extracts FieldDefinitionPosition entries from a layout component's raw map as leaf entities with
 * no sub-components. Each entry is named by its DataFieldName value. The other tag constants name
 * the position's attributes: form name, order, form column, column span and field height.
 */
package com.renlavex.synergy.pojo.datatype;

import com.renlavex.synergy.pojo.BaseDefinitionPojo;
import com.renlavex.synergy.pojo.PojoExtractionParameters;

import java.util.Collection;
import java.util.Map;

public class FieldDefinitionPositionPojo extends BaseDefinitionPojo {

    public static final String XML_ENTITY_TAG = "FieldDefinitionPosition";
    public static final String FORM_NAME_XML_TAG = "FormName";
    public static final String ORDER_XML_TAG = "Order";
    public static final String DATA_FIELD_NAME_XML_TAG = "DataFieldName";
    public static final String FORM_COLUMN_XML_TAG = "FormColumn";
    public static final String FORM_COLUMN_SPAN_XML_TAG = "FormColumnSpan";
    public static final String FIELD_HEIGHT_XML_TAG = "FieldHeight";


    @Override
    public String extractNameFromAttributes(Map<String, Object> attributes) {
        // Two positions with the same DataFieldName receive the same name; a missing value gives
        // null.
        return (String) attributes.get(DATA_FIELD_NAME_XML_TAG);
    }

    @Override
    public String getSynergyComponentXmlTag() {
        return XML_ENTITY_TAG;
    }

    public static Collection<FieldDefinitionPositionPojo> extractFieldDefinitionPositions(
            Map<String, Object> dataTypeLayoutComponentRawMap) throws Exception {

        PojoExtractionParameters<FieldDefinitionPositionPojo> parameters = new PojoExtractionParameters<>();
        parameters.setClassForPojoInstance(FieldDefinitionPositionPojo.class);
        parameters.setXmlTag(XML_ENTITY_TAG);
        parameters.setDataTypeDefRawMap(dataTypeLayoutComponentRawMap);
        // No ignore set is supplied here at all, which differs from the sibling extractors that
        // pass a set or leave it unset.
        parameters.setKeysToIgnore(null);


        return extractPojosFromMap(parameters);
    }
}
