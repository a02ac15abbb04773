/*
 * Extracts the tab definitions nested in a layout's raw map and gives each tab its layout
 * components as sub-components. DataTypeLayoutPojo calls extractDataTypeTabDefinitions for each
 * layout it keeps. The DataTypeLayoutComponent key is ignored while tabs are extracted, and is
 * read instead from each tab's raw map through
 * DataTypeLayoutComponentPojo.extractDataTypeLayoutComponents. The result is a layout, tab and
 * component chain.
 */
package com.renlavex.synergy.pojo.datatype;

import com.renlavex.synergy.pojo.BaseDefinitionPojo;
import com.renlavex.synergy.pojo.PojoExtractionParameters;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DataTypeTabDefinitionPojo extends BaseDefinitionPojo {

    public static final String XML_ENTITY_TAG = "DataTypeTabDefinition";

    public static final String TAB_NAME_XML_TAG = "TabName";
    public static final String TAB_DISPLAY_NAME_XML_TAG = "TabDisplayName";
    public static final String TAB_ORDER_XML_TAG = "TabOrder";


    @Override
    public String extractNameFromAttributes(Map<String, Object> attributes) {
        // A tab is named by its TabName value; a non-String value there throws ClassCastException,
        // and a missing one gives null.
        return (String) attributes.get(TAB_NAME_XML_TAG);
    }

    @Override
    public String getSynergyComponentXmlTag() {
        return XML_ENTITY_TAG;
    }

    /**
     * One shared set instance is handed to every extraction call, so any change to it would affect
     * all later extractions.
     */
    private static final Set<String> TAB_DEFINITION_KEYS_TO_IGNORE =
            new HashSet<>(Collections.singletonList("DataTypeLayoutComponent"));

    public static Collection<DataTypeTabDefinitionPojo> extractDataTypeTabDefinitions(
            Map<String, Object> dataTypeLayoutRawMap) throws Exception {

        PojoExtractionParameters<DataTypeTabDefinitionPojo> parameters = new PojoExtractionParameters<>();
        parameters.setClassForPojoInstance(DataTypeTabDefinitionPojo.class);
        parameters.setXmlTag(XML_ENTITY_TAG);
        parameters.setDataTypeDefRawMap(dataTypeLayoutRawMap);
        parameters.setKeysToIgnore(TAB_DEFINITION_KEYS_TO_IGNORE);
        Collection<DataTypeTabDefinitionPojo> dataTypeTabDefinitionPojos = extractPojosFromMap(parameters);

        // Each tab receives a single component collection, stored under
        // DataTypeLayoutComponentPojo.class and built from that tab's own raw map.
        for (DataTypeTabDefinitionPojo dataTypeTabDefinitionPojo : dataTypeTabDefinitionPojos) {
            dataTypeTabDefinitionPojo.subComponentByTypeClassMap.put(
                    DataTypeLayoutComponentPojo.class, DataTypeLayoutComponentPojo.extractDataTypeLayoutComponents(dataTypeTabDefinitionPojo.getRawMap()));
        }
        return dataTypeTabDefinitionPojos;
    }
}
