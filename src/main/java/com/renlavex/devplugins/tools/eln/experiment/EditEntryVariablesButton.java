/*
 * Lets a user edit the settings of every entry in the open notebook experiment from one table
 * dialog, then saves the edits. run reads each entry into a map of column values and keeps that
 * map in originalFields. The same loop sets the has...Entry flags and experimentDataType, which
 * getDefinitions reads to choose the dialog's columns, so getDefinitions must only be called after
 * that loop. When the dialog returns, each row is compared with its stored snapshot through
 * isChanged, and only differing values are written back to the entry. Rows are then renumbered by
 * their Order value and the whole entry list is stored. Helper methods turn the extension type and
 * form name lists into comma-joined strings and back.
 */
package com.renlavex.devplugins.tools.eln.experiment;

import com.renlavex.api.datatype.TemporaryDataType;
import com.renlavex.api.datatype.fielddefinition.VeloxBooleanFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxDateFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxDoubleFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxIntegerFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxLongFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxPickListFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxSelectionFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxStringFieldDefinition;
import com.renlavex.api.eln.experimententry.EnbEntry;
import com.renlavex.api.eln.experimententry.ExperimentAttachmentEntry;
import com.renlavex.api.eln.experimententry.ExperimentDashboardEntry;
import com.renlavex.api.eln.experimententry.ExperimentEntry;
import com.renlavex.api.eln.experimententry.ExperimentEntryStatus;
import com.renlavex.api.eln.experimententry.ExperimentFormEntry;
import com.renlavex.api.eln.experimententry.ExperimentPluginEntry;
import com.renlavex.api.eln.experimententry.ExperimentTableEntry;
import com.renlavex.api.eln.experimententry.ExperimentTempDataEntry;
import com.renlavex.api.plugin.EnbPluginResult;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.devplugins.ToolType;
import com.renlavex.devplugins.buttons.DefaultButtonPlugin;
import com.renlavex.devplugins.staticstrings.DevToolsStaticStrings;
import com.renlavex.sapio.commons.exemplar.definition.form.FormBuilder;
import com.renlavex.sapioutils.shared.managers.ManagerContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

public class EditEntryVariablesButton extends DefaultButtonPlugin {

    private static final List<String> AUTHORIZED_GROUPS = Arrays.asList(DevToolsStaticStrings.GROUP_ARRAY);

    /**
     * Each flag is set while run reads the entries and before getDefinitions builds the columns,
     * which adds a kind-specific column only when its flag is true; nothing in this class resets a
     * flag to false.
     */
    boolean hasAttachmentEntry = false;
    boolean hasDashEntry = false;
    boolean hasTableEntry = false;
    boolean hasFormEntry = false;
    boolean hasPluginEntry = false;
    boolean hasTempDataEntry = false;

    /**
     * When several entries match, the last one read wins; when none matches it stays null, and
     * getDefinitions then uses null as the key of the data type dependency map.
     */
    private String experimentDataType; //Data type name of the entry whose data type starts with "ELNExperiment_"

    /**
     * Snapshot of each entry's column values keyed by entry id, filled by run and read by
     * isChanged; the same map objects are also placed in the row list given to the dialog.
     */
    private Map<Long, Map<String, Object>> originalFields = new HashMap();

    public EditEntryVariablesButton(ManagerContext context) {
        super(context);
    }

    @Override
    public String getToolName() {
        return "Edit All Entry Variables";
    }

    @Override
    public ToolType getToolType() {
        return ToolType.ELN_EXPERIMENT_TOOLBAR;
    }

    @Override
    public boolean shouldPromptForConfirmation() {
        // The tool runs straight from the toolbar with no confirmation step.
        return false;
    }

