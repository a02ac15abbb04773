/*
 * Compares the field definitions inside every ELN template entry with the predefined fields for
 * the same base data type. After two rounds of user choice, it copies the chosen attribute values
 * from the predefined definition onto the template. run makes two passes over the templates. The
 * first calls syncFields with no attribute set, so syncField only records differences into
 * detectedFieldChanges and changesByField. The second calls updateFields, which asks per field
 * which attributes to copy and stores each changed entry definition. Both passes share wfname,
 * stepName and dataTypeName, which must be set before each entry is examined because keys and
 * popup rows are built from them.
 */
package com.renlavex.devplugins.tools.maintoolbar;

import com.renlavex.api.datatype.DataTypeDefinition;
import com.renlavex.api.datatype.TemporaryDataType;
import com.renlavex.api.datatype.fielddefinition.FieldDefinitionPosition;
import com.renlavex.api.datatype.fielddefinition.VeloxBooleanFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxDateFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxDateRangeFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxDoubleFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxIntegerFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxLongFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxPickListFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxSelectionFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxShortFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxStringFieldDefinition;
import com.renlavex.api.eln.experimententry.TemplateEntry;
import com.renlavex.api.eln.notebookexperiment.TemplateExperiment;
import com.renlavex.api.eln.notebookexperiment.TemplateExperimentInfo;
import com.renlavex.api.eln.notebookmanager.NotebookExperimentManager;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.util.PopupType;
import com.renlavex.devplugins.ToolType;
import com.renlavex.devplugins.buttons.DefaultButtonPlugin;
import com.renlavex.devplugins.manager.Manager;
import com.renlavex.sapio.commons.exemplar.definition.form.FormBuilder;
import com.renlavex.sapio.commons.exemplar.eln.enums.ElnBaseDataType;
import com.renlavex.sapioutils.shared.managers.ManagerContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Data;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * Checks ELN templates for deviations from data design and offers to sync any changes by updating ELN template fields
 * to match the data designed definitions.
 */
public class SyncEnbFieldsWithDataDesignButton extends DefaultButtonPlugin {

    /**
     * Data field names skipped by the detection pass. The match is exact and case sensitive, so
     * "VELOXOWNER" is skipped but a field named "VeloxOwner" would be compared. updateFields does
     * not consult this set, but syncFields never produces a selection row for these names, so no
     * key for them can be selected.
     */
    private static final Set<String> FIELDS_TO_IGNORE = new HashSet<>(Arrays.asList("VELOXOWNER", "VeloxCompletedBy", "VeloxExperimentStatus", "VeloxDateCompleted", "CreatedBy",
            "TemplateVersion", "DateCreated", "DataRecordName", "DataTypeId", "RelatedELNExperimentParent", "VeloxLastModifiedDate",
            "VeloxLastModifiedBy", "RelatedNotebookExperiment", "RecordId", "TemplateExperimentName"));

    /**
     * Name of the template being scanned. It is set at the top of each template iteration in run
     * and read by addDetectedChange, updateFields and the attribute popup message, so it only
     * describes the current template while run is looping.
     */
    private String wfname;
    /**
     * Entry name of the entry being scanned. It is set per entry before syncFields or updateFields
     * so that generated keys and popup rows name the right entry.
     */
    private String stepName;
    /**
     * Holds the data type string of the entry's base data type, not the entry's own data type
     * name. Entries whose names map to the same base type therefore share this value in keys and
     * rows.
     */
    private String dataTypeName;

    /**
     * Only hands the context to the base plugin. The working collections of this class start empty
     * through their field initialisers.
     */
    public SyncEnbFieldsWithDataDesignButton(ManagerContext managerContext) {
        super(managerContext);
    }

    @Override
    public String getToolName() {
        return "Sync ENB template fields with data design";
    }

    @Override
    public ToolType getToolType() {
        return ToolType.MAIN_TOOLBAR;
    }

    @Override
    public boolean shouldPromptForConfirmation() {
        return true;
    }

    /**
     * Returns an empty PluginResult on every path and reports the outcome only through popups. An
     * exception from a manager or dialog propagates through the throws clause and ends the run
     * part way, so any entry definitions already stored in the second pass remain stored.
     */
    @Override
    public PluginResult run() throws Throwable {

        // The three predefined field maps are fetched once and reused for every entry in both
        // passes. Each map is keyed by data field name, which is how an ELN template field finds
        // its counterpart.
        Map<String, VeloxFieldDefinition<?>> experimentFields = getElnFieldDefinitionsForType(ElnBaseDataType.EXPERIMENT);
        Map<String, VeloxFieldDefinition<?>> expDetailFields = getElnFieldDefinitionsForType(ElnBaseDataType.EXPERIMENT_DETAIL);
        Map<String, VeloxFieldDefinition<?>> sampleDetailFields = getElnFieldDefinitionsForType(ElnBaseDataType.SAMPLE_DETAIL);

        // Indexed by base data type, so an entry's map is picked with allFields.get(baseDataType).
        // Only EXPERIMENT, EXPERIMENT_DETAIL and SAMPLE_DETAIL are put here; a lookup for any
        // other base type returns null.
        Map<ElnBaseDataType, Map<String, VeloxFieldDefinition<?>>> allFields = new HashMap<>();
        allFields.put(ElnBaseDataType.EXPERIMENT, experimentFields);
        allFields.put(ElnBaseDataType.EXPERIMENT_DETAIL, expDetailFields);
        allFields.put(ElnBaseDataType.SAMPLE_DETAIL, sampleDetailFields);

        // The manager comes from the shared context and is used for the template list and template
        // fetches in both passes, always for the current user.
        NotebookExperimentManager expMan = Manager.NOTEBOOK_EXPERIMENT_MANAGER.get(exemplarContext);
        // First pass, detection only: nothing is stored, and only detectedFieldChanges and
        // changesByField grow. wfname is set first so every row built for this template carries
        // its name.
        for (TemplateExperimentInfo templateInfo : expMan.getTemplateExperimentInfoList(user)) {
            wfname = templateInfo.getTemplateName();
            // Each template is fetched in full by id, and its entry list is walked below.
            TemplateExperiment template = expMan.getTemplateExperiment(templateInfo.getTemplateId(), user);
            for (TemplateEntry entry : template.getTemplateEntryList()) {
                stepName = entry.getExperimentEntryName();
                // An entry whose data type name has no base data type gets null and is skipped, so
                // only entries backed by a base type are compared.
                ElnBaseDataType baseDataType = ElnBaseDataType.getBaseDataTypeEnum(entry.getDataTypeName());
                if (baseDataType == null) { // skip
                    continue;
                }
                dataTypeName = baseDataType.getDataType();
                // syncFields only reads this editable definition and it is never stored in this
                // pass, so nothing fetched here changes the template.
                DataTypeDefinition dataTypeDef = template.getEditableEnbDataTypeDefinition(entry, user);
                // Passes the predefined map for this base type; syncFields looks up each template
                // field by data field name in it.
                syncFields(dataTypeDef, allFields.get(baseDataType));
            }
        }

        // When no field differed in any entry, the user gets an info message and no selection
        // popup is shown.
        if (detectedFieldChanges.isEmpty()) {
            displayInfo("No changes detected");
            return new PluginResult();
        }

        // Fills userSelectedFieldsToChange. It stays null if the dialog returned nothing, and
        // becomes an empty set if rows came back with no Select ticked. Both cases end the run on
        // the next line without touching any template.
        getFieldsToUpdateFromUser();
        if (userSelectedFieldsToChange == null || userSelectedFieldsToChange.isEmpty()) { // nothing to do
            return new PluginResult();
        }

        // update ELN field definitions
        boolean anyUpdated = false;
        int updatedCount = 0;
        // Second pass repeats the same traversal so that wfname, stepName and dataTypeName rebuild
        // the same keys as in the first pass. A field is only updated if its template name, entry
        // name, base data type string and field name still produce a selected key.
        for (TemplateExperimentInfo templateInfo : expMan.getTemplateExperimentInfoList(user)) {
            wfname = templateInfo.getTemplateName();
            TemplateExperiment template = expMan.getTemplateExperiment(templateInfo.getTemplateId(), user);
            for (TemplateEntry entry : template.getTemplateEntryList()) {
                stepName = entry.getExperimentEntryName();
                ElnBaseDataType baseDataType = ElnBaseDataType.getBaseDataTypeEnum(entry.getDataTypeName());
                if (baseDataType == null) { // skip
                    continue;
                }
                dataTypeName = baseDataType.getDataType();
                // A fresh editable definition is fetched here. updateFields mutates its field
                // definitions in place and writes each one back with setVeloxFieldDefinition
                // before this definition is stored.
                DataTypeDefinition dataTypeDef = template.getEditableEnbDataTypeDefinition(entry, user);
                // The returned number counts fields changed in this entry, not attributes.
                int updated = updateFields(dataTypeDef, allFields.get(baseDataType));
                updatedCount += updated;
                // Stores only entries with at least one changed field. For example, an entry with
                // fields A and B where only A was selected and had an attribute chosen gives
                // updated = 1 and exactly one store for that entry.
                if (updated > 0) {
                    template.storeEnbDataTypeDefinition(dataTypeDef, user);
                    anyUpdated = true;
                }
            }
        }

        // No popup appears when nothing was updated, for example when every attribute dialog was
        // cancelled. The plural is used only above one: 1 gives "Successfully updated 1 field."
        // and 3 gives "Successfully updated 3 fields."
        if (anyUpdated) {
            clientCallback.displayPopup("Updated", "Successfully updated " + updatedCount + " field" + (updatedCount > 1 ? "s." : "."), PopupType.Success);
        }

        return new PluginResult();
    }

