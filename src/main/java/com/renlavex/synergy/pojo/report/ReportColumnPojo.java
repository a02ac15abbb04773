/*
 * Represents a report column, named by its column number, and extracts columns from a report's raw
 * map through the inherited extractPojosFromMap. handleSpecialAttributeLogic sends differences in
 * dataFieldName to the inherited handleRelatedFieldNames. CustomReportPojo calls
 * extractReportColumns once per report.
 */
package com.renlavex.synergy.pojo.report;

import com.renlavex.synergy.diff.AttributeDiff;
import com.renlavex.synergy.pojo.BaseDefinitionPojo;
import com.renlavex.synergy.pojo.PojoExtractionParameters;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class ReportColumnPojo extends BaseDefinitionPojo {

    public static final String XML_ENTITY_TAG = "ReportColumn";

    // Pojo Attribute Tags

    private static final String COLUMN_NUMBER_XML_TAG = "columnNumber";
    private static final String DATA_FIELD_NAME_XML_TAG = "dataFieldName";

    /**
     * String.valueOf turns the columnNumber value into text whatever its type, so 3 becomes "3"
     * and a missing key becomes "null" instead of throwing.
     */
    @Override
    public String extractNameFromAttributes(Map<String, Object> dataTypeDefAttribMap) {
        return String.valueOf(dataTypeDefAttribMap.get(COLUMN_NUMBER_XML_TAG));
    }

    @Override
    public String getSynergyComponentXmlTag() {
        return XML_ENTITY_TAG;
    }

    /**
     * Returns false for every key other than dataFieldName; for that key, the result and any
     * entries added to attributeDiffs come from handleRelatedFieldNames.
     */
    @Override
    public boolean handleSpecialAttributeLogic(List<AttributeDiff> attributeDiffs, String key, Object obj1, Object obj2) {

        if (StringUtils.equals(key, DATA_FIELD_NAME_XML_TAG)) {
            return handleRelatedFieldNames(attributeDiffs, key, obj1, obj2);
        }

        return false;
    }

    // Methods

    public static Collection<ReportColumnPojo> extractReportColumns(Map<String, Object> synergyData)
            throws Exception {

        PojoExtractionParameters<ReportColumnPojo> params = new PojoExtractionParameters<>();
        params.setClassForPojoInstance(ReportColumnPojo.class);
        params.setXmlTag(XML_ENTITY_TAG);
        params.setDataTypeDefRawMap(synergyData);

        Collection<ReportColumnPojo> pojos = extractPojosFromMap(params);

        return pojos;
    }
}
