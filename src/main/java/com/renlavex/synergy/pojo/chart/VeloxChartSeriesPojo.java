package com.renlavex.synergy.pojo.chart;

import com.renlavex.synergy.pojo.BaseDefinitionPojo;
import com.renlavex.synergy.pojo.PojoExtractionParameters;

import java.util.Collection;
import java.util.Map;

public class VeloxChartSeriesPojo extends BaseDefinitionPojo {

    public static final String XML_ENTITY_TAG = "VeloxChartSeries";

    @Override
    public String extractNameFromAttributes(Map<String, Object> attributes) {
        // Series carry no naming attribute, so this always returns null.
        return null;
    }

    @Override
    public String getSynergyComponentXmlTag() {
        return XML_ENTITY_TAG;
    }

    /**
     * Extracts all of the VeloxChartSeries available from a mapping of the raw data type definition XML data.
     *
     * @param synergyData
     *            a mapping of the raw data type definition XML data
     * @return a collection of VeloxChartSeriesPojos found in the raw data type definition XML data
     * @throws Exception
     *             see
     *             {@link #extractPojosFromMap(PojoExtractionParameters)}
     *             exceptions
     */
    public static Collection<VeloxChartSeriesPojo> extractVeloxChartSeries(Map<String, Object> synergyData)
            throws Exception {
        PojoExtractionParameters<VeloxChartSeriesPojo> parameters = new PojoExtractionParameters<>();
        parameters.setClassForPojoInstance(VeloxChartSeriesPojo.class);
        parameters.setXmlTag(XML_ENTITY_TAG);
        parameters.setDataTypeDefRawMap(synergyData);

        // No keys to ignore are set, so every tag under a series stays in its attributes. Series
        // are the innermost level and extract no further sub-components.
        return extractPojosFromMap(parameters);
    }

}