    /**
     * Displays a popup to select detected changes to fields.
     */
    private void getFieldsToUpdateFromUser() throws Exception {
        // input
        TemporaryDataType popupDefs = getPopupDefs();
        // Tells the user that a second popup follows for each ticked field; updateFields opens it
        // per selected field.
        String msg = "Detected differences in the following ELN template fields. Select all fields that should be synchronized to match data designed ELN fields. Note, a popup will be presented " +
                "for each selected field to identify attributes to synchronize.";
        // The table is filled with detectedFieldChanges, one row per differing field with Select
        // preset to false. The rows come back as maps and are read by the same constant keys used
        // to build them.
        List<Map<String, Object>> userSelections = clientCallback.showTableEntryDialog("Select fields to update", msg, popupDefs, detectedFieldChanges);
        // stores selected changes
        if (userSelections == null || userSelections.isEmpty()) {
            return;
        }
        // Created only once a non-empty result arrives. A null or empty result returns above and
        // leaves the field null, which run treats as nothing to do.
        userSelectedFieldsToChange = new HashSet<>();
        for (Map<String, Object> fieldMap : userSelections) {
            // Boolean.TRUE.equals treats a missing or null Select value as not selected, so only
            // explicitly ticked rows count.
            if (!Boolean.TRUE.equals(fieldMap.get(FIELD_SELECT))) { // skip
                continue;
            }
            String wf = (String) fieldMap.get(FIELD_WORKFLOW_NAME);
            String step = (String) fieldMap.get(FIELD_STEP_NAME);
            String dataType = (String) fieldMap.get(FIELD_DATATYPE);
            String field = (String) fieldMap.get(FIELD_NAME);
            // Joins template, entry, data type and field name with DELIMITER in the same order
            // addDetectedChange and updateFields use. For example, ("T", "E", "D", "F") gives
            // "T:--+--:E:--+--:D:--+--:F".
            userSelectedFieldsToChange.add(generateKey(wf, step, dataType, field));
        }
    }

    /**
     * Gets popup definition for the field selection popup.
     */
    private TemporaryDataType getPopupDefs() throws Exception {
        // Builds the columns of the field selection table. The names given to addField are the
        // same constants used as keys in each detectedFieldChanges row, so row values and columns
        // line up.
        FormBuilder formBuilder = new FormBuilder();
        Pair<VeloxBooleanFieldDefinition, FieldDefinitionPosition> selectField = formBuilder.addField(FIELD_SELECT, VeloxBooleanFieldDefinition.class);
        // Select is the one column not set to non-editable. The other columns are read back into
        // the key, so they are shown read-only.
        selectField.getKey().setRequired(true);
        selectField.getKey().setDisplayName("Select?");

        Pair<VeloxStringFieldDefinition, FieldDefinitionPosition> wfField = formBuilder.addField(FIELD_WORKFLOW_NAME, VeloxStringFieldDefinition.class);
        wfField.getKey().setDisplayName("ELN Template Name          ");
        wfField.getKey().setEditable(false);

        Pair<VeloxStringFieldDefinition, FieldDefinitionPosition> stepField = formBuilder.addField(FIELD_STEP_NAME, VeloxStringFieldDefinition.class);
        stepField.getKey().setDisplayName("Entry Name          ");
        stepField.getKey().setEditable(false);

        Pair<VeloxStringFieldDefinition, FieldDefinitionPosition> dataTypeField = formBuilder.addField(FIELD_DATATYPE, VeloxStringFieldDefinition.class);
        dataTypeField.getKey().setDisplayName("Data Type     ");
        dataTypeField.getKey().setEditable(false);

        Pair<VeloxStringFieldDefinition, FieldDefinitionPosition> displayFieldNameField = formBuilder.addField(FIELD_DISPLAY_NAME, VeloxStringFieldDefinition.class);
        displayFieldNameField.getKey().setDisplayName("Display Field Name          ");
        displayFieldNameField.getKey().setEditable(false);

        Pair<VeloxStringFieldDefinition, FieldDefinitionPosition> fieldNameField = formBuilder.addField(FIELD_NAME, VeloxStringFieldDefinition.class);
        fieldNameField.getKey().setDisplayName("Field Name          ");
        fieldNameField.getKey().setEditable(false);
        // Returns a temporary type describing only this popup; it is built anew each time the
        // dialog is shown.
        return formBuilder.getTemporaryDataType();
    }

    // one popup row per field with detected differences
    private List<Map<String, Object>> detectedFieldChanges = new ArrayList<>();
    // key is generateKey(template name, entry name, data type name, field name)
    private Map<String, Collection<Change>> changesByField = new HashMap<>();
    // filled out from user selection
    private Set<String> userSelectedFieldsToChange;

    /**
     * Column names shared by the form definitions and the row maps of both popups. Select,
     * WorkflowName, StepName, DataType, DisplayFieldName and FieldName belong to the field
     * selection table.
     */
    private static final String FIELD_SELECT = "Select";
    private static final String FIELD_WORKFLOW_NAME = "WorkflowName";
    private static final String FIELD_STEP_NAME = "StepName";
    private static final String FIELD_DATATYPE = "DataType";
    private static final String FIELD_DISPLAY_NAME = "DisplayFieldName";
    private static final String FIELD_NAME = "FieldName";
    /**
     * Columns of the per-field attribute popup. The Attribute value read back is the label string
     * produced by the sync methods, which those methods test with contains during the update pass.
     */
    private static final String FIELD_ATTRIBUTE = "Attribute";
    private static final String FIELD_SOURCE_FIELD_VALUE = "SourceValue";
    private static final String FIELD_TEMPLATE_FIELD_VALUE = "TemplateValue";
    /**
     * Placed between key parts by generateKeyFromList, so the parts "A" and "B" give "A:--+--:B".
     */
    private static final String DELIMITER = ":--+--:";

    /**
     * Caches the detected change.
     */
    private void addDetectedChange(VeloxFieldDefinition<?> field, Collection<Change> changes) {
        // Builds one selection table row from the shared current-entry fields. It must therefore
        // be called while wfname, stepName and dataTypeName still describe the entry that owns
        // field.
        HashMap<String, Object> fieldMap = new HashMap<>();
        // Rows start unticked, so the user must select each field explicitly.
        fieldMap.put(FIELD_SELECT, false);
        fieldMap.put(FIELD_WORKFLOW_NAME, wfname);
        fieldMap.put(FIELD_STEP_NAME, stepName);
        fieldMap.put(FIELD_DATATYPE, dataTypeName);
        fieldMap.put(FIELD_NAME, field.getDataFieldName());
        // The display name is shown next to the data field name but is not part of the key.
        fieldMap.put(FIELD_DISPLAY_NAME, field.getDisplayName());
        detectedFieldChanges.add(fieldMap);
        // Stores the Change list under the key the selection row will rebuild, so updateFields can
        // show exactly the differences found in the first pass. A later call with the same key
        // replaces the stored list, while both rows stay in detectedFieldChanges.
        changesByField.put(generateKey(wfname, stepName, dataTypeName, field.getDataFieldName()), changes);
    }

