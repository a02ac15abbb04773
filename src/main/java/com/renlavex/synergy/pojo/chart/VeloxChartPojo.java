package com.renlavex.synergy.pojo.chart;

import com.renlavex.synergy.pojo.BaseDefinitionPojo;
import com.renlavex.synergy.pojo.PojoExtractionParameters;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;

public class VeloxChartPojo extends BaseDefinitionPojo {

    public static final String XML_ENTITY_TAG = "VeloxChart";
    private static final String GUID_XML_TAG = "ChartGuid";

    @Override
    public String extractNameFromAttributes(Map<String, Object> attributes) {
        // The chart GUID serves as the name. It is null when the attribute is absent, and the cast
        // fails if the value is not a String.
        return (String) attributes.get(GUID_XML_TAG);
    }

    @Override
    public String getSynergyComponentXmlTag() {
        return XML_ENTITY_TAG;
    }

    /**
     * Extracts all of the VeloxChartPojos available from a mapping of the raw data type definition XML data.
     *
     * @param synergyData
     *            map of the raw data type definition XML data
     * @return a collection of VeloxChartPojos found in the raw data type definition XML data
     * @throws Exception
     *             see
     *             {@link #extractPojosFromMap(PojoExtractionParameters)}
     *             exceptions
     */
    public static Collection<VeloxChartPojo> extractVeloxCharts(Map<String, Object> synergyData) throws Exception {
        PojoExtractionParameters<VeloxChartPojo> parameters = new PojoExtractionParameters<>();
        parameters.setClassForPojoInstance(VeloxChartPojo.class);
        parameters.setXmlTag(XML_ENTITY_TAG);
        parameters.setDataTypeDefRawMap(synergyData);
        // The series tag is handed over as a key to ignore, so it is not read as a chart
        // attribute. The series under each chart are extracted separately below from that chart's
        // raw map.
        final HashSet<String> separateXmlTags = new HashSet<String>(Collections.singletonList("VeloxChartSeries"));
        parameters.setKeysToIgnore(separateXmlTags);

        Collection<VeloxChartPojo> charts = extractPojosFromMap(parameters);
        for (VeloxChartPojo chart : charts) {
            // Each chart holds one entry keyed by the series class. A later put for the same class
            // replaces it.
            chart.subComponentByTypeClassMap
                    .put(VeloxChartSeriesPojo.class, VeloxChartSeriesPojo.extractVeloxChartSeries(chart.getRawMap()));
        }
        return charts;
    }

}
