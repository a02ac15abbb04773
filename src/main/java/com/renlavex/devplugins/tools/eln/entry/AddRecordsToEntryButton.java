/*
 * Lets the user fill a form or table ELN entry with records, either created through an editable
 * table dialog or picked from existing records of the entry's data type. run asks which path to
 * take, calls addNew or addExisting, then links the returned records to the entry: a form entry
 * takes only the first record, and a table entry takes all of them. It then writes the entry back
 * to the notebook experiment and commits through the data record manager. A blank result from
 * either helper ends the run with an unsuccessful result before anything is stored.
 */
package com.renlavex.devplugins.tools.eln.entry;

import com.renlavex.api.datarecord.DataRecord;
import com.renlavex.api.datatype.TemporaryDataType;
import com.renlavex.api.datatype.fielddefinition.VeloxFieldDefinition;
import com.renlavex.api.eln.experimententry.ExperimentEntry;
import com.renlavex.api.eln.experimententry.ExperimentFormEntry;
import com.renlavex.api.eln.experimententry.ExperimentTableEntry;
import com.renlavex.api.plugin.EnbPluginResult;
import com.renlavex.api.servermanager.DataTypeManager;
import com.renlavex.devplugins.ToolType;
import com.renlavex.devplugins.buttons.DefaultButtonPlugin;
import com.renlavex.sapio.commons.collection.iterable.IterableUtil;
import com.renlavex.sapioutils.shared.managers.ManagerContext;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * This button plugin allows the user to add new or existing records to a table or form entry
 */

public class AddRecordsToEntryButton extends DefaultButtonPlugin {

    /**
     * Data field names removed from the temporary type in addNew so the input table never offers
     * them; matching is by exact data field name.
     */
    private static final List<String> SYSTEM_FIELDS = Arrays.asList("RecordId", "DateCreated", "CreatedBy", "DataRecordName");

    public AddRecordsToEntryButton(ManagerContext managerContext) {
        super(managerContext);
    }

    @Override
    public String getToolName() {
        return "Add Records To Entry";
    }

    @Override
    public ToolType getToolType() {
        return ToolType.ELN_ENTRY_TOOLBAR;
    }

    @Override
    public boolean shouldPromptForConfirmation() {
        return false;
    }

    @Override
    public EnbPluginResult run() throws Throwable {
        List<DataRecord> records;
        // The returned index follows the button array (0 New, 1 Existing), so Cancel or any other
        // return falls to the default branch and stops without changes.
        int option = clientCallback.showOptionDialog("", "", new String[] { "New", "Existing", "Cancel" }, 2);
        switch (option) {
            case 0:
                records = addNew();
                break;
            case 1:
                records = addExisting();
                break;
            default:
                return new EnbPluginResult(false);
        }
        // addNew returns null when the user cancels, enters zero or enters a non-number, and both
        // helpers can return an empty list, so this check keeps an empty selection from reaching
        // the entry update and commit.
        if (IterableUtil.isBlank(records)) { return new EnbPluginResult(false); }
        // A form entry points at a single record id, so any records after the first are not linked
        // to it; types other than form and table leave the entry unchanged, but the commit below
        // still runs.
        switch (experimentEntry.getEnbEntryType()) {
            case Form:
                ((ExperimentFormEntry) experimentEntry).setRecordId(records.get(0).getRecordId());
                break;
            case Table:
                notebookExperiment.addRecordsToTableEntry((ExperimentTableEntry) experimentEntry, records, user);
                break;
            default:
                break;
        }
        // Experiment entry is updated locally but hasn't been pushed to the DataRecordMan
        notebookExperiment.setExperimentEntry(experimentEntry, user);
        // The commit follows setExperimentEntry so the new records and the changed entry are
        // stored in one call; the updated entry is returned in the result.
        dataRecordManager.storeAndCommit("Added Records", clientCallback.getClientCallbackRMI(), user);
        return new EnbPluginResult(true, new ExperimentEntry[] { experimentEntry });
    }

    private List<DataRecord> addExisting() throws Throwable {
        // The chooser is limited to the entry's data type, so the records always match what the
        // entry displays.
        return clientCallback.showInputSelectionDialog(experimentEntry.getDataTypeName(), "", user);
    }

    private List<DataRecord> addNew() throws Throwable {
        String numToAddStr = clientCallback.showInputDialog("Enter the number of records to add.");
        // Cancelled, blank or non-numeric input ends the run, and a negative count makes
        // Collections.nCopies below throw IllegalArgumentException.
        int numToAdd;
        try {
            numToAdd = Integer.parseInt(numToAddStr);
        } catch (NumberFormatException e) {
            return null;
        }
        // A count of zero would only open an empty table, so it is treated like a cancel.
        if (numToAdd == 0) { return null; }
        // The field changes below are made on this temporary type built from the entry's data type
        // definition, which shapes the dialog's columns.
        TemporaryDataType tempType = ((DataTypeManager) getManager(DataTypeManager.class))
                .getDataTypeDefinition(experimentEntry.getDataTypeName()).getTemporaryDataType(user);
        // Remove the system fields from the input table
        tempType.getVeloxFieldDefinitionList().stream()
                .filter(field -> SYSTEM_FIELDS.contains(field.getDataFieldName()))
                .forEach(field -> tempType.removeVeloxFieldDefinition(field.getDataFieldName()));
        // Required names are captured before the loop below clears every required flag, so the
        // cleanup after the dialog still knows which fields were required.
        List<String> requiredFieldNames = tempType.getVeloxFieldDefinitionList().stream()
                .filter(VeloxFieldDefinition::isRequired)
                .map(VeloxFieldDefinition::getDataFieldName)
                .collect(Collectors.toList());
        // All fields should be visible, editable, and not required
        tempType.getVeloxFieldDefinitionList().stream()
                .forEach(field -> {
                    field.setVisible(true);
                    field.setEditable(true);
                    field.setRequired(false);
                    field.setWorkflowOnlyEditing(false);
                });
        // nCopies gives numToAdd rows that all share one empty map instance, e.g. entering 3 shows
        // three blank rows.
        List<Map<String, Object>> userFields = clientCallback.showTableEntryDialog("Add Records",
                "Add records to this entry.",
                tempType,
                Collections.nCopies(numToAdd, new HashMap<String, Object>()));
        if (IterableUtil.isBlank(userFields)) { return null; }
        // Drop null values of required fields
        userFields.stream().forEach(fields -> fields.keySet().removeIf(key -> fields.get(key) == null && requiredFieldNames.contains(key)));
        // One record of the entry's type is created per returned row, and this list becomes the
        // records that run links to the entry.
        return dataRecordManager.addDataRecords(experimentEntry.getDataTypeName(), userFields, user);
    }
}