    /**
     * Updates given field definition, asking user for attributes to update.
     *
     * @return how many fields were updated
     */
    private int updateFields(DataTypeDefinition dataTypeDef, Map<String, VeloxFieldDefinition<?>> fieldDefsInDesigner) throws Exception {
        // Counts fields whose definitions were written back; run adds it to its total and stores
        // the entry only when it is above zero.
        int updatedCount = 0;
        // Walks every field of the entry. Membership in userSelectedFieldsToChange is the only
        // filter here; ignore-list and system-field checks are not repeated.
        for (VeloxFieldDefinition<?> field : dataTypeDef.getVeloxFieldDefinitionMap(user).values()) {
            String key = generateKey(wfname, stepName, dataTypeName, field.getDataFieldName());
            // userSelectedFieldsToChange is non-null and non-empty at this point, because run
            // returns before the second pass otherwise.
            if (!userSelectedFieldsToChange.contains(key)) { // skip
                continue;
            }
            // Opens one popup per selected field, listing the changes recorded in the first pass
            // rather than comparing again. Cancelling or ticking nothing yields null or an empty
            // set, and the field is left alone and not counted.
            Set<String> attributesToChange = getAttributesToChangeFromUser(field, changesByField.get(key));
            if (attributesToChange == null || attributesToChange.isEmpty()) { // nothing to do
                continue;
            }
            // Runs the same comparison as detection but with the chosen attribute labels, so only
            // the setters whose label is in the set fire. The returned Change list is not needed
            // here.
            syncField(field, fieldDefsInDesigner.get(field.getDataFieldName()), attributesToChange);
            // Writes the mutated field back into the entry definition; run stores the whole
            // definition afterwards only when this method returns more than zero.
            dataTypeDef.setVeloxFieldDefinition(field, user);
            // A field with three chosen attributes still adds 1 here.
            updatedCount++;
        }
        return updatedCount;
    }

    /**
     * Asks user for field attributes to update on given field
     */
    private Set<String> getAttributesToChangeFromUser(VeloxFieldDefinition<?> field, Collection<Change> changes) throws Exception {
        // input
        List<Map<String, Object>> changeFieldMap = new ArrayList<>(changes.size());
        // Rows are sorted by attribute label, so the popup order does not depend on the order the
        // sync methods produced them. For example, "Default value", "Display name" and "Required"
        // appear in that order.
        List<Change> sortedChanges = changes.stream().sorted(Comparator.comparing(Change::getAttribute)).collect(Collectors.toList());
        for (Change change : sortedChanges) {
            Map<String, Object> fields = new HashMap<>();
            // Each attribute row starts unticked.
            fields.put(FIELD_SELECT, false);
            fields.put(FIELD_ATTRIBUTE, change.getAttribute());
            // Both values are the strings stored in the Change when the difference was detected,
            // with the predefined value first and the template value second.
            fields.put(FIELD_SOURCE_FIELD_VALUE, change.getDesignerValue());
            fields.put(FIELD_TEMPLATE_FIELD_VALUE, change.getWfValue());
            changeFieldMap.add(fields);
        }
        TemporaryDataType popupFields = getPopupDefsForChanges();

        // The message names the data field, the entry and the template from the shared fields, so
        // the user can tell repeated popups for same-named fields apart.
        String msg = "Following is a set of detected changes for field " + field.getDataFieldName() + " in entry "
                + stepName + " under ELN template " + wfname + ". Please select attributes that should be updated to match what is in the data designer.";
        // The title shows the display name with the data field name in brackets, for example
        // "Select attributes to update for: Sample Name [SampleName]".
        List<Map<String, Object>> userEditedOptions = clientCallback.showTableEntryDialog("Select attributes to update for: " + field.getDisplayName() +
                " [" + field.getDataFieldName() + "]", msg, popupFields, changeFieldMap);
        // stores selections
        if (userEditedOptions == null || userEditedOptions.isEmpty()) {
            return null;
        }
        // Returns the ticked Attribute strings as a set. The sync methods match these labels with
        // contains, so they must equal the literal attribute strings there exactly.
        return userEditedOptions.stream().filter(fieldMap -> Boolean.TRUE.equals(fieldMap.get(FIELD_SELECT)))
                .map(fieldMap -> (String) fieldMap.get(FIELD_ATTRIBUTE)).collect(Collectors.toSet());
    }

    /**
     * Builds the attribute popup columns: a required Select box and three read-only text columns.
     * These hold the attribute label, the predefined value and the template's current value, keyed
     * by the constants getAttributesToChangeFromUser puts in each row.
     */
    private TemporaryDataType getPopupDefsForChanges() throws Exception {
        FormBuilder formBuilder = new FormBuilder();
        Pair<VeloxBooleanFieldDefinition, FieldDefinitionPosition> selectField = formBuilder.addField(FIELD_SELECT, VeloxBooleanFieldDefinition.class);
        selectField.getKey().setDisplayName("Select?");
        selectField.getKey().setRequired(true);

        Pair<VeloxStringFieldDefinition, FieldDefinitionPosition> attributeField = formBuilder.addField(FIELD_ATTRIBUTE, VeloxStringFieldDefinition.class);
        attributeField.getKey().setDisplayName("Field Attribute     ");
        attributeField.getKey().setEditable(false);

        Pair<VeloxStringFieldDefinition, FieldDefinitionPosition> sourceField = formBuilder.addField(FIELD_SOURCE_FIELD_VALUE, VeloxStringFieldDefinition.class);
        sourceField.getKey().setDisplayName("Data Designed Setting");
        sourceField.getKey().setEditable(false);

        Pair<VeloxStringFieldDefinition, FieldDefinitionPosition> templateField = formBuilder.addField(FIELD_TEMPLATE_FIELD_VALUE, VeloxStringFieldDefinition.class);
        templateField.getKey().setDisplayName("Current Setting in Template");
        templateField.getKey().setEditable(false);

        return formBuilder.getTemporaryDataType();
    }

    /**
     * Syncs all fields on the given data type definition with given field definitions.
     *
     * @param dataTypeDef         data type definition from ELN template
     * @param fieldDefsInDesigner field definitions from designer
     * @throws Exception if there's an issue syncing any fields.
     */
    private void syncFields(DataTypeDefinition dataTypeDef, Map<String, VeloxFieldDefinition<?>> fieldDefsInDesigner) throws Exception {
        // Detection-only loop. Each field must pass three filters before it is compared, and any
        // one of them alone is enough to skip it.
        for (VeloxFieldDefinition<?> field : dataTypeDef.getVeloxFieldDefinitionMap(user).values()) {
            // Listed names are skipped before any comparison, so they never produce a row.
            if (FIELDS_TO_IGNORE.contains(field.getDataFieldName())) {
                continue;
            }
            // System fields are skipped even when a predefined field with the same name exists.
            if (field.isSystemField()) {
                continue;
            }
            // Skips fields with no predefined counterpart of the same data field name. This guard
            // keeps syncField from receiving a null source in this pass.
            if (!fieldDefsInDesigner.containsKey(field.getDataFieldName())) {
                continue;
            }

            // Passing null puts syncField in detect-only mode. Every setter is guarded by contains
            // on an empty set, so nothing on field changes.
            Collection<Change> changes = syncField(field, fieldDefsInDesigner.get(field.getDataFieldName()), null);
            // null means the types differ or the type is unsupported; an empty list means every
            // compared attribute matches. In both cases no row is added.
            if (changes == null || changes.isEmpty()) {
                continue;
            }
            addDetectedChange(field, changes);
        }
    }

    /**
     * Compares given field definition with the field definition from data designer and updates the attributes listed in
     * attributesToUpdate.
     *
     * @param field             ELN field definition
     * @param sourceFieldDef    field definition in data designer
     * @param attributesToUpdate attributes to synchronize, or null to only detect differences
     * @return detected attribute differences, or null if field types differ or are not supported
     * @throws Exception if there's an error with ELN
     */
    private Collection<Change> syncField(VeloxFieldDefinition<?> field, VeloxFieldDefinition<?> sourceFieldDef, Set<String> attributesToUpdate) throws Exception {
        // can't merge different types
        if (!field.getDataFieldType().equals(sourceFieldDef.getDataFieldType())) {
            // Differing data field types return before any comparison or setter runs, so such a
            // field is neither reported nor modified.
            return null;
        }
        // Generic attributes are compared for every supported type first. The list returned is a
        // new ArrayList, so the type-specific changes can be appended to it.
        Collection<Change> changes = syncGenericAttributes(field, sourceFieldDef, attributesToUpdate);
        // Each case casts both definitions to the class that matches the shared field type and
        // appends that method's changes. Both definitions have the same type because of the check
        // above.
        switch (field.getDataFieldType()) {
            case BOOLEAN:
                changes.addAll(syncBooleanField((VeloxBooleanFieldDefinition) field, (VeloxBooleanFieldDefinition) sourceFieldDef, attributesToUpdate));
                break;
            case DATE:
                changes.addAll(syncDateField((VeloxDateFieldDefinition) field, (VeloxDateFieldDefinition) sourceFieldDef, attributesToUpdate));
                break;
            case DATE_RANGE:
                changes.addAll(syncDateRangeField((VeloxDateRangeFieldDefinition) field, (VeloxDateRangeFieldDefinition) sourceFieldDef, attributesToUpdate));
                break;
            case DOUBLE:
                changes.addAll(syncDoubleField((VeloxDoubleFieldDefinition) field, (VeloxDoubleFieldDefinition) sourceFieldDef, attributesToUpdate));
                break;
            case INTEGER:
                changes.addAll(syncIntegerField((VeloxIntegerFieldDefinition) field, (VeloxIntegerFieldDefinition) sourceFieldDef, attributesToUpdate));
                break;
            case LONG:
                changes.addAll(syncLongField((VeloxLongFieldDefinition) field, (VeloxLongFieldDefinition) sourceFieldDef, attributesToUpdate));
                break;
            case SHORT:
                changes.addAll(syncShortField((VeloxShortFieldDefinition) field, (VeloxShortFieldDefinition) sourceFieldDef, attributesToUpdate));
                break;
            case PICKLIST:
                changes.addAll(syncPickListField((VeloxPickListFieldDefinition) field, (VeloxPickListFieldDefinition) sourceFieldDef, attributesToUpdate));
                break;
            case SELECTION:
                changes.addAll(syncSelectionField((VeloxSelectionFieldDefinition) field, (VeloxSelectionFieldDefinition) sourceFieldDef, attributesToUpdate));
                break;
            case STRING:
                changes.addAll(syncStringField((VeloxStringFieldDefinition) field, (VeloxStringFieldDefinition) sourceFieldDef, attributesToUpdate));
                break;
            default:
                // Unsupported types show an info popup and return null. In the detection pass this
                // happens once per such field per entry, and syncFields adds no row for it.
                displayInfo("Skipping field " + field.getDisplayName() + " [" + field.getDataFieldName() + "] because field type " + field.getDataFieldType() + " is not supported.");
                return null;
        }
        // Holds the generic changes followed by the type-specific ones, in check order; the popup
        // later sorts them by label.
        return changes;
    }

