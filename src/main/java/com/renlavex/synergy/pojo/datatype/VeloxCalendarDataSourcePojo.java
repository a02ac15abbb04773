/*
 * Extracts calendar data source entries from a layout component's raw map as leaf entities with no
 * keys to ignore and no sub-components. The entity name joins the source type and the custom
 * report name, so two sources of the same type that use different reports get different names.
 */
package com.renlavex.synergy.pojo.datatype;

import com.renlavex.synergy.pojo.BaseDefinitionPojo;
import com.renlavex.synergy.pojo.PojoExtractionParameters;

import java.util.Collection;
import java.util.Map;

public class VeloxCalendarDataSourcePojo extends BaseDefinitionPojo {

    public static final String XML_ENTITY_TAG = "VELOX_CALENDAR_DATA_SOURCE";

    public static final String DATA_SOURCE_TYPE_XML_TAG = "DATA_SOURCE_TYPE";
    public static final String CUSTOM_REPORT_NAME_XML_TAG = "CUSTOM_REPORT_NAME";
    public static final String DATA_TYPE_NAME_XML_TAG = "DATA_TYPE_NAME";
    public static final String DATA_FIELD_NAME_XML_TAG = "DATA_FIELD_NAME";
    public static final String END_DATE_FIELD_NAME_XML_TAG = "END_DATE_FIELD_NAME";
    public static final String RELATION_TYPE_XML_TAG = "RELATION_TYPE";

    @Override
    public String extractNameFromAttributes(Map<String, Object> attributes) {
        // String concatenation is used, so missing values become "null" instead of throwing. For
        // example, DATA_SOURCE_TYPE "REPORT" with CUSTOM_REPORT_NAME "Weekly" gives
        // "REPORT:::Weekly", and with no report name it gives "REPORT:::null".
        return attributes.get(DATA_SOURCE_TYPE_XML_TAG) + ":::" + attributes.get(CUSTOM_REPORT_NAME_XML_TAG);
    }

    @Override
    public String getSynergyComponentXmlTag() {
        return XML_ENTITY_TAG;
    }

    public static Collection<VeloxCalendarDataSourcePojo> extractVeloxCalendarDataSources(
            Map<String, Object> dataTypeLayoutComponentRawMap) throws Exception {

        PojoExtractionParameters<VeloxCalendarDataSourcePojo> parameters = new PojoExtractionParameters<>();
        parameters.setClassForPojoInstance(VeloxCalendarDataSourcePojo.class);
        parameters.setXmlTag(XML_ENTITY_TAG);
        parameters.setDataTypeDefRawMap(dataTypeLayoutComponentRawMap);
        // Returns extractPojosFromMap's result directly, with no filtering and no child
        // extraction.
        return extractPojosFromMap(parameters);
    }
}
