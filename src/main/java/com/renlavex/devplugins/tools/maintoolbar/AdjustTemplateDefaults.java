/*
 * Lets a user pick one of the latest experiment templates and one of its detail entries, then edit
 * the default field values the template keeps for that entry. run calls getTemplateExperiment and
 * then getTemplateEntry. Each of these throws UserRequestedCancelServerException when the user
 * cancels or there is nothing to choose. A form entry gets a single field dialog prefilled from
 * its saved values. A table entry gets a table dialog with a Remove? column, its saved rows and
 * ten blank rows. In both cases blank values are stripped, the result replaces what the entry
 * held, and the template is stored. Other entry types only produce a warning.
 */
package com.renlavex.devplugins.tools.maintoolbar;

import com.renlavex.api.datatype.DataTypeDefinition;
import com.renlavex.api.datatype.TemporaryDataType;
import com.renlavex.api.datatype.fielddefinition.VeloxFieldDefinition;
import com.renlavex.api.eln.experimententry.EnbEntry;
import com.renlavex.api.eln.experimententry.TemplateEntry;
import com.renlavex.api.eln.experimententry.TemplateFormEntry;
import com.renlavex.api.eln.experimententry.TemplateTableEntry;
import com.renlavex.api.eln.notebookexperiment.TemplateExperiment;
import com.renlavex.api.eln.notebookexperiment.TemplateExperimentInfo;
import com.renlavex.api.eln.notebookmanager.NotebookExperimentManager;
import com.renlavex.api.exception.recoverability.serverexception.UserRequestedCancelServerException;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.util.PopupType;
import com.renlavex.api.util.ServerException;
import com.renlavex.devplugins.ToolType;
import com.renlavex.devplugins.buttons.DefaultButtonPlugin;
import com.renlavex.sapio.commons.collection.iterable.IterableUtil;
import com.renlavex.sapio.commons.comparator.AlphaIntegerStringComparator;
import com.renlavex.sapio.commons.exemplar.definition.form.FormBuilder;
import com.renlavex.sapioutils.shared.managers.ManagerContext;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * Set desired entry fields in an ENB experiment template to quickly create new experiments and skip data entering of things that should be
 * constant across Experiments.
 */
public class AdjustTemplateDefaults extends DefaultButtonPlugin {

    public AdjustTemplateDefaults(ManagerContext managerContext) {
        super(managerContext);
    }

    @Override
    public String getToolName() {
        return "Adjust Template Default Values";
    }

    @Override
    public ToolType getToolType() {
        return ToolType.MAIN_TOOLBAR;
    }

    @Override
    public boolean shouldPromptForConfirmation() {
        return false;
    }

