/*
 * Turns the raw map of a data type definition into DataTypeDefinitionPojo objects and fills each
 * one's subcomponent map with three child kinds: field definitions, layouts and hierarchies. The
 * shared base extraction builds the top-level pojos. It is told to skip the child element names in
 * DATA_TYPE_KEYS_TO_IGNORE. The loop then hands each pojo's raw map to the matching child
 * extractor. The pojo's name comes from its DataTypeName attribute. That name is then passed to
 * hierarchy extraction, so the hierarchy entries can be labelled relative to this data type.
 */
package com.renlavex.synergy.pojo.datatype;

import com.renlavex.synergy.pojo.BaseDefinitionPojo;
import com.renlavex.synergy.pojo.PojoExtractionParameters;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DataTypeDefinitionPojo extends BaseDefinitionPojo {
    /**
     * These constants are the exact attribute keys expected in the raw map, so lookups are
     * case-sensitive. A few of them, such as RECORDASSIGNABLE and ISHIDDEN, are written in upper
     * case and must stay that way to match.
     */
    public static final String XML_ENTITY_TAG = "DataTypeDefinition";
    public static final String DATA_TYPE_NAME_XML_TAG = "DataTypeName";
    public static final String TAG_DATA_TYPE_ID = "DataTypeId";
    public static final String DISPLAY_NAME_XML_TAG = "DisplayName";
    public static final String PLURAL_DISPLAY_NAME_XML_TAG = "PluralDisplayName";
    public static final String DESCRIPTION_XML_TAG = "Description";
    public static final String UNDER_CONTAINER_XML_TAG = "UnderContainer";
    public static final String IMPORTABLE_XML_TAG = "Importable";
    public static final String ADDABLE_XML_TAG = "Addable";
    public static final String GROUP_ADDABLE_XML_TAG = "GroupAddable";
    public static final String ICON_NAME_XML_TAG = "IconName";
    public static final String ICON_COLOR_XML_TAG = "IconColor";
    public static final String SHOW_TABS_XML_TAG = "ShowTabs";
    public static final String SHOW_SUB_TABLES_XML_TAG = "ShowSubTables";
    public static final String SHOW_ON_HOME_SCREEN_XML_TAG = "ShowOnHomeScreen";
    public static final String HIGH_VOLUME_XML_TAG = "HighVolume";
    public static final String IS_HVDT_ON_SAVE_ENABLED_XML_TAG = "IsHVDTOnSaveEnabled";
    public static final String ATTACHMENT_XML_TAG = "Attachment";
    public static final String ATTACHMENT_TYPE_XML_TAG = "AttachmentType";
    public static final String DELETABLE_XML_TAG = "Deletable";
    public static final String ENB_DATA_TYPE_NAME_XML_TAG = "EnbDataTypeName";
    public static final String EXTENSION_TYPE_XML_TAG = "ExtensionType";
    public static final String IS_RESTRICTED_XML_TAG = "IsRestricted";
    public static final String IS_REMOVABLE_XML_TAG = "IsRemovable";
    public static final String SINGLE_PARENT_TYPE_XML_TAG = "SingleParentType";
    public static final String RECORD_IMAGE_ASSIGNABLE_XML_TAG = "RecordImageAssignable";
    public static final String RECORD_IMAGE_MANUALLY_ADDABLE_XML_TAG = "RecordImageManuallyAddable";
    public static final String HIDDEN_DATA_TYPE_XML_TAG = "HiddenDataType";
    public static final String RECORD_ASSIGNABLE_XML_TAG = "RECORDASSIGNABLE";
    public static final String MAX_TABLE_ROW_COUNT_XML_TAG = "MAXTABLEROWCOUNT";
    public static final String IS_HIDDEN_XML_TAG = "ISHIDDEN";
    public static final String IS_HIDE_IN_MOBILE_XML_TAG = "IsHideInMobile";
    public static final String IS_PUBLIC_ATTACHMENT_XML_TAG = "IsPublicAttachment";

    @Override
    public String extractNameFromAttributes(Map<String, Object> attributes) {
        // Returns null when the DataTypeName attribute is missing. It throws ClassCastException if
        // the value stored there is not a String.
        return (String) attributes.get(DATA_TYPE_NAME_XML_TAG);
    }

    @Override
    public String getSynergyComponentXmlTag() {
        return XML_ENTITY_TAG;
    }

    @Override
    public Set<String> getIgnorableAttributeDiffKeys() {
        // Builds a new mutable set on every call, holding only the DataTypeId key. A caller can
        // therefore add to or change the result without affecting later calls.
        return new HashSet<String>(Collections.singletonList(TAG_DATA_TYPE_ID));
    }

    /**
     * Names the child elements that the base extraction should not treat as plain attributes. Each
     * of them is extracted separately in the loop below, and DataTypeHierarchyPojo.XML_ENTITY_TAG
     * resolves to "DataTypeHierarchy". This set is static and shared by every extraction call.
     */
    protected static final Set<String> DATA_TYPE_KEYS_TO_IGNORE = new HashSet<String>(
            Arrays.asList("VeloxFieldDefinition",
                    "DataTypeLayout",
                    DataTypeHierarchyPojo.XML_ENTITY_TAG
            )
    );

    /**
     * Extracts all DataTypeDefinitionPojos available from a mapping of the raw data type definition XML data.
     *
     * @param synergyData
     *            a mapping of the raw data type definition XML data
     * @return a collection of DataTypeDefinitionPojos found in the raw data type definition XML data
     * @throws Exception
     *             see
     *             {@link #extractPojosFromMap(PojoExtractionParameters)}
     *             exceptions
     *
     */
    public static Collection<DataTypeDefinitionPojo> extractDataTypeDefinitions(Map<String, Object> synergyData)
            throws Exception {
        PojoExtractionParameters<DataTypeDefinitionPojo> parameters = new PojoExtractionParameters<>();
        parameters.setClassForPojoInstance(DataTypeDefinitionPojo.class);
        parameters.setXmlTag(XML_ENTITY_TAG);
        parameters.setDataTypeDefRawMap(synergyData);
        parameters.setKeysToIgnore(DATA_TYPE_KEYS_TO_IGNORE);

        Collection<DataTypeDefinitionPojo> dataTypeDefinitionPojos = extractPojosFromMap(parameters);
        for (DataTypeDefinitionPojo dataTypeDefinitionPojo : dataTypeDefinitionPojos) {
            // This is a reference to the pojo's own map, not a copy, so each put below changes
            // that pojo directly.
            Map<Class<? extends BaseDefinitionPojo>, Collection<? extends BaseDefinitionPojo>> subcomponents = dataTypeDefinitionPojo.subComponentByTypeClassMap;
            subcomponents.put(VeloxFieldDefinitionPojo.class,
                    VeloxFieldDefinitionPojo.extractFieldDefinitions(dataTypeDefinitionPojo.getRawMap()));
            subcomponents.put(DataTypeLayoutPojo.class,
                    DataTypeLayoutPojo.extractDataTypeLayouts(dataTypeDefinitionPojo.getRawMap()));
            // Hierarchy extraction needs this definition's own name. It compares that name with
            // each entry's ParentDataTypeName to mark the entry as CHILD or PARENT. For example,
            // for name "Sample", an entry with parent "Sample" and child "Aliquot" is named
            // "CHILD: Aliquot".
            subcomponents.put(DataTypeHierarchyPojo.class,
                    DataTypeHierarchyPojo.extractDataTypeHierarchies(dataTypeDefinitionPojo.getRawMap(), dataTypeDefinitionPojo.getName()));
        }
        return dataTypeDefinitionPojos;
    }

}