    /**
     * Syncs string field between an ELN template and data design.
     *
     * @param field             field definition in ELN template
     * @param sourceFieldDef    field definition in data design
     * @param attributesToUpdate set of attributes to synchronize
     * @return detected attribute differences
     */
    private Collection<Change> syncStringField(VeloxStringFieldDefinition field, VeloxStringFieldDefinition sourceFieldDef, Set<String> attributesToUpdate) {
        // Each block below follows one pattern. It compares one attribute with
        // isNullableObjectsDifferent, records a Change with the label, the predefined value and
        // the template value as strings, and copies the predefined value only if the label was
        // chosen.
        List<Change> changes = new ArrayList<>();
        // A null set becomes an empty set, so in detection mode every contains is false and no
        // setter runs. Otherwise this is the caller's set itself, which is only read here.
        Set<String> attributesToUpdateCopy = attributesToUpdate == null ? new HashSet<>() : attributesToUpdate;

        // Values are compared with equals. A template default of "" against a predefined null
        // counts as a difference and is displayed as "<null>" for the predefined value and
        // "<blank>" for the template.
        if (isNullableObjectsDifferent(field.getDefaultValue(), sourceFieldDef.getDefaultValue())) {
            String attribute = "Default value";
            changes.add(new Change(attribute, getStringFromObj(sourceFieldDef.getDefaultValue()), getStringFromObj(field.getDefaultValue())));
            if (attributesToUpdateCopy.contains(attribute)) {
                field.setDefaultValue(sourceFieldDef.getDefaultValue());
            }
        }
        if (isNullableObjectsDifferent(field.getFieldValidator(), sourceFieldDef.getFieldValidator())) {
            String attribute = "Field validator";
            changes.add(new Change(attribute, getStringFromObj(sourceFieldDef.getFieldValidator()), getStringFromObj(field.getFieldValidator())));
            if (attributesToUpdateCopy.contains(attribute)) {
                field.setFieldValidator(sourceFieldDef.getFieldValidator());
            }
        }
        // Boolean attributes go through the same nullable comparison after autoboxing: true
        // against false differs and equal flags match.
        if (isNullableObjectsDifferent(field.isIndexedForSearch(), sourceFieldDef.isIndexedForSearch())) {
            String attribute = "Index for search";
            changes.add(new Change(attribute, getStringFromObj(sourceFieldDef.isIndexedForSearch()), getStringFromObj(field.isIndexedForSearch())));
            if (attributesToUpdateCopy.contains(attribute)) {
                field.setIndexForSearch(sourceFieldDef.isIndexedForSearch());
            }
        }
        if (isNullableObjectsDifferent(field.isLinkOut(), sourceFieldDef.isLinkOut())) {
            String attribute = "Is link out";
            changes.add(new Change(attribute, getStringFromObj(sourceFieldDef.isLinkOut()), getStringFromObj(field.isLinkOut())));
            if (attributesToUpdateCopy.contains(attribute)) {
                field.setLinkOut(sourceFieldDef.isLinkOut());
            }
        }
        if (isNullableObjectsDifferent(field.getLinkOutUrl(), sourceFieldDef.getLinkOutUrl())) {
            String attribute = "Link out URL";
            changes.add(new Change(attribute, getStringFromObj(sourceFieldDef.getLinkOutUrl()), getStringFromObj(field.getLinkOutUrl())));
            if (attributesToUpdateCopy.contains(attribute)) {
                field.setLinkOutUrl(sourceFieldDef.getLinkOutUrl());
            }
        }
        if (isNullableObjectsDifferent(field.isAutoSize(), sourceFieldDef.isAutoSize())) {
            String attribute = "Is auto size";
            changes.add(new Change(attribute, getStringFromObj(sourceFieldDef.isAutoSize()), getStringFromObj(field.isAutoSize())));
            if (attributesToUpdateCopy.contains(attribute)) {
                field.setAutoSize(sourceFieldDef.isAutoSize());
            }
        }
        if (isNullableObjectsDifferent(field.isUniqueValue(), sourceFieldDef.isUniqueValue())) {
            String attribute = "Is unique";
            changes.add(new Change(attribute, getStringFromObj(sourceFieldDef.isUniqueValue()), getStringFromObj(field.isUniqueValue())));
            if (attributesToUpdateCopy.contains(attribute)) {
                field.setUniqueValue(sourceFieldDef.isUniqueValue());
            }
        }

        if (isNullableObjectsDifferent(field.isHtmlEditor(), sourceFieldDef.isHtmlEditor())) {
            String attribute = "Is HTML editor";
            changes.add(new Change(attribute, getStringFromObj(sourceFieldDef.isHtmlEditor()), getStringFromObj(field.isHtmlEditor())));
            if (attributesToUpdateCopy.contains(attribute)) {
                field.setHtmlEditor(sourceFieldDef.isHtmlEditor());
            }
        }

        // A predefined maximum of 255 against a template maximum of 100 records Change("Max char
        // length", "255", "100"). If the label is selected, the template field is set to 255.
        if (isNullableObjectsDifferent(field.getMaxLength(), sourceFieldDef.getMaxLength())) {
            String attribute = "Max char length";
            changes.add(new Change(attribute, getStringFromObj(sourceFieldDef.getMaxLength()), getStringFromObj(field.getMaxLength())));
            if (attributesToUpdateCopy.contains(attribute)) {
                field.setMaxLength(sourceFieldDef.getMaxLength());
            }
        }

        if (isNullableObjectsDifferent(field.getNumLines(), sourceFieldDef.getNumLines())) {
            String attribute = "Number of lines";
            changes.add(new Change(attribute, getStringFromObj(sourceFieldDef.getNumLines()), getStringFromObj(field.getNumLines())));
            if (attributesToUpdateCopy.contains(attribute)) {
                field.setNumLines(sourceFieldDef.getNumLines());
            }
        }

        // String format is compared with equals on whatever object the getter returns, and
        // displayed through its toString.
        if (isNullableObjectsDifferent(field.getStringFormat(), sourceFieldDef.getStringFormat())) {
            String attribute = "String format";
            changes.add(new Change(attribute, getStringFromObj(sourceFieldDef.getStringFormat()), getStringFromObj(field.getStringFormat())));
            if (attributesToUpdateCopy.contains(attribute)) {
                field.setStringFormat(sourceFieldDef.getStringFormat());
            }
        }
        // Lists every difference found, whether or not it was also applied.
        return changes;
    }