    @Override
    public PluginResult run() throws Throwable {
        NotebookExperimentManager notebookMan = dataMgmtServer.getNotebookExperimentManager(user);
        TemplateExperiment templateExperiment = getTemplateExperiment(notebookMan);
        TemplateEntry templateEntry = getTemplateEntry(templateExperiment);
        // The branch is chosen by the entry's concrete class: form entries hold one field map,
        // table entries hold a list of field maps.
        if (templateEntry instanceof TemplateFormEntry) {
            TemplateFormEntry templateFormEntry = (TemplateFormEntry) templateEntry;
            String dataTypeName = templateFormEntry.getDataTypeName();
            DataTypeDefinition dataTypeDef = dataMgmtServer.getDataTypeManager(user).getDataTypeDefinition(dataTypeName);
            TemporaryDataType temporaryDataTypeFromSystem = dataMgmtServer.getDataTypeManager(user).getDataTypeDefinition(dataTypeName).
                    getTemporaryDataType(user);

            // The copy lets system fields be removed without touching the data type's own list.
            // The field objects themselves are shared, so the setters below change them directly.
            List<VeloxFieldDefinition<?>> fields = new ArrayList(temporaryDataTypeFromSystem.getVeloxFieldDefinitionList());
            for (Iterator<VeloxFieldDefinition<?>> fieldsIt = fields.iterator(); fieldsIt.hasNext(); ) {
                VeloxFieldDefinition<?> field = fieldsIt.next();
                // Every remaining field is made visible, editable and optional, so the user can
                // set defaults for only some fields and leave the rest blank.
                if (field.isSystemField()) {
                    fieldsIt.remove();
                } else {
                    field.setVisible(true);
                    field.setEditable(true);
                    field.setRequired(false);
                }
            }
            FormBuilder fb = new FormBuilder("SomeDataTypeThatShouldWorkBecauseNotELN", dataTypeDef.getDisplayName(user));
            for (VeloxFieldDefinition<?> field : fields) {
                fb.addField(field);
            }
            TemporaryDataType temporaryDataType = fb.completeForm("Enter Default Values").getTemporaryDataType();

            // Prefill step: each saved value that is non-null and not a blank string becomes the
            // default of the field with the same name. Saved keys with no matching field, such as
            // the system fields removed above, are skipped.
            Map<String, Object> previousFieldMap = templateFormEntry.getFieldMap();
            if (!previousFieldMap.isEmpty()) {
                displayInfo("Previous Fields: " + previousFieldMap);
                for (Map.Entry<String, Object> entry : previousFieldMap.entrySet()) {
                    Object value = entry.getValue();
                    // Only CharSequence values are tested for blankness. For example, "  " is
                    // skipped while a numeric 0 or a false Boolean is kept.
                    if (value != null && (!(value instanceof CharSequence) || !StringUtils.isBlank((CharSequence) value))) {
                        VeloxFieldDefinition<?> field = temporaryDataType.getVeloxFieldDefinition(entry.getKey());
                        if (field != null) {
                            field.setDefaultValue(setDefaultValue(value));
                        }
                    }
                }
            }
            Map<String, Object> fieldMap = clientCallback.showFieldEntryDialog("Adjust preset values", "", temporaryDataType, user);
            // A null result means the dialog was cancelled. Throwing here ends the run before
            // anything is stored.
            if (fieldMap == null) {
                throw new UserRequestedCancelServerException();
            }
            // This strips null and blank-string values so that only filled fields are saved. For
            // example, {A:"x", B:"", C:null} becomes {A:"x"}.
            fieldMap.values().removeIf(v -> v == null || v instanceof CharSequence && StringUtils.isBlank((CharSequence) v));
            displayInfo("New Fields: " + fieldMap);
            // The whole map is replaced, so clearing a field in the dialog removes its stored
            // default.
            templateFormEntry.setFieldMap(fieldMap);

            templateExperiment.setTemplateEntry(templateFormEntry, user);
        } else if (templateEntry instanceof TemplateTableEntry) {
            // DELETE is both the field name and the label of the extra checkbox column. RECORD_ID
            // is a key stripped from the returned rows.
            final String DELETE = "Remove?";
            final String RECORD_ID = "RecordId";

            TemplateTableEntry templateTableEntry = (TemplateTableEntry) templateEntry;
            String dataTypeName = templateTableEntry.getDataTypeName();
            DataTypeDefinition dataTypeDef = dataMgmtServer.getDataTypeManager(user).getDataTypeDefinition(dataTypeName);
            TemporaryDataType temporaryDataTypeFromSystem = dataTypeDef.getTemporaryDataType(user);

            // The table branch applies the same system-field filtering and visibility, editability
            // and optional settings as the form branch.
            List<VeloxFieldDefinition<?>> fields = new ArrayList<VeloxFieldDefinition<?>>(temporaryDataTypeFromSystem.getVeloxFieldDefinitionList());
            for (Iterator<VeloxFieldDefinition<?>> fieldsIt = fields.iterator(); fieldsIt.hasNext(); ) {
                VeloxFieldDefinition<?> field = fieldsIt.next();
                if (field.isSystemField()) {
                    fieldsIt.remove();
                } else {
                    field.setVisible(true);
                    field.setEditable(true);
                    field.setRequired(false);
                }
            }

            FormBuilder fb = new FormBuilder("SomeDataTypeThatShouldWorkBecauseNotELN", dataTypeDef.getDisplayName(user));
            // The Remove? checkbox column is added first, marked required and defaulting to false,
            // so every row carries a Boolean for it.
            fb.addField(VeloxFieldDefinition.booleanFieldBuilder().dataFieldName(DELETE).displayName(DELETE).required(true).defaultValue(false).build());
            for (VeloxFieldDefinition<?> field : fields) {
                fb.addField(field);
            }


            // Saved rows become the initial rows of the table dialog.
            List<Map<String, Object>> previousFieldMapList = templateTableEntry.getFieldMapList();
            if (!previousFieldMapList.isEmpty()) {
                displayInfo("Previous Fields List: " + previousFieldMapList);
            }

            // Make people enter some fields.
            previousFieldMapList.addAll(Collections.nCopies(10, new HashMap<>()));

            // The table shows the saved rows followed by the ten blank rows, in that order.
            List<Map<String, Object>> fieldMapList =
                    clientCallback.showTableEntryDialog("Adjust preset values", "", fb.completeForm("Enter Default Values").getTemporaryDataType(),
                            previousFieldMapList);
            if (fieldMapList == null) {
                throw new UserRequestedCancelServerException();
            }

            // Row cleanup: strip blank values, drop rows that are empty or have Remove? checked,
            // then strip Remove? and RecordId. The second emptiness check is needed because a
            // false Remove? survives the blank filter. For example, {Remove?:false, RecordId:5}
            // passes the first check but is empty after the removals, so it is dropped.
            for (Iterator<Map<String, Object>> fieldMapListIt = fieldMapList.iterator(); fieldMapListIt.hasNext(); ) {
                Map<String, Object> fieldMap = fieldMapListIt.next();
                fieldMap.values().removeIf(v -> v == null || v instanceof CharSequence && StringUtils.isBlank((CharSequence) v));
                if (fieldMap.isEmpty() || Boolean.TRUE.equals(fieldMap.get(DELETE))) {
                    fieldMapListIt.remove();
                } else {
                    fieldMap.remove(DELETE);
                    fieldMap.remove(RECORD_ID);
                    if (fieldMap.isEmpty()) {
                        fieldMapListIt.remove();
                    }
                }
            }
            displayInfo("New Fields List: " + fieldMapList);
            // The entry's whole row list is replaced by the cleaned rows.
            templateTableEntry.setFieldMapList(fieldMapList);

            templateExperiment.setTemplateEntry(templateTableEntry, user);
        } else {
            // Unsupported types return before the store call, so the template is left unchanged.
            displayWarning("Entry type of '" + templateEntry.getEnbEntryType() + "' is not supported.");
            return new PluginResult();
        }
        // Both supported branches reach this single store after calling setTemplateEntry.
        notebookMan.storeTemplateExperiment(templateExperiment, user);
        clientCallback.displayPopup("", "Template updated", PopupType.Success);
        return new PluginResult();
    }