    /**
     * Builds one row per entry, shows the dialog, writes back only the columns whose values differ
     * from the snapshot, renumbers entries by the dialog's Order column and stores the experiment;
     * returns a false result when the dialog gives back nothing.
     */
    @Override
    public PluginResult run() throws Throwable {

        //Set up entry map and pass it to table entry dialog
        List<ExperimentEntry> entryList = notebookExperiment.getExperimentEntryList(user);
        // This array holds the same entry objects that are changed below, and it is returned in
        // the result at the end.
        ExperimentEntry[] entries = entryList.toArray(new ExperimentEntry[0]);
        // Used to find the entry behind each returned row; Collectors.toMap throws
        // IllegalStateException if two entries share an id.
        Map<Long, ExperimentEntry> entriesById = entryList.stream()
                .collect(Collectors.toMap(ExperimentEntry::getExperimentEntryId, e -> e));
        List<Map<String, Object>> entryFieldsList = new ArrayList<>();

        // Read once so each row can be flagged as the title form entry or not.
        final Long titleFormEntryId = notebookExperiment.getTitleFormEntryId();
        for (ExperimentEntry entry : entries) {
            Map<String, Object> entryFields = new HashMap<>();
            entryFields.put(ENTRY_TYPE, entry.getEnbEntryType().toString());
            entryFields.put(ENTRY_NAME_FIELD, entry.getExperimentEntryName());
            entryFields.put(SINGLETON_FIELD, entry.getEntrySingletonId());
            entryFields.put(ENTRY_ID, entry.getExperimentEntryId());
            entryFields.put(NOTEBOOK_ID, entry.getNotebookExperimentId());
            entryFields.put(TAB_ID, entry.getNotebookExperimentTabId());
            entryFields.put(INTIALIZATION_FIELD, entry.isInitializationRequired());
            entryFields.put(REQUIRES_GRABBER_PLUGIN_FIELD, entry.requiresGrabberPlugin());
            entryFields.put(SHOWN_ON_TEMPLATE, entry.isShownInTemplate());
            entryFields.put(REMOVABLE_FIELD, entry.isRemovable());
            entryFields.put(RENAMABLE_FIELD, entry.isRenamable());
            entryFields.put(ENTRYREQUIRESESIGN, entry.entryRequiresESign());
            entryFields.put(REQUIRED_ENTRY, entry.isRequiredEntry());
            entryFields.put(EDIT_ENTRY_OPTIONS_FIELDS, "Edit Entry Options");
            final String dataTypeName = entry.getDataTypeName();
            // StringUtils.startsWith treats a null data type name as no match.
            if (StringUtils.startsWith(dataTypeName, "ELNExperiment_")) {
                experimentDataType = dataTypeName;
            }
            entryFields.put(DATA_TYPE_NAME, dataTypeName);
            entryFields.put(IS_HIDDEN, entry.isHidden());
            // Stored as a Double because the Order column is a Double field, and the sort below
            // casts the value back to Double; an order of 3 becomes 3.0.
            entryFields.put(ORDER, Double.valueOf(entry.getOrder()));
            entryFields.put(ENTRY_FULFILLED_TIMESTAMP, entry.getTemplateItemFulfilledTimestamp());
            // Kept as text for the status column; getStatusEnum turns the returned text back into
            // the enum.
            entryFields.put(ENTRY_STATUS, entry.getEntryStatus().toString());
            entryFields.put(COLUMN_SPAN, entry.getColumnSpan());
            entryFields.put(ENTRY_HEIGHT, entry.getEntryHeight());
            entryFields.put(IS_STATIC_VIEW, entry.isStaticView());
            // True for the title form row and false for every other row; getDefinitions ties
            // Static View? to this hidden flag.
            entryFields.put(IS_TITLE_FORM_ENTRY__HIDDEN, Objects.equals(titleFormEntryId, entry.getExperimentEntryId()));

            // The type checks are separate ifs rather than else-ifs, so an entry gets the columns
            // of every kind it is an instance of, and each kind also raises its flag for
            // getDefinitions.
            if (entry instanceof ExperimentAttachmentEntry) {
                hasAttachmentEntry = true;
                ExperimentAttachmentEntry attachmentEntry = (ExperimentAttachmentEntry) entry;
                entryFields.put(RECORD_ID, attachmentEntry.getRecordId());
                entryFields.put(ATTACHMENT_NAME, attachmentEntry.getAttachmentName());

            }
            if (entry instanceof ExperimentDashboardEntry) {
                hasDashEntry = true;
                ExperimentDashboardEntry dashEntry = (ExperimentDashboardEntry) entry;
                entryFields.put(DASH_GUID, dashEntry.getDashboardGuid());
                entryFields.put(DASH_DATA_SOURCE_ID, dashEntry.getDataSourceEntryId());

            }
            if (entry instanceof ExperimentTableEntry) {
                hasTableEntry = true;
                ExperimentTableEntry tableEntry = (ExperimentTableEntry) entry;
                entryFields.put(LAYOUT_NAME, tableEntry.getDataTypeLayoutName());
                // getExtensions joins the list with commas, so an extension list [A, B] becomes
                // "A,B".
                entryFields.put(EXTENSION_TYPES, getExtensions(tableEntry));
                entryFields.put(CAN_ADD_FIELDS, tableEntry.isFieldAddable());
                entryFields.put(CAN_REMOVE_FIELDS, tableEntry.isExistingFieldRemovable());
                entryFields.put(SHOW_KEY_FIELDS, tableEntry.isShowKeyFields());

            }
            if (entry instanceof ExperimentPluginEntry) {
                hasPluginEntry = true;
                ExperimentPluginEntry pluginEntry = (ExperimentPluginEntry) entry;
                entryFields.put(PLUGIN_NAME, pluginEntry.getPluginName());


            }
            if (entry instanceof ExperimentFormEntry) {
                hasFormEntry = true;
                ExperimentFormEntry formEntry = (ExperimentFormEntry) entry;
                entryFields.put(LAYOUT_NAME, formEntry.getDataTypeLayoutName());
                entryFields.put(RECORD_ID, formEntry.getRecordId());
                entryFields.put(EXTENSION_TYPES, getExtensions(formEntry));
                // Comma-joined so the list fits a single column; setFormNameList splits it back
                // when the column changes.
                entryFields.put(FORM_NAME_LIST, StringUtils.join(formEntry.getFormNameList(), ","));
                entryFields.put(CAN_ADD_FIELDS, formEntry.isFieldAddable());
                entryFields.put(CAN_REMOVE_FIELDS, formEntry.isExistingFieldRemovable());

            }
            if (entry instanceof ExperimentTempDataEntry) {
                hasTempDataEntry = true;
                ExperimentTempDataEntry tempDataEntry = (ExperimentTempDataEntry) entry;
                // A temp data entry's plugin path uses the same column as a plugin entry's name,
                // and the second loop writes it back with setPluginPath.
                entryFields.put(PLUGIN_NAME, tempDataEntry.getPluginPath());

            }
            // Turns missing or null flags into false, so a flag the entry never set does not count
            // as changed when the dialog returns false for it.
            for (final String field : BOOLEAN_FIELDS) {
                entryFields.put(field, Boolean.TRUE.equals(entryFields.get(field)));
            }

            entryFieldsList.add(entryFields);
            // Keeps this row as the baseline that isChanged compares against.
            originalFields.put(entry.getExperimentEntryId(), entryFields);
        }
        List<Map<String, Object>> changedFieldsList = clientCallback.showTableEntryDialog("Edit Notebook Entries Variables"
                , null
                , getDefinitions()
                , entryFieldsList);
        // A cancelled dialog, or one that returns no rows, leaves every entry untouched and stores
        // nothing.
        if (changedFieldsList == null || changedFieldsList.isEmpty()) {
            return new PluginResult(false);
        }

        final List<Map<String, Object>> sortedFieldsList = new ArrayList<>(changedFieldsList);
        // Sorts a copy of the rows by their Order value; rows with Order 2.0, 0.5 and 1.0 are
        // processed as 0.5, 1.0, 2.0 and then given orders 0, 1 and 2.
        sortedFieldsList.sort(Comparator.comparingDouble(map -> (Double) map.get(ORDER)));
        int order = 0; //temp order will match table order

        for (Map<String, Object> changedFields : sortedFieldsList) {
            // The hidden ENTRY_ID column carries the id through the dialog; the row must belong to
            // an entry read above, or entriesById returns null.
            long entryId = (Long) changedFields.get(ENTRY_ID);
            ExperimentEntry entry = entriesById.get(entryId);
            // Each setter below runs only when the returned value differs from the snapshot, so
            // columns the user did not touch are never written.
            if (isChanged(ENTRY_NAME_FIELD, changedFields, entry)) {
                entry.setExperimentEntryName(changedFields.get(ENTRY_NAME_FIELD).toString());
            }
            if (isChanged(INTIALIZATION_FIELD, changedFields, entry)) {
                entry.setInitializationRequired((Boolean) changedFields.get(INTIALIZATION_FIELD));
            }
            if (isChanged(REQUIRES_GRABBER_PLUGIN_FIELD, changedFields, entry)) {
                entry.setRequiresGrabberPlugin((Boolean) changedFields.get(REQUIRES_GRABBER_PLUGIN_FIELD));
            }
            if (isChanged(SINGLETON_FIELD, changedFields, entry)) {
                // A non-null singleton value is stored as its string form; a cleared cell stays
                // null.
                entry.setEntrySingletonId(changedFields.get(SINGLETON_FIELD) == null ? null : changedFields.get(SINGLETON_FIELD).toString());
            }
            if (isChanged(TAB_ID, changedFields, entry)) {
                entry.setNotebookExperimentTabId((Long) changedFields.get(TAB_ID));
            }
            if (isChanged(SHOWN_ON_TEMPLATE, changedFields, entry)) {
                entry.setShownInTemplate((Boolean) changedFields.get(SHOWN_ON_TEMPLATE));
            }
            if (isChanged(REMOVABLE_FIELD, changedFields, entry)) {
                entry.setRemovable((Boolean) changedFields.get(REMOVABLE_FIELD));
            }
            if (isChanged(RENAMABLE_FIELD, changedFields, entry)) {
                entry.setRenamable((Boolean) changedFields.get(RENAMABLE_FIELD));
            }
            if (isChanged(REQUIRED_ENTRY, changedFields, entry)) {
                entry.setRequiredEntry((Boolean) changedFields.get(REQUIRED_ENTRY));
            }
            if (isChanged(ENTRYREQUIRESESIGN, changedFields, entry)) {
                entry.setEntryRequiresESign((Boolean) changedFields.get(ENTRYREQUIRESESIGN));
            }
            if (isChanged(IS_HIDDEN, changedFields, entry)) {
                entry.setHidden((Boolean) changedFields.get(IS_HIDDEN));
            }
            if (isChanged(ENTRY_FULFILLED_TIMESTAMP, changedFields, entry)) {
                entry.setTemplateItemFulfilledTimestamp((Long) changedFields.get(ENTRY_FULFILLED_TIMESTAMP));
            }
            if (isChanged(ENTRY_STATUS, changedFields, entry)) {
                // Unmatched status text falls back to Enabled inside getStatusEnum.
                entry.setEntryStatus(getStatusEnum((String) changedFields.get(ENTRY_STATUS)));
            }
            if (isChanged(COLUMN_SPAN, changedFields, entry)) {
                entry.setColumnSpan((Integer) changedFields.get(COLUMN_SPAN));
            }
            if (isChanged(ENTRY_HEIGHT, changedFields, entry)) {
                entry.setEntryHeight((Integer) changedFields.get(ENTRY_HEIGHT));
            }
            // Runs for every returned row, changed or not, so the entries get whole-number orders
            // counting up from 0 in the sorted sequence.
            entry.setOrder(order++); // Set order to reflect table
            if (isChanged(IS_STATIC_VIEW, changedFields, entry)) {
                final Boolean isStaticView = (Boolean) changedFields.get(IS_STATIC_VIEW);
                // The title form entry may not become a static view; returning here skips
                // setExperimentEntryList and the store call, so nothing from this run is saved,
                // although entries handled earlier in the loop have already been changed in
                // memory.
                if (BooleanUtils.isTrue(isStaticView) && Objects.equals(notebookExperiment.getTitleFormEntryId(), entry.getExperimentEntryId())) {
                    displayError("The title form entry cannot be set to static view.");
                    return new PluginResult(false);
                }
                entry.setStaticView(isStaticView);
            }

            // These blocks follow the same type checks as the first loop and write back only the
            // columns that each entry kind showed.
            if (entry instanceof ExperimentAttachmentEntry) {
                ExperimentAttachmentEntry attachmentEntry = (ExperimentAttachmentEntry) entry;
                hasAttachmentEntry = true;
                if (isChanged(RECORD_ID, changedFields, entry)) {
                    attachmentEntry.setRecordId((Long) changedFields.get(RECORD_ID));
                }
                if (isChanged(ATTACHMENT_NAME, changedFields, entry)) {
                    attachmentEntry.setAttachmentName((String) changedFields.get(ATTACHMENT_NAME));
                }
            }
            if (entry instanceof ExperimentDashboardEntry) {
                ExperimentDashboardEntry dashEntry = (ExperimentDashboardEntry) entry;
                hasDashEntry = true;
                if (isChanged(DASH_GUID, changedFields, entry)) {
                    dashEntry.setDashboardGuid((String) changedFields.get(DASH_GUID));
                }
                if (isChanged(DASH_DATA_SOURCE_ID, changedFields, entry)) {
                    dashEntry.setDataSourceEntryId((Long) changedFields.get(DASH_DATA_SOURCE_ID));
                }
            }
            if (entry instanceof ExperimentTableEntry) {
                ExperimentTableEntry tableEntry = (ExperimentTableEntry) entry;
                hasTableEntry = true;
                if (isChanged(LAYOUT_NAME, changedFields, entry)) {
                    tableEntry.setDataTypeLayoutName((String) changedFields.get(LAYOUT_NAME));
                }
                if (isChanged(TABLE_ATTACHMENT_DATATYPE, changedFields, entry)) {
                    tableEntry.setAttachmentDataTypeName((String) changedFields.get(TABLE_ATTACHMENT_DATATYPE));
                }
                if (isChanged(RECORD_ID, changedFields, entry)) {
                    tableEntry.setAttachmentRecordId((Long) changedFields.get(RECORD_ID));
                }
                if (isChanged(EXTENSION_TYPES, changedFields, entry)) {
                    setExtensionTypeList(tableEntry, (String) changedFields.get(EXTENSION_TYPES));
                }
                if (isChanged(CAN_ADD_FIELDS, changedFields, entry)) {
                    tableEntry.setFieldAddable((Boolean) changedFields.get(CAN_ADD_FIELDS));
                }
                if (isChanged(CAN_REMOVE_FIELDS, changedFields, entry)) {
                    tableEntry.setExistingFieldRemovable((Boolean) changedFields.get(CAN_REMOVE_FIELDS));
                }
                if (isChanged(SHOW_KEY_FIELDS, changedFields, entry)) {
                    tableEntry.setShowKeyFields((Boolean) changedFields.get(SHOW_KEY_FIELDS));
                }
            }
            if (entry instanceof ExperimentPluginEntry) {
                ExperimentPluginEntry pluginEntry = (ExperimentPluginEntry) entry;
                hasPluginEntry = true;
                if (isChanged(PLUGIN_NAME, changedFields, entry)) {
                    pluginEntry.setPluginName((String) changedFields.get(PLUGIN_NAME));
                }
            }
            if (entry instanceof ExperimentTempDataEntry) {
                ExperimentTempDataEntry tempDataEntry = (ExperimentTempDataEntry) entry;
                hasTempDataEntry = true;
                if (isChanged(PLUGIN_NAME, changedFields, entry)) {
                    tempDataEntry.setPluginPath((String) changedFields.get(PLUGIN_NAME));
                }
            }
            if (entry instanceof ExperimentFormEntry) {
                ExperimentFormEntry formEntry = (ExperimentFormEntry) entry;
                hasFormEntry = true;
                if (isChanged(LAYOUT_NAME, changedFields, entry)) {
                    formEntry.setDataTypeLayoutName((String) changedFields.get(LAYOUT_NAME));
                }
                if (isChanged(FORM_NAME_LIST, changedFields, entry)) {
                    // setFormNameList splits the comma-joined text back into a list, and clears
                    // the list when the text is blank.
                    setFormNameList(formEntry, changedFields);
                }
                if (isChanged(RECORD_ID, changedFields, entry)) {
                    formEntry.setRecordId((Long) changedFields.get(RECORD_ID));
                }
                if (isChanged(EXTENSION_TYPES, changedFields, entry)) {
                    setExtensionTypeList(formEntry, (String) changedFields.get(EXTENSION_TYPES));
                }
                if (isChanged(CAN_ADD_FIELDS, changedFields, entry)) {
                    formEntry.setFieldAddable((Boolean) changedFields.get(CAN_ADD_FIELDS));
                }
                if (isChanged(CAN_REMOVE_FIELDS, changedFields, entry)) {
                    formEntry.setExistingFieldRemovable((Boolean) changedFields.get(CAN_REMOVE_FIELDS));
                }

            }
        }


        // Puts the changed entry objects back on the experiment, then stores the experiment with
        // the client callback so the change runs in the user's session.
        notebookExperiment.setExperimentEntryList(entryList, user);
        dataMgmtServer.getNotebookExperimentManager(user).storeNotebookExperiment(notebookExperiment, clientCallback.getClientCallbackRMI(), user);

        // Returns the array built at the start, whose objects now carry the edits.
        return new EnbPluginResult(true, entries);
    }