    /**
     * Syncs selection field between an ELN template and data design.
     *
     * @param field             field definition in ELN template
     * @param sourceFieldDef    field definition in data design
     * @param attributesToUpdate set of attributes to synchronize
     * @return detected attribute differences
     */
    private Collection<Change> syncSelectionField(VeloxSelectionFieldDefinition field, VeloxSelectionFieldDefinition sourceFieldDef, Set<String> attributesToUpdate) {
        // Checks more attributes than any other type-specific method here, including pick list,
        // list mode, group for users, plugin and report. The same label-as-key rule applies.
        List<Change> changes = new ArrayList<>();
        Set<String> attributesToUpdateCopy = attributesToUpdate == null ? new HashSet<>() : attributesToUpdate;

        if (isNullableObjectsDifferent(field.getDefaultValue(), sourceFieldDef.getDefaultValue())) {
            String attribute = "Default value";
            changes.add(new Change(attribute, getStringFromObj(sourceFieldDef.getDefaultValue()), getStringFromObj(field.getDefaultValue())));
            if (attributesToUpdateCopy.contains(attribute)) {
                field.setDefaultValue(sourceFieldDef.getDefaultValue());
            }
        }
        if (isNullableObjectsDifferent(field.getFieldValidator(), sourceFieldDef.getFieldValidator())) {
            String attribute = "Field validator";
            changes.add(new Change(attribute, getStringFromObj(sourceFieldDef.getFieldValidator()), getStringFromObj(field.getFieldValidator())));
            if (attributesToUpdateCopy.contains(attribute)) {
                field.setFieldValidator(sourceFieldDef.getFieldValidator());
            }
        }
        // "Direct edit" is compared here and in the pick list method only.
        if (isNullableObjectsDifferent(field.isDirectEdit(), sourceFieldDef.isDirectEdit())) {
            String attribute = "Direct edit";
            changes.add(new Change(attribute, getStringFromObj(sourceFieldDef.isDirectEdit()), getStringFromObj(field.isDirectEdit())));
            if (attributesToUpdateCopy.contains(attribute)) {
                field.setDirectEdit(sourceFieldDef.isDirectEdit());
            }
        }
        if (isNullableObjectsDifferent(field.isIndexedForSearch(), sourceFieldDef.isIndexedForSearch())) {
            String attribute = "Index for search";
            changes.add(new Change(attribute, getStringFromObj(sourceFieldDef.isIndexedForSearch()), getStringFromObj(field.isIndexedForSearch())));
            if (attributesToUpdateCopy.contains(attribute)) {
                field.setIndexForSearch(sourceFieldDef.isIndexedForSearch());
            }
        }
        if (isNullableObjectsDifferent(field.isLinkOut(), sourceFieldDef.isLinkOut())) {
            String attribute = "Is link out";
            changes.add(new Change(attribute, getStringFromObj(sourceFieldDef.isLinkOut()), getStringFromObj(field.isLinkOut())));
            if (attributesToUpdateCopy.contains(attribute)) {
                field.setLinkOut(sourceFieldDef.isLinkOut());
            }
        }
        if (isNullableObjectsDifferent(field.getLinkOutUrl(), sourceFieldDef.getLinkOutUrl())) {
            String attribute = "Link out URL";
            changes.add(new Change(attribute, getStringFromObj(sourceFieldDef.getLinkOutUrl()), getStringFromObj(field.getLinkOutUrl())));
            if (attributesToUpdateCopy.contains(attribute)) {
                field.setLinkOutUrl(sourceFieldDef.getLinkOutUrl());
            }
        }
        if (isNullableObjectsDifferent(field.isAutoSort(), sourceFieldDef.isAutoSort())) {
            String attribute = "Auto sort";
            changes.add(new Change(attribute, getStringFromObj(sourceFieldDef.isAutoSort()), getStringFromObj(field.isAutoSort())));
            if (attributesToUpdateCopy.contains(attribute)) {
                field.setAutoSort(sourceFieldDef.isAutoSort());
            }
        }
        if (isNullableObjectsDifferent(field.isMultiSelect(), sourceFieldDef.isMultiSelect())) {
            String attribute = "Is multi select";
            changes.add(new Change(attribute, getStringFromObj(sourceFieldDef.isMultiSelect()), getStringFromObj(field.isMultiSelect())));
            if (attributesToUpdateCopy.contains(attribute)) {
                field.setMultiSelect(sourceFieldDef.isMultiSelect());
            }
        }
        if (isNullableObjectsDifferent(field.isAutoSize(), sourceFieldDef.isAutoSize())) {
            String attribute = "Is auto size";
            changes.add(new Change(attribute, getStringFromObj(sourceFieldDef.isAutoSize()), getStringFromObj(field.isAutoSize())));
            if (attributesToUpdateCopy.contains(attribute)) {
                field.setAutoSize(sourceFieldDef.isAutoSize());
            }
        }
        // The group setting is compared and copied as a whole object; its contents are shown
        // through toString in the popup.
        if (isNullableObjectsDifferent(field.getGroupForUsers(), sourceFieldDef.getGroupForUsers())) {
            String attribute = "Group for users";
            changes.add(new Change(attribute, getStringFromObj(sourceFieldDef.getGroupForUsers()), getStringFromObj(field.getGroupForUsers())));
            if (attributesToUpdateCopy.contains(attribute)) {
                field.setGroupForUsers(sourceFieldDef.getGroupForUsers());
            }
        }
        if (isNullableObjectsDifferent(field.getListMode(), sourceFieldDef.getListMode())) {
            String attribute = "List mode";
            changes.add(new Change(attribute, getStringFromObj(sourceFieldDef.getListMode()), getStringFromObj(field.getListMode())));
            if (attributesToUpdateCopy.contains(attribute)) {
                field.setListMode(sourceFieldDef.getListMode());
            }
        }
        // For selection fields, the pick list is copied with setPickList, while the pick list
        // method uses setPickListName. Both receive the predefined getPickListName value.
        if (isNullableObjectsDifferent(field.getPickListName(), sourceFieldDef.getPickListName())) {
            String attribute = "Pick list name";
            changes.add(new Change(attribute, getStringFromObj(sourceFieldDef.getPickListName()), getStringFromObj(field.getPickListName())));
            if (attributesToUpdateCopy.contains(attribute)) {
                field.setPickList(sourceFieldDef.getPickListName());
            }
        }
        if (isNullableObjectsDifferent(field.getPlugin(), sourceFieldDef.getPlugin())) {
            String attribute = "Plugin name";
            changes.add(new Change(attribute, getStringFromObj(sourceFieldDef.getPlugin()), getStringFromObj(field.getPlugin())));
            if (attributesToUpdateCopy.contains(attribute)) {
                field.setPlugin(sourceFieldDef.getPlugin());
            }
        }
        if (isNullableObjectsDifferent(field.isUniqueValue(), sourceFieldDef.isUniqueValue())) {
            String attribute = "Is unique";
            changes.add(new Change(attribute, getStringFromObj(sourceFieldDef.isUniqueValue()), getStringFromObj(field.isUniqueValue())));
            if (attributesToUpdateCopy.contains(attribute)) {
                field.setUniqueValue(sourceFieldDef.isUniqueValue());
            }
        }
        // The report setting is compared with equals and, like every other attribute here, is
        // copied only when "Report name" was ticked.
        if (isNullableObjectsDifferent(field.getReport(), sourceFieldDef.getReport())) {
            String attribute = "Report name";
            changes.add(new Change(attribute, getStringFromObj(sourceFieldDef.getReport()), getStringFromObj(field.getReport())));
            if (attributesToUpdateCopy.contains(attribute)) {
                field.setReport(sourceFieldDef.getReport());
            }
        }
        // A multi-select selection field with several differing attributes gets one Change per
        // attribute, all shown together in the single popup for that field.
        return changes;
    }

