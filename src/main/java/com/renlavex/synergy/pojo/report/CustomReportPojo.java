/*
 * Builds custom report objects from a parsed data map and gives each one its terms and columns as
 * child objects. extractCustomReports configures extractPojosFromMap with the CustomReport tag and
 * lists the ReportTerm and ReportColumn tags as keys to ignore. Then, for each report, it extracts
 * terms and columns from that report's raw map and stores them in subComponentByTypeClassMap,
 * keyed by ReportTermPojo.class and ReportColumnPojo.class.
 */
package com.renlavex.synergy.pojo.report;

import com.renlavex.synergy.pojo.BaseDefinitionPojo;
import com.renlavex.synergy.pojo.PojoExtractionParameters;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class CustomReportPojo extends BaseDefinitionPojo {

    public static final String XML_ENTITY_TAG = "CustomReport";

    // Pojo Attribute Tags

    private static final String REPORT_NAME_XML_TAG = "reportName";
    private static final String SYSTEM_REPORT_XML_TAG = "systemReport";

    private static final String DATE_CREATED_XML_TAG = "dateCreated";
    private static final String CUSTOM_REPORT_ID_XML_TAG = "customReportId";

    /**
     * The name joins the report name and the system-report flag with ":::", so a report named
     * Sales with systemReport true gives "Sales:::true"; a missing attribute shows up as the text
     * null rather than throwing.
     */
    @Override
    public String extractNameFromAttributes(Map<String, Object> dataTypeDefAttribMap) {
        return dataTypeDefAttribMap.get(REPORT_NAME_XML_TAG) + ":::" + dataTypeDefAttribMap.get(SYSTEM_REPORT_XML_TAG);
    }

    @Override
    public String getSynergyComponentXmlTag() {
        return XML_ENTITY_TAG;
    }

    /**
     * A new set is built on each call, so a caller that changes it does not affect later calls.
     */
    @Override
    public Set<String> getIgnorableAttributeDiffKeys() {
        return new HashSet<>(Arrays.asList(DATE_CREATED_XML_TAG, CUSTOM_REPORT_ID_XML_TAG));
    }

    public static Collection<CustomReportPojo> extractCustomReports(
            Map<String, Object> synergyData)
            throws Exception {

        PojoExtractionParameters<CustomReportPojo> params = new PojoExtractionParameters<>();
        params.setClassForPojoInstance(CustomReportPojo.class);
        params.setXmlTag(XML_ENTITY_TAG);
        params.setDataTypeDefRawMap(synergyData);
        params.setKeysToIgnore(new HashSet<>(Arrays.asList(ReportTermPojo.XML_ENTITY_TAG, ReportColumnPojo.XML_ENTITY_TAG)));

        Collection<CustomReportPojo> reports = extractPojosFromMap(params);

        for (CustomReportPojo report: reports) {
            Map<Class<? extends BaseDefinitionPojo>, Collection<? extends BaseDefinitionPojo>> subcomponents = report.subComponentByTypeClassMap;
            subcomponents.put(ReportTermPojo.class, ReportTermPojo.extractReportTerms(report.getRawMap()));
            subcomponents.put(ReportColumnPojo.class, ReportColumnPojo.extractReportColumns(report.getRawMap()));
        }

        return reports;

    }

}