    /**
     * Compares one column of a returned row with the snapshot taken for the same entry; if the
     * snapshot holds false for Is Hidden and the row holds true, it returns true and the caller
     * calls setHidden. The entry's id must be in originalFields.
     */
    private boolean isChanged(final String attributeName,
                              final Map<String, Object> changedFields,
                              final ExperimentEntry entry) {
        Object originalValue = originalFields.get(entry.getExperimentEntryId()).get(attributeName);
        return !isObjectsEqual(originalValue, changedFields.get(attributeName));
    }

    /**
     * Null-safe equality: two nulls are equal, and one null against a value is not. Otherwise
     * equals decides, which also compares the types, so a Long 5 and an Integer 5 count as
     * different.
     */
    private boolean isObjectsEqual(Object value, final Object other) {
        if (value == null) {
            if (other == null) {
                return true;
            }
        } else if (other != null) {
            return value.equals(other);
        }
        return false;
    }

    /**
     * Matches the text against each status description, ignoring case, and returns the first
     * match; any text that matches no description, including null, gives Enabled.
     */
    private ExperimentEntryStatus getStatusEnum(final String statusText) {
        for (final ExperimentEntryStatus value : ExperimentEntryStatus.values()) {
            if (StringUtils.equalsIgnoreCase(value.getDescription(), statusText)) {
                return value;
            }
        }
        return ExperimentEntryStatus.Enabled;
    }

