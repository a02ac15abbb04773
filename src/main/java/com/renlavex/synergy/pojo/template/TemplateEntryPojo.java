/*
 * Models a TemplateEntry element of a template experiment and assembles its whole subtree.
 * extractTemplateEntries builds the entry pojos from a template's raw map, leaving out the nested
 * list keys. It then swaps each entry's tab ID for the tab's name. Finally it fills each entry's
 * subComponentByTypeClassMap by passing the entry's raw map to the option, related-entry,
 * dependent-entry, form-name, field-set, field-map-list and field-map extractors. Diffs skip the
 * template and entry IDs, and DataTypeName is routed to handleEnbDataTypeName.
 */
package com.renlavex.synergy.pojo.template;

import com.renlavex.synergy.diff.AttributeDiff;
import com.renlavex.synergy.pojo.BaseDefinitionPojo;
import com.renlavex.synergy.pojo.PojoExtractionParameters;
import com.renlavex.synergy.pojo.eln.EnbFieldSetPojo;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class TemplateEntryPojo extends BaseDefinitionPojo {
    public static final String XML_ENTITY_TAG = "TemplateEntry";

    public static final String DATA_TYPE_NAME_XML_TAG = "DataTypeName";
    public static final String TEMPLATE_ENTRY_NAME_XML_TAG = "TemplateEntryName";
    public static final String TEMPLATE_ID_XML_TAG = "TemplateId";
    public static final String NOTEBOOK_EXPERIMENT_TAB_ID_XML_TAG = "NotebookExperimentTabId";
    public static final String TEMPLATE_ENTRY_ID_XML_TAG = "TemplateEntryId";
    public static final String ENTRY_TYPE_XML_TAG = "EntryType";
    public static final String ENTRY_ORDER_XML_TAG = "EntryOrder";
    public static final String TEMPLATE_ENTRY_DESCRIPTION_XML_TAG = "TemplateEntryDescription";
    public static final String REQUIRES_GRABBER_PLUGIN_XML_TAG = "RequiresGrabberPlugin";
    public static final String IS_INITIALIZATION_REQUIRED_XML_TAG = "IsInitializationRequired";
    public static final String ENTRY_SINGLETON_ID_XML_TAG = "EntrySingletonId";
    public static final String IS_REMOVABLE_XML_TAG = "IsRemovable";
    public static final String IS_RENAMABLE_XML_TAG = "IsRenamable";
    public static final String IS_COLLAPSED_XML_TAG = "IsCollapsed";
    public static final String IS_STATIC_VIEW_XML_TAG = "IsStaticView";
    public static final String IS_HIDDEN_XML_TAG = "IsHidden";
    public static final String ENTRY_INIT_TEXT_XML_TAG = "EntryInitText";
    public static final String ENTRY_HEIGHT_XML_TAG = "EntryHeight";
    public static final String COLUMN_ORDER_XML_TAG = "ColumnOrder";
    public static final String COLUMN_SPAN_XML_TAG = "ColumnSpan";
    public static final String DEFAULT_TEXT_VALUE_XML_TAG = "DefaultTextValue";
    public static final String VALIDATION_PLUGIN_GUIDS_XML_TAG = "ValidationPluginGuids";
    public static final String TOOLBAR_PLUGIN_GUIDS_XML_TAG = "ToolbarPluginGuids";
    public static final String DATA_TYPE_LAYOUT_NAME_XML_TAG = "DataTypeLayoutName";
    public static final String ENB_BASE_DATA_TYPE_XML_TAG = "EnbBaseDataType";
    public static final String IS_EXISTING_FIELD_REMOVABLE_XML_TAG = "isExistingFieldRemovable";
    public static final String IS_FIELD_ADDABLE_XML_TAG = "isFieldAddable";

    public static final String DATA_FIELD_NAME_LIST_XML_TAG = "DataFieldNameList";
    public static final String ATTACHMENT_DATA_TYPE_XML_TAG = "AttachmentDataType";
    public static final String IS_CREATED_FROM_FILE_IMPORT_XML_TAG = "IsCreatedFromFileImport";
    public static final String SHOW_KEY_FIELDS_XML_TAG = "ShowKeyFields";
    public static final String TABLE_COLUMN_LIST_XML_TAG = "TableColumnList";

    public static final String PLUGIN_NAME_XML_TAG = "PluginName";
    public static final String USING_TEMPLATE_DATA_XML_TAG = "UsingTemplateData";
    public static final String PROVIDES_TEMPLATE_DATA_XML_TAG = "ProvidesTemplateData";
    public static final String ATTACHMENT_NAME_XML_TAG = "AttachmentName";
    public static final String STATIC_ATTACHMENT_CHECKSUM_XML_TAG = "StaticAttachmentChecksum";
    public static final String COPY_BYTES_TO_TEMPLATE_XML_TAG = "CopyBytesToTemplate";
    public static final String DASHBOARD_GUID_XML_TAG = "DashboardGuid";

    @Override
    public String extractNameFromAttributes(Map<String, Object> attrMap) {
        // The entry's name comes from TemplateEntryName, so it is null when that attribute is
        // absent.
        return (String) attrMap.get(TEMPLATE_ENTRY_NAME_XML_TAG);
    }

    @Override
    public String getSynergyComponentXmlTag() {
        return XML_ENTITY_TAG;
    }

    @Override
    public Set<String> getIgnorableAttributeDiffKeys() {
        // Both IDs are excluded from diffs, so the same entry found in two systems whose IDs
        // differ does not show up as changed.
        return new HashSet<>(Arrays.asList(TEMPLATE_ID_XML_TAG, TEMPLATE_ENTRY_ID_XML_TAG));
    }

    @Override
    public boolean handleSpecialAttributeLogic(List<AttributeDiff> differences, String key, Object val1, Object val2) {
        // Only DataTypeName gets special handling. For every other key, false is returned and the
        // caller's normal comparison applies. StringUtils.equals also tolerates a null key.
        if (StringUtils.equals(key, DATA_TYPE_NAME_XML_TAG)) {
            return handleEnbDataTypeName(differences, key, val1, val2);
        }
        return false;
    }

    /**
     * The tabs must already be extracted from the same template, because their IDs are used to
     * resolve each entry's tab reference. The field sets are passed on unchanged to the
     * FieldSetIdList extractor.
     */
    public static Collection<TemplateEntryPojo> extractTemplateEntries(
            Map<String, Object> templateSynergyData,
            Collection<NotebookExperimentTabPojo> tabs,
            Collection<EnbFieldSetPojo> fieldSets
    ) throws Exception {
        PojoExtractionParameters<TemplateEntryPojo> params = new PojoExtractionParameters<>();
        params.setClassForPojoInstance(TemplateEntryPojo.class);
        params.setXmlTag(XML_ENTITY_TAG);
        params.setDataTypeDefRawMap(templateSynergyData);
        // These nested elements are kept out of the entry's own attributes. Each one is extracted
        // later as a subcomponent from the entry's raw map, which still holds them.
        params.setKeysToIgnore(new HashSet<>(Arrays.asList(
            TemplateEntryOptionPojo.XML_ENTITY_TAG,
            "RelatedEntryIdList",
            "DependentEntryIdList",
            "FormNameList",
            "FieldSetIdList",
            "FieldMapList",
            "FieldMap"
        )));

        // The complete entry collection has to exist before the loop, because the related and
        // dependent ID lists resolve their IDs against every entry, not only those already
        // processed.
        Collection<TemplateEntryPojo> entries = extractPojosFromMap(params);

        // translate tab IDs to names - entries have a tab reference which is an ID instead of a name
        Map<String, String> tabIDToTabName = new HashMap<>();
        // The lookup is keyed by each tab's NotebookExperimentTabId. A later tab with a duplicate
        // ID overwrites the earlier one's name.
        tabs.forEach(t ->
            tabIDToTabName.put((String)t.getAttributes().get(TemplateEntryPojo.NOTEBOOK_EXPERIMENT_TAB_ID_XML_TAG), t.getName())
        );

        for(TemplateEntryPojo entry: entries) {
            // fix tab reference
            String tabID = (String)entry.getAttributes().get(NOTEBOOK_EXPERIMENT_TAB_ID_XML_TAG);
            // Unlike the related-entry translation, an ID with no matching tab becomes null
            // instead of keeping its original value.
            String tabName = tabIDToTabName.get(tabID);
            entry.setAttribute(NOTEBOOK_EXPERIMENT_TAB_ID_XML_TAG, tabName);

            // add any subcomponents to the children of this node
            // TemplateEntry -> Option || RelatedEntryID || DependentEntryID || FormNameList || FieldSetIdList || FieldMapList || FieldMap

            final Map<Class<? extends BaseDefinitionPojo>, Collection<? extends BaseDefinitionPojo>> subComponentByTypeClassMap = entry.subComponentByTypeClassMap;

            // The entry's raw map is passed here, so only options nested under this entry are
            // collected.
            subComponentByTypeClassMap.put(
                TemplateEntryOptionPojo.class,
                TemplateEntryOptionPojo.extractTemplateEntryOptions(entry.getRawMap())
            );

            // The full entries collection is passed so that related IDs can be resolved to entry
            // names. Tab rewrites on earlier entries do not affect this, because only
            // TemplateEntryId and names are read.
            subComponentByTypeClassMap.put(
                RelatedEntryIDListPojo.class,
                RelatedEntryIDListPojo.extractRelatedEntryIDLists(entry.getRawMap(), entries)
            );

            subComponentByTypeClassMap.put(DependentEntryIDListPojo.class,
                DependentEntryIDListPojo.extractDependentEntryIDLists(entry.getRawMap(), entries));

            subComponentByTypeClassMap.put(FormNameListPojo.class,
                FormNameListPojo.extractFormNameLists(entry.getRawMap()));

            // The field sets are supplied so the extractor can resolve this entry's field set
            // references.
            subComponentByTypeClassMap.put(FieldSetIdListPojo.class,
                FieldSetIdListPojo.extractFieldSetIdLists(entry.getRawMap(), fieldSets));

            subComponentByTypeClassMap.put(FieldMapListPojo.class,
                FieldMapListPojo.extractFieldMapLists(entry.getRawMap()));

            // Each subcomponent type has its own map key, so running these puts again on the same
            // entry would replace the earlier collections rather than add to them.
            subComponentByTypeClassMap.put(FieldMapPojo.class,
                FieldMapPojo.extractFieldMaps(entry.getRawMap()));
        }

        return entries;
    }
}