    /**
     * Syncs picklist field between an ELN template and data design.
     *
     * @param field field definition in ELN template
     * @param sourceFieldDef field definition in data design
     * @param attributesToUpdate set of attributes to synchronize
     * @return detected attribute differences
     */
    private Collection<Change> syncPickListField(VeloxPickListFieldDefinition field, VeloxPickListFieldDefinition sourceFieldDef, Set<String> attributesToUpdate) {
        // Same pattern with a smaller attribute set. The "Pick list name" label matches the one in
        // the selection method, so one label means the matching attribute of whichever type the
        // field has.
        List<Change> changes = new ArrayList<>();
        Set<String> attributesToUpdateCopy = attributesToUpdate == null ? new HashSet<>() : attributesToUpdate;

        // A default value chosen in the designer is copied as the same object; no conversion
        // happens between the two definitions.
        if (isNullableObjectsDifferent(field.getDefaultValue(), sourceFieldDef.getDefaultValue())) {
            String attribute = "Default value";
            changes.add(new Change(attribute, getStringFromObj(sourceFieldDef.getDefaultValue()), getStringFromObj(field.getDefaultValue())));
            if (attributesToUpdateCopy.contains(attribute)) {
                field.setDefaultValue(sourceFieldDef.getDefaultValue());
            }
        }
        if (isNullableObjectsDifferent(field.getFieldValidator(), sourceFieldDef.getFieldValidator())) {
            String attribute = "Field validator";
            changes.add(new Change(attribute, getStringFromObj(sourceFieldDef.getFieldValidator()), getStringFromObj(field.getFieldValidator())));
            if (attributesToUpdateCopy.contains(attribute)) {
                field.setFieldValidator(sourceFieldDef.getFieldValidator());
            }
        }
        if (isNullableObjectsDifferent(field.isDirectEdit(), sourceFieldDef.isDirectEdit())) {
            String attribute = "Direct edit";
            changes.add(new Change(attribute, getStringFromObj(sourceFieldDef.isDirectEdit()), getStringFromObj(field.isDirectEdit())));
            if (attributesToUpdateCopy.contains(attribute)) {
                field.setDirectEdit(sourceFieldDef.isDirectEdit());
            }
        }

        if (isNullableObjectsDifferent(field.isIndexedForSearch(), sourceFieldDef.isIndexedForSearch())) {
            String attribute = "Index for search";
            changes.add(new Change(attribute, getStringFromObj(sourceFieldDef.isIndexedForSearch()), getStringFromObj(field.isIndexedForSearch())));
            if (attributesToUpdateCopy.contains(attribute)) {
                field.setIndexForSearch(sourceFieldDef.isIndexedForSearch());
            }
        }
        if (isNullableObjectsDifferent(field.isLinkOut(), sourceFieldDef.isLinkOut())) {
            String attribute = "Is link out";
            changes.add(new Change(attribute, getStringFromObj(sourceFieldDef.isLinkOut()), getStringFromObj(field.isLinkOut())));
            if (attributesToUpdateCopy.contains(attribute)) {
                field.setLinkOut(sourceFieldDef.isLinkOut());
            }
        }
        if (isNullableObjectsDifferent(field.getLinkOutUrl(), sourceFieldDef.getLinkOutUrl())) {
            String attribute = "Link out URL";
            changes.add(new Change(attribute, getStringFromObj(sourceFieldDef.getLinkOutUrl()), getStringFromObj(field.getLinkOutUrl())));
            if (attributesToUpdateCopy.contains(attribute)) {
                field.setLinkOutUrl(sourceFieldDef.getLinkOutUrl());
            }
        }
        if (isNullableObjectsDifferent(field.getPickListName(), sourceFieldDef.getPickListName())) {
            String attribute = "Pick list name";
            changes.add(new Change(attribute, getStringFromObj(sourceFieldDef.getPickListName()), getStringFromObj(field.getPickListName())));
            if (attributesToUpdateCopy.contains(attribute)) {
                field.setPickListName(sourceFieldDef.getPickListName());
            }
        }
        // Returns only the differences found; empty when all seven compared attributes match.
        return changes;
    }

    /**
     * Syncs short field definitions between an ELN template and data design.
     *
     * @param field field definition in ELN template
     * @param sourceFieldDef field definition in data design
     * @param attributesToUpdate set of attributes to synchronize
     * @return detected attribute differences
     */
    private Collection<Change> syncShortField(VeloxShortFieldDefinition field, VeloxShortFieldDefinition sourceFieldDef, Set<String> attributesToUpdate) {
        // The short, long and integer methods check the same four attributes with identical
        // labels. They differ only in the definition class and therefore in the boxed value type
        // compared.
        List<Change> changes = new ArrayList<>();
        Set<String> attributesToUpdateCopy = attributesToUpdate == null ? new HashSet<>() : attributesToUpdate;

        if (isNullableObjectsDifferent(field.getDefaultValue(), sourceFieldDef.getDefaultValue())) {
            String attribute = "Default value";
            changes.add(new Change(attribute, getStringFromObj(sourceFieldDef.getDefaultValue()), getStringFromObj(field.getDefaultValue())));
            if (attributesToUpdateCopy.contains(attribute)) {
                field.setDefaultValue(sourceFieldDef.getDefaultValue());
            }
        }
        // Limits compare as boxed numbers. A template maximum of 10 against a predefined maximum
        // of 20 records Change("Max value", "20", "10").
        if (isNullableObjectsDifferent(field.getMaxValue(), sourceFieldDef.getMaxValue())) {
            String attribute = "Max value";
            changes.add(new Change(attribute, getStringFromObj(sourceFieldDef.getMaxValue()), getStringFromObj(field.getMaxValue())));
            if (attributesToUpdateCopy.contains(attribute)) {
                field.setMaxValue(sourceFieldDef.getMaxValue());
            }
        }
        if (isNullableObjectsDifferent(field.getMinValue(), sourceFieldDef.getMinValue())) {
            String attribute = "Min value";
            changes.add(new Change(attribute, getStringFromObj(sourceFieldDef.getMinValue()), getStringFromObj(field.getMinValue())));
            if (attributesToUpdateCopy.contains(attribute)) {
                field.setMinValue(sourceFieldDef.getMinValue());
            }
        }
        // Uniqueness is compared as an object after boxing and shown as "true" or "false".
        if (isNullableObjectsDifferent(field.isUniqueValue(), sourceFieldDef.isUniqueValue())) {
            String attribute = "Is unique";
            changes.add(new Change(attribute, getStringFromObj(sourceFieldDef.isUniqueValue()), getStringFromObj(field.isUniqueValue())));
            if (attributesToUpdateCopy.contains(attribute)) {
                field.setUniqueValue(sourceFieldDef.isUniqueValue());
            }
        }
        return changes;
    }

    /**
     * Syncs long field definition between and ELN template and data design.
     *
     * @param field field definition in ELN template
     * @param sourceFieldDef field definition in data design
     * @param attributesToUpdate set of attributes to synchronize
     * @return detected attribute differences
     */
    private Collection<Change> syncLongField(VeloxLongFieldDefinition field, VeloxLongFieldDefinition sourceFieldDef, Set<String> attributesToUpdate) {
        // Same four checks as the short and integer methods, applied to long definitions.
        List<Change> changes = new ArrayList<>();
        Set<String> attributesToUpdateCopy = attributesToUpdate == null ? new HashSet<>() : attributesToUpdate;

        if (isNullableObjectsDifferent(field.getDefaultValue(), sourceFieldDef.getDefaultValue())) {
            String attribute = "Default value";
            changes.add(new Change(attribute, getStringFromObj(sourceFieldDef.getDefaultValue()), getStringFromObj(field.getDefaultValue())));
            if (attributesToUpdateCopy.contains(attribute)) {
                field.setDefaultValue(sourceFieldDef.getDefaultValue());
            }
        }
        if (isNullableObjectsDifferent(field.getMaxValue(), sourceFieldDef.getMaxValue())) {
            String attribute = "Max value";
            changes.add(new Change(attribute, getStringFromObj(sourceFieldDef.getMaxValue()), getStringFromObj(field.getMaxValue())));
            if (attributesToUpdateCopy.contains(attribute)) {
                field.setMaxValue(sourceFieldDef.getMaxValue());
            }
        }
        if (isNullableObjectsDifferent(field.getMinValue(), sourceFieldDef.getMinValue())) {
            String attribute = "Min value";
            changes.add(new Change(attribute, getStringFromObj(sourceFieldDef.getMinValue()), getStringFromObj(field.getMinValue())));
            if (attributesToUpdateCopy.contains(attribute)) {
                field.setMinValue(sourceFieldDef.getMinValue());
            }
        }
        if (isNullableObjectsDifferent(field.isUniqueValue(), sourceFieldDef.isUniqueValue())) {
            String attribute = "Is unique";
            changes.add(new Change(attribute, getStringFromObj(sourceFieldDef.isUniqueValue()), getStringFromObj(field.isUniqueValue())));
            if (attributesToUpdateCopy.contains(attribute)) {
                field.setUniqueValue(sourceFieldDef.isUniqueValue());
            }
        }
        return changes;
    }