    /**
     * These strings are the keys of both the snapshot maps and the dialog rows, and the data field
     * names of the columns in getDefinitions, so changing one value changes all three.
     */
    public static String EDIT_OPTIONS_TAG= "ENTRY_OPTIONS_TAG";
    public static String ENTRY_TYPE = "Entry Type";
    public static String DATA_TYPE_NAME = "Data Type Name";
    public static String ENTRY_NAME_FIELD = "Entry Name";
    public static String ENTRY_ID = "ENTRY_ID_1293";
    public static String NOTEBOOK_ID = "ENBID_1293";
    public static String INTIALIZATION_FIELD = "Is Initialization Required?";
    public static String REQUIRES_GRABBER_PLUGIN_FIELD = "Requires Grabber?";
    public static String SINGLETON_FIELD = "Singleton ID";
    public static String SHOWN_ON_TEMPLATE = "Shown On Template";
    public static String REMOVABLE_FIELD = "Is Removable?";
    public static String CREATED_FROM_TEMPLATE = "Is Created From Template?";
    public static String RENAMABLE_FIELD = "Is Renamable?";
    public static String REQUIRED_ENTRY = "Is Required Entry?";
    public static String ENTRYREQUIRESESIGN = "Entry Requires E-Sign?";
    public static String EDIT_ENTRY_OPTIONS ="Edit Entry Options";
    public static String EDIT_ENTRY_OPTIONS_FIELDS="EEO_000192_TEMP_DATA_FIELD";
    public static String TAB_ID = "Tab ID";
    public static String ORDER = "Order";
    public static String IS_HIDDEN = "Is Hidden";
    public static String ENTRY_FULFILLED_TIMESTAMP = "Template Item Fulfilled Timestamp";
    public static String ENTRY_STATUS = "STATUS EditEntryVariablesButton";
    public static String COLUMN_SPAN = "Entry Column Span";
    public static String ENTRY_HEIGHT = "Entry Height";
    public static String IS_STATIC_VIEW = "Static View?";

