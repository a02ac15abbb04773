/*
 * Builds layout entities from a raw data type definition map and attaches each layout's tab
 * definitions to it as sub-components. extractDataTypeLayouts passes the inherited
 * extractPojosFromMap the DataTypeLayout tag, the class to create and a set of keys to ignore. It
 * then drops layouts whose data type name matches the excluded experiment names, and fills
 * subComponentByTypeClassMap for each remaining layout from that layout's raw map. When layouts
 * are compared, LayoutName supplies the entity name and DataTypeName is handed to the inherited
 * handleEnbDataTypeName.
 */
package com.renlavex.synergy.pojo.datatype;

import com.renlavex.synergy.diff.AttributeDiff;
import com.renlavex.synergy.pojo.BaseDefinitionPojo;
import com.renlavex.synergy.pojo.PojoExtractionParameters;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class DataTypeLayoutPojo extends BaseDefinitionPojo {

    public static final String XML_ENTITY_TAG = "DataTypeLayout";

    public static final String LAYOUT_NAME_XML_TAG = "LayoutName";
    public static final String DATA_TYPE_NAME_XML_TAG = "DataTypeName";
    public static final String DISPLAY_NAME_XML_TAG = "DisplayName";
    public static final String DESCRIPTION_XML_TAG = "Description";
    public static final String NUMBER_OF_COLUMNS_XML_TAG = "NumberOfColumns";
    public static final String IS_DEFAULT_LAYOUT_XML_TAG = "IsDefaultLayout";
    public static final String IS_LINK_PANEL_HIDDEN_XML_TAG = "IsLinkPanelHidden";
    public static final String IS_HIDE_KEY_FIELDS_XML_TAG = "IsHideKeyFields";
    public static final String IS_FILL_VIEW_XML_TAG = "IsFillView";
    public static final String IS_RESTRICTED_XML_TAG = "IsRestricted";
    public static final String HIDDEN_DATA_TYPE_NAME_SET = "HiddenDataTypeNameSet";
    public static final String TABLE_LAYOUT_XML_TAG = "TableLayout";
    public static final String CELL_SIZE = "CellSize";
    public static final String TABLE_COLUMN_DEFINITION = "TableColumnDefinition";
    public static final String DATA_FIELD_NAME = "DataFieldName";

    @Override
    public String extractNameFromAttributes(Map<String, Object> attributes) {
        // The value under LayoutName is cast to String, so a non-String value throws
        // ClassCastException; a missing key gives a null name.
        return (String) attributes.get(LAYOUT_NAME_XML_TAG);
    }

    @Override
    public String getSynergyComponentXmlTag() {
        return XML_ENTITY_TAG;
    }

    /**
     * For DataTypeName this returns the inherited handler's result; for every other attribute name
     * it returns false and leaves the attribute unhandled here.
     */
    @Override
    public boolean handleSpecialAttributeLogic(List<AttributeDiff> diff, String attributeName, Object val1, Object val2) {
        if (StringUtils.equals(attributeName, DATA_TYPE_NAME_XML_TAG)) {
            return handleEnbDataTypeName(diff, attributeName, val1, val2);
        }
        return false;
    }

    /**
     * Passed as the keys to ignore when layouts are extracted, because the nested
     * DataTypeTabDefinition entries are read separately into each layout's sub-components below.
     */
    private static final Set<String> LAYOUT_KEYS_TO_IGNORE =
            new HashSet<>(Collections.singletonList(DataTypeTabDefinitionPojo.XML_ENTITY_TAG));

    public static Collection<DataTypeLayoutPojo> extractDataTypeLayouts(Map<String, Object> dataTypeDefRawMap) throws Exception {
        PojoExtractionParameters<DataTypeLayoutPojo> parameters = new PojoExtractionParameters<>();
        parameters.setClassForPojoInstance(DataTypeLayoutPojo.class);
        parameters.setXmlTag(XML_ENTITY_TAG);
        parameters.setDataTypeDefRawMap(dataTypeDefRawMap);
        parameters.setKeysToIgnore(LAYOUT_KEYS_TO_IGNORE);
        Collection<DataTypeLayoutPojo> dataTypeLayoutPojos = extractPojosFromMap(parameters);

        // Matches are gathered here and removed after the loop, because removing from the
        // collection inside the for-each would throw ConcurrentModificationException on the
        // standard collections.
        List<DataTypeLayoutPojo> toBeRemoved = new ArrayList<>();

        for (DataTypeLayoutPojo dataTypeLayoutPojo : dataTypeLayoutPojos) {

            final String dataTypeName = (String) dataTypeLayoutPojo.getAttributes().get(DataTypeLayoutPojo.DATA_TYPE_NAME_XML_TAG);
            // Two tests are combined: a case-insensitive exact match on two names, or a
            // case-sensitive prefix check. For example, "elnexperiment" passes the first test and
            // "ELNExperimentTemplate" passes the second, while "elnExperimentTemplate" passes
            // neither. A null name also fails both tests and is kept.
            if (StringUtils.equalsAnyIgnoreCase(dataTypeName, "ELNTextEntryDetail", "ELNExperiment") ||
                    StringUtils.startsWith(dataTypeName, "ELNExperiment")) {
                toBeRemoved.add(dataTypeLayoutPojo);
                // A skipped layout never has its tab definitions extracted, so it costs no further
                // parsing.
                continue;
            }

            // The map is keyed by child class, so each layout holds exactly one tab-definition
            // collection under DataTypeTabDefinitionPojo.class.
            dataTypeLayoutPojo.subComponentByTypeClassMap.put(
                    DataTypeTabDefinitionPojo.class, DataTypeTabDefinitionPojo.extractDataTypeTabDefinitions(dataTypeLayoutPojo.getRawMap()));
        }
        // This removes entries from the collection returned by extractPojosFromMap, so that
        // collection must be modifiable.
        dataTypeLayoutPojos.removeAll(toBeRemoved);

        return dataTypeLayoutPojos;
    }
}