    /**
     * Syncs integer fields between an ELN template and data design.
     *
     * @param field field definition in ELN template
     * @param sourceFieldDef field definition in data design
     * @param attributesToUpdate set of attributes to synchronize
     * @return detected attribute differences
     */
    private Collection<Change> syncIntegerField(VeloxIntegerFieldDefinition field, VeloxIntegerFieldDefinition sourceFieldDef, Set<String> attributesToUpdate) {
        // Same four checks as the short and long methods, applied to integer definitions.
        List<Change> changes = new ArrayList<>();
        Set<String> attributesToUpdateCopy = attributesToUpdate == null ? new HashSet<>() : attributesToUpdate;

        if (isNullableObjectsDifferent(field.getDefaultValue(), sourceFieldDef.getDefaultValue())) {
            String attribute = "Default value";
            changes.add(new Change(attribute, getStringFromObj(sourceFieldDef.getDefaultValue()), getStringFromObj(field.getDefaultValue())));
            if (attributesToUpdateCopy.contains(attribute)) {
                field.setDefaultValue(sourceFieldDef.getDefaultValue());
            }
        }
        if (isNullableObjectsDifferent(field.getMaxValue(), sourceFieldDef.getMaxValue())) {
            String attribute = "Max value";
            changes.add(new Change(attribute, getStringFromObj(sourceFieldDef.getMaxValue()), getStringFromObj(field.getMaxValue())));
            if (attributesToUpdateCopy.contains(attribute)) {
                field.setMaxValue(sourceFieldDef.getMaxValue());
            }
        }
        if (isNullableObjectsDifferent(field.getMinValue(), sourceFieldDef.getMinValue())) {
            String attribute = "Min value";
            changes.add(new Change(attribute, getStringFromObj(sourceFieldDef.getMinValue()), getStringFromObj(field.getMinValue())));
            if (attributesToUpdateCopy.contains(attribute)) {
                field.setMinValue(sourceFieldDef.getMinValue());
            }
        }
        if (isNullableObjectsDifferent(field.isUniqueValue(), sourceFieldDef.isUniqueValue())) {
            String attribute = "Is unique";
            changes.add(new Change(attribute, getStringFromObj(sourceFieldDef.isUniqueValue()), getStringFromObj(field.isUniqueValue())));
            if (attributesToUpdateCopy.contains(attribute)) {
                field.setUniqueValue(sourceFieldDef.isUniqueValue());
            }
        }
        return changes;
    }

    /**
     * Sync double field definition between an ELN template and data design.
     *
     * @param field field definition in ELN template
     * @param sourceFieldDef field definition in data design
     * @param attributesToUpdate set of attributes to synchronize
     * @return detected attribute differences
     */
    private Collection<Change> syncDoubleField(VeloxDoubleFieldDefinition field, VeloxDoubleFieldDefinition sourceFieldDef, Set<String> attributesToUpdate) {
        // Adds double format and precision to the default and limit checks, and has no "Is unique"
        // check.
        List<Change> changes = new ArrayList<>();
        Set<String> attributesToUpdateCopy = attributesToUpdate == null ? new HashSet<>() : attributesToUpdate;

        if (isNullableObjectsDifferent(field.getDefaultValue(), sourceFieldDef.getDefaultValue())) {
            String attribute = "Default value";
            changes.add(new Change(attribute, getStringFromObj(sourceFieldDef.getDefaultValue()), getStringFromObj(field.getDefaultValue())));
            if (attributesToUpdateCopy.contains(attribute)) {
                field.setDefaultValue(sourceFieldDef.getDefaultValue());
            }
        }
        if (isNullableObjectsDifferent(field.getDoubleFormat(), sourceFieldDef.getDoubleFormat())) {
            String attribute = "Double format";
            changes.add(new Change(attribute, getStringFromObj(sourceFieldDef.getDoubleFormat()), getStringFromObj(field.getDoubleFormat())));
            if (attributesToUpdateCopy.contains(attribute)) {
                field.setDoubleFormat(sourceFieldDef.getDoubleFormat());
            }
        }
        // A template maximum of 1.5 against a predefined 2.0 records Change("Max value", "2.0",
        // "1.5"), using Double's toString text.
        if (isNullableObjectsDifferent(field.getMaxValue(), sourceFieldDef.getMaxValue())) {
            String attribute = "Max value";
            changes.add(new Change(attribute, getStringFromObj(sourceFieldDef.getMaxValue()), getStringFromObj(field.getMaxValue())));
            if (attributesToUpdateCopy.contains(attribute)) {
                field.setMaxValue(sourceFieldDef.getMaxValue());
            }
        }
        if (isNullableObjectsDifferent(field.getMinValue(), sourceFieldDef.getMinValue())) {
            String attribute = "Min value";
            changes.add(new Change(attribute, getStringFromObj(sourceFieldDef.getMinValue()), getStringFromObj(field.getMinValue())));
            if (attributesToUpdateCopy.contains(attribute)) {
                field.setMinValue(sourceFieldDef.getMinValue());
            }
        }
        // Precision is compared as an object and copied only when "Precision" was selected.
        if (isNullableObjectsDifferent(field.getPrecision(), sourceFieldDef.getPrecision())) {
            String attribute = "Precision";
            changes.add(new Change(attribute, getStringFromObj(sourceFieldDef.getPrecision()), getStringFromObj(field.getPrecision())));
            if (attributesToUpdateCopy.contains(attribute)) {
                field.setPrecision(sourceFieldDef.getPrecision());
            }
        }
        return changes;
    }

    /**
     * Syncs date range field definitions from ELN template and data design.
     *
     * @param field field definition in ELN template
     * @param sourceFieldDef field definition in data design
     * @param attributesToUpdate set of attributes to synchronize
     * @return detected attribute differences
     */
    private Collection<Change> syncDateRangeField(VeloxDateRangeFieldDefinition field, VeloxDateRangeFieldDefinition sourceFieldDef, Set<String> attributesToUpdate) {
        // Date range and date fields both compare only the default value and the date/time format,
        // with the same labels.
        List<Change> changes = new ArrayList<>();
        Set<String> attributesToUpdateCopy = attributesToUpdate == null ? new HashSet<>() : attributesToUpdate;

        if (isNullableObjectsDifferent(field.getDefaultValue(), sourceFieldDef.getDefaultValue())) {
            String attribute = "Default value";
            changes.add(new Change(attribute, getStringFromObj(sourceFieldDef.getDefaultValue()), getStringFromObj(field.getDefaultValue())));
            if (attributesToUpdateCopy.contains(attribute)) {
                field.setDefaultValue(sourceFieldDef.getDefaultValue());
            }
        }
        // The format is compared with equals, so two format strings differing only in case count
        // as different.
        if (isNullableObjectsDifferent(field.getDateTimeFormat(), sourceFieldDef.getDateTimeFormat())) {
            String attribute = "Date/Time format";
            changes.add(new Change(attribute, getStringFromObj(sourceFieldDef.getDateTimeFormat()), getStringFromObj(field.getDateTimeFormat())));
            if (attributesToUpdateCopy.contains(attribute)) {
                field.setDateTimeFormat(sourceFieldDef.getDateTimeFormat());
            }
        }
        return changes;
    }

    /**
     * Syncs date field attributes from ELN template and data design.
     *
     * @param field field from ELN template
     * @param sourceFieldDef field from data design
     * @param attributesToUpdate set of attributes to synchronize
     * @return detected attribute differences
     */
    private Collection<Change> syncDateField(VeloxDateFieldDefinition field, VeloxDateFieldDefinition sourceFieldDef, Set<String> attributesToUpdate) {
        // Same two checks as the date range method, applied to date definitions.
        List<Change> changes = new ArrayList<>();
        Set<String> attributesToUpdateCopy = attributesToUpdate == null ? new HashSet<>() : attributesToUpdate;

        if (isNullableObjectsDifferent(field.getDefaultValue(), sourceFieldDef.getDefaultValue())) {
            String attribute = "Default value";
            changes.add(new Change(attribute, getStringFromObj(sourceFieldDef.getDefaultValue()), getStringFromObj(field.getDefaultValue())));
            if (attributesToUpdateCopy.contains(attribute)) {
                field.setDefaultValue(sourceFieldDef.getDefaultValue());
            }
        }
        if (isNullableObjectsDifferent(field.getDateTimeFormat(), sourceFieldDef.getDateTimeFormat())) {
            String attribute = "Date/Time format";
            changes.add(new Change(attribute, getStringFromObj(sourceFieldDef.getDateTimeFormat()), getStringFromObj(field.getDateTimeFormat())));
            if (attributesToUpdateCopy.contains(attribute)) {
                field.setDateTimeFormat(sourceFieldDef.getDateTimeFormat());
            }
        }
        return changes;
    }

    /**
     * Syncs boolean field attributes from ELN template and data design.
     *
     * @param field field from ELN template
     * @param sourceFieldDef field from data design
     * @param attributesToUpdate set of attributes to synchronize
     * @return detected attribute differences
     */
    private Collection<Change> syncBooleanField(VeloxBooleanFieldDefinition field, VeloxBooleanFieldDefinition sourceFieldDef, Set<String> attributesToUpdate) {
        // Only the default value is compared beyond the generic attributes. A predefined true
        // against a template false records Change("Default value", "true", "false").
        List<Change> changes = new ArrayList<>();
        Set<String> attributesToUpdateCopy = attributesToUpdate == null ? new HashSet<>() : attributesToUpdate;

        if (isNullableObjectsDifferent(field.getDefaultValue(), sourceFieldDef.getDefaultValue())) {
            String attribute = "Default value";
            changes.add(new Change(attribute, getStringFromObj(sourceFieldDef.getDefaultValue()), getStringFromObj(field.getDefaultValue())));
            if (attributesToUpdateCopy.contains(attribute)) {
                field.setDefaultValue(sourceFieldDef.getDefaultValue());
            }
        }
        return changes;
    }