    public static String FORM_NAME_LIST = "Form Name List EditEntryVariablesButton";
    public static String LAYOUT_NAME = "Layout Name EditEntryVariablesButton";
    public static String EXTENSION_TYPES = "Extension Type List EditEntryVariablesButton";
    public static String CAN_ADD_FIELDS = "Can Add Fields?";
    public static String CAN_REMOVE_FIELDS = "Can Remove Fields?";
    public static String TABLE_ATTACHMENT_DATATYPE = "Attachment Data Type";
    public static String SHOW_KEY_FIELDS = "Show Key Fields Only?";
    public static String RECORD_ID = "Record ID";
    public static String ATTACHMENT_NAME = "Attachment Name";
    public static String PLUGIN_NAME="Plugin Name";
    public static String DASH_GUID="Dash GUID";
    public static String DASH_DATA_SOURCE_ID="Data Source Entry ID";
    public static String IS_TITLE_FORM_ENTRY__HIDDEN = "Title Form Entry?";


    /**
     * Flags that run turns from null to false before taking the snapshot; flags not listed here
     * keep whatever value the entry returns.
     */
    private static final List<String> BOOLEAN_FIELDS = List.of(
            SHOW_KEY_FIELDS,
            CAN_ADD_FIELDS,
            CAN_REMOVE_FIELDS,
            IS_TITLE_FORM_ENTRY__HIDDEN,
            IS_STATIC_VIEW,
            REMOVABLE_FIELD,
            RENAMABLE_FIELD,
            SHOWN_ON_TEMPLATE,
            REQUIRES_GRABBER_PLUGIN_FIELD,
            INTIALIZATION_FIELD
    );