    /**
     * Prompt the user to select an Entry from the selected TemplateExperiment
     */
    private TemplateEntry getTemplateEntry(TemplateExperiment templateExperiment) throws Throwable {
        // Each entry's data type name is matched by substring against either detail type name
        // using StringUtils.containsAny.
        List<TemplateEntry> templateEntryList = templateExperiment.getTemplateEntryList();
        //We only care about the detail type data.
        List<TemplateEntry> detailEntries =
                templateEntryList.stream().filter(entry -> StringUtils.containsAny(entry.getDataTypeName(),
                        "ELNSampleDetail", "ELNExperimentDetail")).collect(Collectors.toList());

        // With no detail entries there is nothing to pick, so the run ends as a cancel after an
        // info message.
        if (IterableUtil.isBlank(detailEntries)) {
            displayInfo("No Detail Entries to select from for Template: " + templateExperiment.getTemplateName());
            throw new UserRequestedCancelServerException();
        }

        // Entries are keyed by name, and Collectors.toMap throws IllegalStateException if two
        // detail entries share a name. The list shows the names sorted with the alpha-integer
        // comparator.
        Map<String, TemplateEntry> nameToEntry = detailEntries.stream().collect(Collectors.toMap(EnbEntry::getExperimentEntryName, Function.identity()));
        List<String> selection = clientCallback.showListDialog("Select Entry",
                new ArrayList<String>(nameToEntry.keySet().stream().sorted(AlphaIntegerStringComparator.ALPHA_INTEGER).collect(Collectors.toList())), false, user);

        // A null selection means the dialog was cancelled.
        if (selection == null) {
            throw new UserRequestedCancelServerException();
        }
        // Only the first selected name is used to look up the entry.
        String selectedEntryName = selection.get(0);
        return nameToEntry.get(selectedEntryName);
    }

    /**
     * Prompt the user to select one of the latest templates and load its TemplateExperiment
     */
    private TemplateExperiment getTemplateExperiment(NotebookExperimentManager notebookMan) throws RemoteException, ServerException {
        List<TemplateExperimentInfo> latestTemplateExperimentInfoList = notebookMan.getLatestTemplateExperimentInfoList(user);
        // With no templates, an info message is shown and the run ends as a cancel.
        if (IterableUtil.isBlank(latestTemplateExperimentInfoList)) {
            displayInfo("No Templates to select from.");
            throw new UserRequestedCancelServerException();
        }
        // Templates are keyed by name, so Collectors.toMap throws IllegalStateException if two
        // latest templates share a name.
        Map<String, TemplateExperimentInfo> nameToTemplate = latestTemplateExperimentInfoList.stream().collect(Collectors.toMap(TemplateExperimentInfo::getTemplateName, Function.identity()));
        List<String> selection = clientCallback.showListDialog("Select template",
                new ArrayList<String>(nameToTemplate.keySet().stream().sorted(AlphaIntegerStringComparator.ALPHA_INTEGER).collect(Collectors.toList())), false, user);
        if (selection == null) {
            throw new UserRequestedCancelServerException();
        }
        String templateName = selection.get(0);
        TemplateExperimentInfo templateExperimentInfo = nameToTemplate.get(templateName);
        // The full template is loaded by the ID of the chosen info, because the info list only
        // supplies names and IDs.
        return notebookMan.getTemplateExperiment(templateExperimentInfo.getTemplateId(), user);
    }

    /**
     * This is an unchecked cast with no conversion. It lets an Object value be passed to
     * setDefaultValue whatever the field's type parameter is.
     */
    private <T> T setDefaultValue(Object o) {
        return (T) o;
    }
}