    /**
     * Gets string representation of given object, using generic "<null>" or "<blank>" designations for null or blanks.
     */
    private String getStringFromObj(Object value) {
        // Tests null first, then blank text, then converts by type. null gives "<null>", "  "
        // gives "<blank>", 5 gives "5" and Boolean.FALSE gives "false".
        return value == null ? ("<null>") : (StringUtils.isBlank(value.toString()) ? "<blank>" : getStringFromNonNull(value));
    }

    /**
     * Provides string representation of given object. If the given object is a string, it is returned; if it's a number, its string representation will be returned; if it's a
     * boolean, "true" or "false" will be returned; otherwise the toString() output is returned.
     */
    private String getStringFromNonNull(Object value) {
        // A String is returned as is; blank strings never reach here because getStringFromObj
        // handles them first.
        if (value instanceof String) {
            return (String) value;
        }
        if (value instanceof Number) {
            // For numbers the text is Number.toString, so 3.5 gives "3.5".
            return value.toString();
        }
        if (value instanceof Boolean) {
            return Boolean.TRUE.equals(value) ? "true" : "false";
        }
        // Any other type, such as a format or group object, is shown through its own toString.
        return value.toString();
    }

    /**
     * Checks if two given objects that may be null are different. Returns false if both are null.
     */
    private boolean isNullableObjectsDifferent(Object val1, Object val2) {
        // Truth table: (null, null) gives false; (null, x) and (x, null) give true; otherwise the
        // result is !equals. So Integer 5 and Integer 5 match, but Integer 5 and Long 5 differ
        // because equals also compares the class.
        if (val1 == null) {
            if (val2 == null) {
                return false;
            }
            return true;
        }
        if (val2 == null) {
            return true;
        }
        return !val1.equals(val2);
    }

    /**
     * Syncs generic attributes from ELN template and data field. Will check: Required, Display name, Visible, Active, Audit logged, Editable, Description, and Tag
     *
     * @param field field definition in ELN template
     * @param sourceFieldDef field definition in data designer
     * @param attributesToUpdate set of attributes to synchronize
     * @return detected attribute differences
     */
    private Collection<Change> syncGenericAttributes(VeloxFieldDefinition<?> field, VeloxFieldDefinition<?> sourceFieldDef, Set<String> attributesToUpdate) {
        List<Change> changes = new ArrayList<>();
        // A null set becomes an empty set, so detection runs change nothing; the caller's set is
        // otherwise read directly.
        Set<String> attributesToUpdateCopy = attributesToUpdate == null ? new HashSet<>() : attributesToUpdate;

        // Flags are compared with != and turned into "true" or "false" directly, without
        // getStringFromObj.
        if (field.isRequired() != sourceFieldDef.isRequired()) {
            String attribute = "Required";
            changes.add(new Change(attribute, sourceFieldDef.isRequired() ? "true" : "false", field.isRequired() ? "true" : "false"));
            if (attributesToUpdateCopy.contains(attribute)) {
                field.setRequired(sourceFieldDef.isRequired());
            }
        }
        // Display names are compared by calling equals on the template's value and stored in the
        // Change unconverted, so a blank name is shown as blank text rather than "<blank>".
        if (!field.getDisplayName().equals(sourceFieldDef.getDisplayName())) {
            String attribute = "Display name";
            changes.add(new Change(attribute, sourceFieldDef.getDisplayName(), field.getDisplayName()));
            if (attributesToUpdateCopy.contains(attribute)) {
                field.setDisplayName(sourceFieldDef.getDisplayName());
            }
        }
        if (field.isVisible() != sourceFieldDef.isVisible()) {
            String attribute = "Visible";
            changes.add(new Change(attribute, sourceFieldDef.isVisible() ? "true" : "false", field.isVisible() ? "true" : "false"));
            if (attributesToUpdateCopy.contains(attribute)) {
                field.setVisible(sourceFieldDef.isVisible());
            }
        }
        if (field.isActive() != sourceFieldDef.isActive()) {
            String attribute = "Active";
            changes.add(new Change(attribute, sourceFieldDef.isActive() ? "true" : "false", field.isActive() ? "true" : "false"));
            if (attributesToUpdateCopy.contains(attribute)) {
                field.setActive(sourceFieldDef.isActive());
            }
        }
        // Audit logging follows the same flag pattern as required, visible, active and editable.
        if (field.isAuditLogged() != sourceFieldDef.isAuditLogged()) {
            String attribute = "Audit logged";
            changes.add(new Change(attribute, sourceFieldDef.isAuditLogged() ? "true" : "false", field.isAuditLogged() ? "true" : "false"));
            if (attributesToUpdateCopy.contains(attribute)) {
                field.setAuditLogged(sourceFieldDef.isAuditLogged());
            }
        }
        if (field.isEditable() != sourceFieldDef.isEditable()) {
            String attribute = "Editable";
            changes.add(new Change(attribute, sourceFieldDef.isEditable() ? "true" : "false", field.isEditable() ? "true" : "false"));
            if (attributesToUpdateCopy.contains(attribute)) {
                field.setEditable(sourceFieldDef.isEditable());
            }
        }
        // Description and tag use equals on the template value like display name, but both values
        // pass through getStringFromObj for display. An empty description is therefore shown as
        // "<blank>".
        if (!field.getDescription().equals(sourceFieldDef.getDescription())) {
            String attribute = "Description";
            changes.add(new Change(attribute, getStringFromObj(sourceFieldDef.getDescription()), getStringFromObj(field.getDescription())));
            if (attributesToUpdateCopy.contains(attribute)) {
                field.setDescription(sourceFieldDef.getDescription());
            }
        }
        if (!field.getTag().equals(sourceFieldDef.getTag())) {
            String attribute = "Tag";
            changes.add(new Change(attribute, getStringFromObj(sourceFieldDef.getTag()), getStringFromObj(field.getTag())));
            if (attributesToUpdateCopy.contains(attribute)) {
                field.setTag(sourceFieldDef.getTag());
            }
        }
        // Returns a fresh mutable list that syncField appends the type-specific changes to.
        return changes;
    }

    /**
     * Gets predefined ELN field definitions for given data type and returns them in a map where key is data field name and value is field definition.
     */
    private Map<String, VeloxFieldDefinition<?>> getElnFieldDefinitionsForType(ElnBaseDataType dataType) throws Exception {
        // Asks the predefined field manager for the fields of the base type's data type name, for
        // the current user.
        List<VeloxFieldDefinition<?>> fieldDefs = Manager.ENB_PREDEFINED_FIELD_MANAGER.get(exemplarContext).
                getEnbPredefinedFieldsForType(dataType.getDataType(), user);
        // Collectors.toMap throws IllegalStateException if two definitions share a data field
        // name. Each key is the data field name that syncFields and updateFields look up.
        return fieldDefs.stream().collect(Collectors.toMap(field -> field.getDataFieldName(), field -> field));
    }

    /**
     * Combines given objects into a delimited key string.
     */
    private static String generateKey(Object... values) {
        // Varargs are wrapped with Arrays.asList, so the argument order is the order of the parts
        // in the key.
        return generateKeyFromList(Arrays.asList(values));
    }

    /**
     * Converts given list into a delimited key string.
     */
    private static String generateKeyFromList(List<?> values) {
        // Builds the key left to right, one part per value.
        StringBuilder sb = new StringBuilder();
        for (Object val : values) {
            // The delimiter is added whenever the builder already holds text, so it depends on
            // content, not position. ("", "a") gives "a" because the blank first part appends
            // nothing, while (null, "a") gives " :--+--:a".
            if (sb.length() > 0) {
                sb.append(DELIMITER);
            }
            // null becomes a single space and blank text becomes empty, so "  " and "" give the
            // same part while null stays distinct. Other values use toString.
            sb.append(val == null ? " " : (StringUtils.isBlank(val.toString()) ? "" : val.toString()));
        }
        return sb.toString();
    }

    /**
     * Holds one attribute difference: its label, the predefined value and the template value as
     * display strings. Lombok generates the three-argument constructor in field order, plus the
     * getters used by the sort and the popup rows.
     */
    @AllArgsConstructor
    @Data
    private class Change {
        /**
         * Label shown in the attribute popup and matched with contains when updating, for example
         * "Default value".
         */
        private String attribute;
        /**
         * Value from the predefined definition, shown in the Data Designed Setting column.
         */
        private String designerValue;
        /**
         * Value currently in the template entry, shown in the Current Setting in Template column.
         */
        private String wfValue;

        @Override
        public String toString() {
            // Joins the three parts with DELIMITER, so ("Required", "true", "false") gives
            // "Required:--+--:true:--+--:false".
            return generateKey(attribute, designerValue, wfValue);
        }
    }
}