    /**
     * Builds the temporary data type that describes the dialog's columns. The shared columns are
     * always present; the kind-specific columns appear only when run found an entry of that kind,
     * so run must set the flags before this is called.
     */
    private TemporaryDataType getDefinitions() throws Throwable {

        //PickList field Type

        FormBuilder formBuilder = new FormBuilder();
        // The dependent field map below is keyed by the entry type text that run puts in the
        // ENTRY_TYPE column.
        VeloxPickListFieldDefinition fieldType = formBuilder.addField(ENTRY_TYPE, VeloxPickListFieldDefinition.class).getKey();
        Map<String, Collection<String>> dependentFieldsMap = new HashMap<>();
        // Each type maps to the columns that do not apply to it; the Attachment list leaves out
        // ATTACHMENT_NAME and RECORD_ID, the two columns run fills for attachment entries.
        dependentFieldsMap.put(EnbEntry.EnbEntryType.Attachment.toString(), Arrays.asList(DASH_DATA_SOURCE_ID, DASH_GUID, LAYOUT_NAME, PLUGIN_NAME, EXTENSION_TYPES, FORM_NAME_LIST, CAN_ADD_FIELDS, CAN_REMOVE_FIELDS, SHOW_KEY_FIELDS));
        dependentFieldsMap.put(EnbEntry.EnbEntryType.Dashboard.toString(), Arrays.asList(ATTACHMENT_NAME, RECORD_ID,  LAYOUT_NAME, PLUGIN_NAME, EXTENSION_TYPES, FORM_NAME_LIST, CAN_ADD_FIELDS, CAN_REMOVE_FIELDS, SHOW_KEY_FIELDS));
        dependentFieldsMap.put(EnbEntry.EnbEntryType.Form.toString(), Arrays.asList( ATTACHMENT_NAME,  DASH_DATA_SOURCE_ID, DASH_GUID,  PLUGIN_NAME, SHOW_KEY_FIELDS));
        dependentFieldsMap.put(EnbEntry.EnbEntryType.Table.toString(), Arrays.asList(ATTACHMENT_NAME, DASH_GUID, DASH_DATA_SOURCE_ID, RECORD_ID, PLUGIN_NAME, FORM_NAME_LIST   ));
        dependentFieldsMap.put(EnbEntry.EnbEntryType.Plugin.toString(), Arrays.asList(ATTACHMENT_NAME, DASH_DATA_SOURCE_ID, DASH_GUID,  RECORD_ID, LAYOUT_NAME, EXTENSION_TYPES, FORM_NAME_LIST, CAN_ADD_FIELDS, CAN_REMOVE_FIELDS, SHOW_KEY_FIELDS));
        dependentFieldsMap.put(EnbEntry.EnbEntryType.Text.toString(), Arrays.asList(ATTACHMENT_NAME, DASH_DATA_SOURCE_ID, RECORD_ID, DASH_GUID, LAYOUT_NAME, PLUGIN_NAME, EXTENSION_TYPES, FORM_NAME_LIST, CAN_ADD_FIELDS, CAN_REMOVE_FIELDS, SHOW_KEY_FIELDS));
        fieldType.setDependentFieldMap(dependentFieldsMap);


        // Hidden, read-only column whose value run computes by comparing each entry id with the
        // title form entry id.
        VeloxBooleanFieldDefinition isTitleFormEntry = formBuilder.addField(IS_TITLE_FORM_ENTRY__HIDDEN, VeloxBooleanFieldDefinition.builder()
                .dataFieldName(IS_TITLE_FORM_ENTRY__HIDDEN)
                .displayName("Title Form Entry?")
                .editable(false)
                .visible(false)
                .build()).getKey();
        Map<Boolean, Collection<String>> isTitleFormEntryDependentFieldMap = new HashMap<>();
        // When the title form flag is true, Static View? becomes a dependent column, matching the
        // check in run that rejects a static title form.
        isTitleFormEntryDependentFieldMap.put(true, Collections.singletonList(IS_STATIC_VIEW));
        isTitleFormEntry.setDependentFieldMap(isTitleFormEntryDependentFieldMap);


        // The entry type is shown but cannot be edited, since it decides which columns apply to
        // each row.
        fieldType.setEditable(false);



        //DataTypeName Field
        VeloxPickListFieldDefinition dataTypeNameField = formBuilder.addField(DATA_TYPE_NAME, VeloxPickListFieldDefinition.class).getKey();
        dataTypeNameField.setEditable(false);
        Map<String, Collection<String>> dataTypeDependentFieldMap = new HashMap<>();
        // Only the experiment's own data type row, found by run, has Order as a dependent column.
        dataTypeDependentFieldMap.put(experimentDataType, Arrays.asList(ORDER));
        dataTypeNameField.setDependentFieldMap(dataTypeDependentFieldMap);


        //Shared String types
        formBuilder.addField(ENTRY_NAME_FIELD, VeloxStringFieldDefinition.class).getKey().setRequired(true);
        // The id columns are hidden but kept, so each returned row still carries the id that run
        // needs to find its entry.
        formBuilder.addField(ENTRY_ID, VeloxStringFieldDefinition.class).getKey().setVisible(false);
        formBuilder.addField(NOTEBOOK_ID, VeloxStringFieldDefinition.class).getKey().setVisible(false);
        formBuilder.addField(SINGLETON_FIELD, VeloxStringFieldDefinition.class).getKey().setRequired(false);

        //Long Types
        formBuilder.addField(TAB_ID, VeloxLongFieldDefinition.class).getKey().setRequired(true);

        //Doubles
        formBuilder.addField(ORDER, VeloxDoubleFieldDefinition.class).getKey().setRequired(true);

        // Dates
        VeloxDateFieldDefinition timestamp = formBuilder.addField(ENTRY_FULFILLED_TIMESTAMP, VeloxDateFieldDefinition.class).getKey();
        timestamp.setRequired(false);
        // Shows the fulfilled timestamp to the second, for example as month, day, year and 24-hour
        // time.
        timestamp.setDateTimeFormat("MMM dd, yyyy - HH:mm:ss");

        //Selections
        VeloxSelectionFieldDefinition statusField = formBuilder.addField(ENTRY_STATUS, VeloxSelectionFieldDefinition.class).getKey();
        statusField.setRequired(true);
        // A single status is picked, matching the single value getStatusEnum converts.
        statusField.setMultiSelect(false);
        statusField.setDisplayName("Status");

        //Integers
        formBuilder.addField(COLUMN_SPAN, VeloxIntegerFieldDefinition.builder().minValue(1).maxValue(25).required(false).displayName("Entry Column Span").defaultValue(1).uniqueValue(false).dataFieldName(COLUMN_SPAN).build());
        formBuilder.addField(ENTRY_HEIGHT, VeloxIntegerFieldDefinition.builder().minValue(0).maxValue(5000).required(false).displayName("Entry Height").uniqueValue(false).dataFieldName(ENTRY_HEIGHT).build());

        // Booleans
        formBuilder.addField(IS_STATIC_VIEW, VeloxBooleanFieldDefinition.builder().required(true).displayName("Static View?").dataFieldName(IS_STATIC_VIEW).build());
        formBuilder.addField(INTIALIZATION_FIELD, VeloxBooleanFieldDefinition.class).getKey().setRequired(true);
        formBuilder.addField(REQUIRES_GRABBER_PLUGIN_FIELD, VeloxBooleanFieldDefinition.class).getKey().setRequired(true);
        formBuilder.addField(SHOWN_ON_TEMPLATE, VeloxBooleanFieldDefinition.class).getKey().setRequired(true);
        formBuilder.addField(REMOVABLE_FIELD, VeloxBooleanFieldDefinition.class).getKey().setRequired(true);
        formBuilder.addField(RENAMABLE_FIELD, VeloxBooleanFieldDefinition.class).getKey().setRequired(true);
        formBuilder.addField(ENTRYREQUIRESESIGN, VeloxBooleanFieldDefinition.class).getKey().setRequired(true);
        formBuilder.addField(REQUIRED_ENTRY, VeloxBooleanFieldDefinition.class).getKey().setRequired(true);
        formBuilder.addField(IS_HIDDEN, VeloxBooleanFieldDefinition.class).getKey().setRequired(true);

        // Table entry
        if (hasTableEntry) {
            formBuilder.addField(SHOW_KEY_FIELDS, VeloxBooleanFieldDefinition.builder().displayName("Show Key Fields Only?").dataFieldName(SHOW_KEY_FIELDS).required(true).build());
        }

        // Attachment Entry
        if (hasAttachmentEntry) {
            VeloxStringFieldDefinition attachmentNameField = formBuilder.addField(ATTACHMENT_NAME, VeloxStringFieldDefinition.class).getKey();
            attachmentNameField.setRequired(false);
        }

        // Attachment or form entry
        if (hasFormEntry || hasAttachmentEntry) {
            // Record ID has no default, so rows without a record keep a null value that matches
            // the snapshot.
            VeloxLongFieldDefinition recordId = formBuilder.addField(RECORD_ID, VeloxLongFieldDefinition.class).getKey();
            recordId.setRequired(false);
            recordId.setDefaultValue(null);
        }

        // Table or form entry
        if (hasTableEntry || hasFormEntry) {
            formBuilder.addField(CAN_ADD_FIELDS, VeloxBooleanFieldDefinition.class).getKey().setRequired(true);
            formBuilder.addField(CAN_REMOVE_FIELDS, VeloxBooleanFieldDefinition.class).getKey().setRequired(true);

            VeloxSelectionFieldDefinition extensionList = formBuilder.addField(EXTENSION_TYPES, VeloxSelectionFieldDefinition.class).getKey();
            extensionList.setRequired(false);
            // Extension types and layout name are selection columns that cannot be typed into
            // directly.
            extensionList.setDirectEdit(false);
            extensionList.setDisplayName("Extension Type List");

            VeloxSelectionFieldDefinition layoutName = formBuilder.addField(LAYOUT_NAME, VeloxSelectionFieldDefinition.class).getKey();
            layoutName.setRequired(false);
            layoutName.setDirectEdit(false);
            // Changing the layout clears the form name list in the same row.
            layoutName.setAutoClearFieldList(Arrays.asList(FORM_NAME_LIST));
            layoutName.setDisplayName("Layout Name");
            layoutName.setMultiSelect(false);
        }

        //Form Entry
        if (hasFormEntry) {
            VeloxSelectionFieldDefinition formList = formBuilder.addField(FORM_NAME_LIST, VeloxSelectionFieldDefinition.class).getKey();
            formList.setDirectEdit(false);
            formList.setRequired(false);
            formList.setDisplayName("Form Name List");
        }

        //Plugin or temp data
        if (hasPluginEntry || hasTempDataEntry) {
            // One column serves both plugin names and temp data plugin paths.
            VeloxStringFieldDefinition pluginName = formBuilder.addField(PLUGIN_NAME, VeloxStringFieldDefinition.class).getKey();
            pluginName.setRequired(false);
        }

        //Dashboard
        if (hasDashEntry) {
            VeloxLongFieldDefinition dashSource = formBuilder.addField(DASH_DATA_SOURCE_ID, VeloxLongFieldDefinition.class).getKey();
            dashSource.setRequired(false);
            VeloxStringFieldDefinition dashGuid = formBuilder.addField(DASH_GUID, VeloxStringFieldDefinition.class).getKey();
            dashGuid.setRequired(false);
        }

        // Finishes the form under the title Entry Variables and returns the data type the dialog
        // is built from.
        formBuilder.completeForm("Entry Variables");
        return formBuilder.getTemporaryDataType();
    }


