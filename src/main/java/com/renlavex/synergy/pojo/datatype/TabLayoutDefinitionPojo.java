/*
 * Extracts TabLayoutDefinition entries from a layout component's raw map and attaches each entry's
 * own nested layout components. It follows the same steps as DataTypeTabDefinitionPojo but reads a
 * different XML tag. Components are ignored while the tab layouts are extracted, then read from
 * each entry's raw map through DataTypeLayoutComponentPojo.extractDataTypeLayoutComponents.
 */
package com.renlavex.synergy.pojo.datatype;

import com.renlavex.synergy.pojo.BaseDefinitionPojo;
import com.renlavex.synergy.pojo.PojoExtractionParameters;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class TabLayoutDefinitionPojo extends BaseDefinitionPojo {

    public static final String XML_ENTITY_TAG = "TabLayoutDefinition";

    public static final String TAB_NAME_XML_TAG = "TabName";
    public static final String TAB_DISPLAY_NAME_XML_TAG = "TabDisplayName";
    public static final String TAB_ORDER_XML_TAG = "TabOrder";


    @Override
    public String extractNameFromAttributes(Map<String, Object> attributes) {
        // Named by TabName, so two tab layouts with the same TabName receive the same name; a
        // missing value gives null.
        return (String) attributes.get(TAB_NAME_XML_TAG);
    }

    @Override
    public String getSynergyComponentXmlTag() {
        return XML_ENTITY_TAG;
    }


    /**
     * This set has the same content as the one in DataTypeTabDefinitionPojo but is a separate
     * instance, so changing one does not affect the other.
     */
    private static final Set<String> TAB_LAYOUT_DEFINITION_KEYS_TO_IGNORE =
            new HashSet<>(Collections.singletonList("DataTypeLayoutComponent"));

    public static Collection<TabLayoutDefinitionPojo> extractTabLayoutDefinitions(
            Map<String, Object> dataTypeLayoutComponentRawMap) throws Exception {

        PojoExtractionParameters<TabLayoutDefinitionPojo> parameters = new PojoExtractionParameters<>();
        parameters.setClassForPojoInstance(TabLayoutDefinitionPojo.class);
        parameters.setXmlTag(XML_ENTITY_TAG);
        parameters.setDataTypeDefRawMap(dataTypeLayoutComponentRawMap);
        parameters.setKeysToIgnore(TAB_LAYOUT_DEFINITION_KEYS_TO_IGNORE);
        Collection<TabLayoutDefinitionPojo> tabLayoutDefinitionPojos = extractPojosFromMap(parameters);

        // Runs once per extracted tab layout, storing exactly one component collection under
        // DataTypeLayoutComponentPojo.class.
        for (TabLayoutDefinitionPojo tabLayoutDefinitionPojo : tabLayoutDefinitionPojos) {
            tabLayoutDefinitionPojo.subComponentByTypeClassMap.put(
                    DataTypeLayoutComponentPojo.class, DataTypeLayoutComponentPojo.extractDataTypeLayoutComponents(tabLayoutDefinitionPojo.getRawMap()));
        }
        return tabLayoutDefinitionPojos;
    }
}
