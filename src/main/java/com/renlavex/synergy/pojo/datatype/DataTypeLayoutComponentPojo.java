/*
 * Turns the raw map of a data type layout tab definition into DataTypeLayoutComponentPojo objects,
 * one per DataTypeLayoutComponent element. Each component is then given four kinds of child pojo:
 * field definition positions, tab layout definitions, calendar data sources and data type name
 * lists. The base extraction first builds the components and skips the four child element names
 * listed in DATA_TYPE_LAYOUT_COMPONENT_KEYS_TO_IGNORE. The loop then runs every child extractor on
 * each component's own raw map and stores the results in that component's subcomponent map, keyed
 * by child pojo class.
 */
package com.renlavex.synergy.pojo.datatype;

import com.renlavex.synergy.pojo.BaseDefinitionPojo;
import com.renlavex.synergy.pojo.PojoExtractionParameters;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DataTypeLayoutComponentPojo extends BaseDefinitionPojo {

    /**
     * Names the XML element that the base extraction looks for. The other constants are the
     * attribute keys of that element and must match the raw map keys exactly, including the
     * upper-case ones such as DEFAULTDASHBOARDSIZE.
     */
    public static final String XML_ENTITY_TAG = "DataTypeLayoutComponent";
    public static final String COMPONENT_NAME_XML_TAG = "ComponentName";
    public static final String COMPONENT_TYPE_XML_TAG = "ComponentType";
    public static final String DISPLAY_NAME_XML_TAG = "DisplayName";
    public static final String DESCRIPTION_XML_TAG = "Description";
    public static final String PARENT_TAB_NAME_XML_TAG = "ParentTabName";
    public static final String ORDER_XML_TAG = "Order";
    public static final String COLUMN_XML_TAG = "Column";
    public static final String COLUMN_SPAN_XML_TAG = "ColumnSpan";
    public static final String HEIGHT_XML_TAG = "Height";
    public static final String HIDE_HEADING_XML_TAG = "HideHeading";
    public static final String IS_HEADER_ICON_VISIBLE_XML_TAG = "IsHeaderIconVisible";
    public static final String IS_COLLAPSED_XML_TAG = "IsCollapsed";
    public static final String COMPONENT_TAG_XML_TAG = "ComponentTag";
    public static final String IS_ACTIVE_XML_TAG = "IsActive";
    public static final String IS_HIDE_IF_NO_DATA_XML_TAG = "IsHideIfNoData";
    public static final String SEARCH_CUSTOM_REPORT_NAME_XML_TAG = "SearchCustomReportName";
    public static final String DISPLAY_TYPE_XML_TAG = "DisplayType";
    public static final String HIDE_TOOLBAR_XML_TAG = "HideToolbar";
    public static final String COMPONENT_RELATION_TYPE_XML_TAG = "ComponentRelationType";
    public static final String DEFAULT_DASHBOARD_SIZE_XML_TAG = "DEFAULTDASHBOARDSIZE";
    public static final String DEFAULT_DASHBOARD_GUID_XML_TAG = "DefaultDashboardGuid";
    public static final String HIDE_FIELD_LABELS_XML_TAG = "HideFieldLabels";
    public static final String IS_DISABLE_SEARCH_CHANGING_MENU_XML_TAG = "ISDISABLESEARCHCHANGINGMENU";
    public static final String TOOLBAR_GROUP_FUNCTION_BLACKLIST_XML_TAG = "TOOLBARGROUPFUNCTIONBLACKLIST";
    public static final String IS_HIDE_PAGING_TOOLBAR_XML_TAG = "ISHIDEPAGINGTOOLBAR";
    public static final String CALENDAR_VIEW_START_TIME_XML_TAG = "CalendarViewStartTime";
    public static final String CALENDAR_VIEW_TYPE_XML_TAG = "CalendarViewType";
    public static final String IS_SHOW_INTEGRATED_CALENDAR_EVENTS_XML_TAG = "IsShowIntegratedCalendarEvents";
    public static final String PREVIEW_DISPLAY_TYPE_XML_TAG = "PreviewDisplayType";
    public static final String PLUGIN_PATH_XML_TAG = "PluginPath";
    public static final String DATA_FIELD_NAME_XML_TAG = "DataFieldName";
    public static final String RELATED_DATA_TYPE_NAME_XML_TAG = "RelatedDataTypeName";
    public static final String IS_SHOW_KEY_FIELDS_ONLY_XML_TAG = "IsShowKeyFieldsOnly";
    public static final String CUSTOM_FORM_FIELDS_TO_SHOW_XML_TAG = "CUSTOMFORMFIELDSTOSHOW";
    public static final String VIEW_DATA_TYPE_NAME_XML_TAG = "ViewDataTypeName";
    public static final String RECORD_IMAGE_PLACEMENT_XML_TAG = "RECORDIMAGEPLACEMENT";
    public static final String DASHBOARD_CUSTOM_REPORT_NAME_XML_TAG = "DashboardCustomReportName";
    public static final String DASHBOARD_DEFINITION_GUID_XML_TAG = "DashboardDefinitionGuid";
    public static final String DASHBOARD_DATA_TYPE_NAME_XML_TAG = "DashboardDataTypeName";
    public static final String DASHBOARD_RELATION_TYPE_XML_TAG = "DashboardRelationType";
    public static final String IS_SHOW_CHART_TITLE_IN_HEADER_XML_TAG = "IsShowChartTitleInHeader";
    public static final String IS_PLUGIN_BACKED_XML_TAG = "IsPluginBacked";

    @Override
    public String extractNameFromAttributes(Map<String, Object> attributes) {
        // A component is identified by its ComponentName attribute. If that attribute is absent
        // the name is null, and a value that is not a String causes a ClassCastException.
        return (String) attributes.get(COMPONENT_NAME_XML_TAG);
    }

    @Override
    public String getSynergyComponentXmlTag() {
        return XML_ENTITY_TAG;
    }

    /**
     * These four element names are excluded from the component's plain attributes, because the
     * loop below extracts each of them as its own pojo type. This keeps a child element from being
     * flattened into the parent's attributes.
     */
    private static final Set<String> DATA_TYPE_LAYOUT_COMPONENT_KEYS_TO_IGNORE = new HashSet<String>(
            Arrays.asList("FieldDefinitionPosition",
                    "TabLayoutDefinition",
                    "VELOX_CALENDAR_DATA_SOURCE",
                    "DataTypeNameList"
            )
    );

    /**
     * Extracts all DataTypeLayoutComponentPojos available from a mapping of the raw data type definition XML data.
     *
     * @param dataTypeTabDefinitionRawMap
     *            a mapping of the data type layout tab definition XML data
     * @return a collection of DataTypeLayoutComponentPojos found in the data type layout tab definition XML data
     * @throws Exception
     *             see
     *             {@link #extractPojosFromMap(PojoExtractionParameters)}
     *             exceptions
     *
     */
    public static Collection<DataTypeLayoutComponentPojo> extractDataTypeLayoutComponents(
            Map<String, Object> dataTypeTabDefinitionRawMap) throws Exception {
        // Sets up the extraction: which class to create, which element tag to match, the tab map
        // to search, and which keys to skip.
        PojoExtractionParameters<DataTypeLayoutComponentPojo> parameters = new PojoExtractionParameters<>();
        parameters.setClassForPojoInstance(DataTypeLayoutComponentPojo.class);
        parameters.setXmlTag(XML_ENTITY_TAG);
        parameters.setDataTypeDefRawMap(dataTypeTabDefinitionRawMap);
        parameters.setKeysToIgnore(DATA_TYPE_LAYOUT_COMPONENT_KEYS_TO_IGNORE);

        Collection<DataTypeLayoutComponentPojo> dataTypeLayoutComponentPojos = extractPojosFromMap(parameters);
        // If no components are found, the loop does nothing and the empty collection is returned.
        // Each put replaces any earlier entry for the same child class in that component's map.
        for (DataTypeLayoutComponentPojo dataTypeLayoutComponentPojo : dataTypeLayoutComponentPojos) {
            Map<Class<? extends BaseDefinitionPojo>, Collection<? extends BaseDefinitionPojo>> subcomponents = dataTypeLayoutComponentPojo.subComponentByTypeClassMap;
            // Each child extractor receives the component's raw map, not the tab map passed to
            // this method. Children are therefore only searched for inside the component they
            // belong to.
            subcomponents.put(FieldDefinitionPositionPojo.class,
                    FieldDefinitionPositionPojo.extractFieldDefinitionPositions(dataTypeLayoutComponentPojo.getRawMap()));

            subcomponents.put(TabLayoutDefinitionPojo.class,
                    TabLayoutDefinitionPojo.extractTabLayoutDefinitions(dataTypeLayoutComponentPojo.getRawMap()));

            subcomponents.put(VeloxCalendarDataSourcePojo.class,
                    VeloxCalendarDataSourcePojo.extractVeloxCalendarDataSources(dataTypeLayoutComponentPojo.getRawMap()));

            // Even a component with no child elements of a kind gets an entry for all four
            // classes, holding whatever the child extractor returns.
            subcomponents.put(DataTypeNameListPojo.class,
                    DataTypeNameListPojo.extractDataTypeNameLists(dataTypeLayoutComponentPojo.getRawMap())
            );
        }
        // Returns the same pojo instances whose subcomponent maps were filled in by the loop.
        return dataTypeLayoutComponentPojos;
    }

}