    /**
     * Joins a table or form entry's extension types with commas, for example [X, Y] becomes "X,Y";
     * any other entry kind throws IllegalStateException, and run only calls it for table and form
     * entries.
     */
    protected String getExtensions(ExperimentEntry experimentEntry) {
        if (experimentEntry instanceof ExperimentTableEntry) {

            ExperimentTableEntry experimentTableEntry = (ExperimentTableEntry) experimentEntry;

            return StringUtils.join(experimentTableEntry.getExtensionTypeList(),",");
        }
        else if (experimentEntry instanceof ExperimentFormEntry) {

            ExperimentFormEntry experimentFormEntry = (ExperimentFormEntry) experimentEntry;

            return StringUtils.join(experimentFormEntry.getExtensionTypeList(),",");
        }
        throw new IllegalStateException("Experiment Entry is not a Table or Form entry.");
    }

    /**
     * Splits the selection on commas, trims each part and drops blank parts before setting the
     * list, so " A, ,B" becomes [A, B] and a null selection becomes an empty list; any entry that
     * is neither table nor form throws IllegalStateException.
     */
    protected void setExtensionTypeList(ExperimentEntry experimentEntry, String selection) {
        if (experimentEntry instanceof ExperimentTableEntry) {

            ExperimentTableEntry experimentTableEntry = (ExperimentTableEntry) experimentEntry;

            experimentTableEntry.setExtensionTypeList(
                    Arrays.stream(StringUtils.split(StringUtils.defaultString(selection), ","))
                            .map(StringUtils::trimToNull)
                            .filter(StringUtils::isNotBlank)
                            .collect(Collectors.toList()));
        }
        else if (experimentEntry instanceof ExperimentFormEntry) {
            ExperimentFormEntry experimentFormEntry = (ExperimentFormEntry) experimentEntry;
            experimentFormEntry.setExtensionTypeList(
                    Arrays.stream(StringUtils.split(StringUtils.defaultString(selection), ","))
                            .map(StringUtils::trimToNull)
                            .filter(StringUtils::isNotBlank)
                            .collect(Collectors.toList()));
        } else {
            throw new IllegalStateException("Experiment Entry is not a Table or Form entry.");
        }
    }

    /**
     * A null or blank value sets an empty form name list; otherwise the text is split on commas,
     * trimmed and stripped of blank parts, so "F1, F2," becomes [F1, F2].
     */
    private void setFormNameList(final ExperimentFormEntry formEntry, final Map<String, Object> changedFields) {
        final String formNameListString = (String) changedFields.get(FORM_NAME_LIST);

        if (StringUtils.isNotBlank(formNameListString)) {
            formEntry.setFormNameList(
                    Stream.of(StringUtils.split(formNameListString, ","))
                            .map(String::trim)
                            .filter(StringUtils::isNotBlank)
                            .collect(Collectors.toList()));
        } else {
            formEntry.setFormNameList(Collections.emptyList());
        }
    }


}
