/*
 * Represents a report term, named by its termId, and extracts terms from a report's raw map
 * through the inherited extractPojosFromMap. Differences in the dataFieldName attribute go to the
 * inherited handleRelatedFieldNames. CustomReportPojo calls extractReportTerms once per report,
 * passing that report's raw map.
 */
package com.renlavex.synergy.pojo.report;

import com.renlavex.synergy.diff.AttributeDiff;
import com.renlavex.synergy.pojo.BaseDefinitionPojo;
import com.renlavex.synergy.pojo.PojoExtractionParameters;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class ReportTermPojo extends BaseDefinitionPojo {

    public static final String XML_ENTITY_TAG = "ReportTerm";

    // Pojo Attribute Tags

    private static final String TERM_ID_XML_TAG = "termId";
    private static final String DATA_FIELD_NAME_XML_TAG = "dataFieldName";

    /**
     * String.valueOf builds the name from termId whatever its type, so 12 gives "12" and an absent
     * termId gives "null".
     */
    @Override
    public String extractNameFromAttributes(Map<String, Object> dataTypeDefAttribMap) {
        return String.valueOf(dataTypeDefAttribMap.get(TERM_ID_XML_TAG));
    }

    @Override
    public String getSynergyComponentXmlTag() {
        return XML_ENTITY_TAG;
    }

    /**
     * Only the dataFieldName key is handled here, with the outcome taken from
     * handleRelatedFieldNames; every other key returns false.
     */
    @Override
    public boolean handleSpecialAttributeLogic(List<AttributeDiff> attributeDiffs, String key, Object obj1, Object obj2) {

        if (StringUtils.equals(key, DATA_FIELD_NAME_XML_TAG)) {
            return handleRelatedFieldNames(attributeDiffs, key, obj1, obj2);
        }

        return false;
    }

    // Methods

    public static Collection<ReportTermPojo> extractReportTerms(Map<String, Object> synergyData)
            throws Exception {

        PojoExtractionParameters<ReportTermPojo> params = new PojoExtractionParameters<>();
        params.setClassForPojoInstance(ReportTermPojo.class);
        params.setXmlTag(XML_ENTITY_TAG);
        params.setDataTypeDefRawMap(synergyData);

        Collection<ReportTermPojo> pojos = extractPojosFromMap(params);

        return pojos;
    }
}
