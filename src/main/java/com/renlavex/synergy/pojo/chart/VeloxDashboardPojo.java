package com.renlavex.synergy.pojo.chart;

import com.renlavex.synergy.pojo.BaseDefinitionPojo;
import com.renlavex.synergy.pojo.PojoExtractionParameters;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;

public class VeloxDashboardPojo extends BaseDefinitionPojo {

    public static final String XML_ENTITY_TAG = "VeloxDashboard";
    private static final String GUID_XML_TAG = "DashboardGuid";

    @Override
    public String extractNameFromAttributes(Map<String, Object> attributes) {
        // The dashboard GUID serves as the name. It is null when the attribute is absent.
        return (String) attributes.get(GUID_XML_TAG);
    }

    @Override
    public String getSynergyComponentXmlTag() {
        return XML_ENTITY_TAG;
    }

    /**
     * Extracts all of the VeloxDashboardPojos available from a mapping of the raw data type definition XML data.
     *
     * @param synergyData
     *            a mapping of the raw data type definition XML data
     * @return a collection of VeloxDashboardPojos found in the raw data type definition XML data
     * @throws Exception
     *             see
     *             {@link #extractPojosFromMap(PojoExtractionParameters)}
     *             exceptions
     */
    public static Collection<VeloxDashboardPojo> extractVeloxDashboards(Map<String, Object> synergyData)
            throws Exception {
        PojoExtractionParameters<VeloxDashboardPojo> parameters = new PojoExtractionParameters<>();
        parameters.setClassForPojoInstance(VeloxDashboardPojo.class);
        parameters.setXmlTag(XML_ENTITY_TAG);
        parameters.setDataTypeDefRawMap(synergyData);
        // Charts are kept out of the dashboard's own attributes and extracted per dashboard below.
        // Each chart in turn extracts its own series, so a dashboard holds charts and each chart
        // holds its series.
        final HashSet<String> separateXmlTags = new HashSet<String>(Collections.singletonList("VeloxChart"));
        parameters.setKeysToIgnore(separateXmlTags);

        Collection<VeloxDashboardPojo> dashboards = extractPojosFromMap(parameters);
        for (VeloxDashboardPojo dashboard : dashboards) {
            // Charts are read from this dashboard's raw map only, so each dashboard gets just the
            // charts nested under it.
            dashboard.subComponentByTypeClassMap
                    .put(VeloxChartPojo.class, VeloxChartPojo.extractVeloxCharts(dashboard.getRawMap()));
        }

        return dashboards;
    }

}
