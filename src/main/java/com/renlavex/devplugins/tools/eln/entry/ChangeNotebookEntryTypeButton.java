/*
 * Converts the selected ELN entry between table and form by creating an entry of the other kind
 * with the same data type, name, tab and position, moving the old entry's records into it and
 * removing the old entry. run checks the type, builds one ExperimentEntryCriteria for both
 * branches and reads the records before asking for confirmation. A table-to-form change also asks
 * for a field whose form in the default layout becomes the new entry's form. Both branches end by
 * removing the original entry and storing the experiment and its records through
 * NotebookExperimentManager; declining a confirmation returns an unsuccessful result, and
 * cancelling the field list throws ExemplarCancelException.
 */
package com.renlavex.devplugins.tools.eln.entry;

import com.renlavex.api.datarecord.DataRecord;
import com.renlavex.api.datatype.DataTypeDefinition;
import com.renlavex.api.datatype.datatypelayout.DataTypeLayout;
import com.renlavex.api.datatype.fielddefinition.VeloxFieldDefinition;
import com.renlavex.api.eln.experimententry.EnbEntry;
import com.renlavex.api.eln.experimententry.ExperimentEntryCriteria;
import com.renlavex.api.eln.experimententry.ExperimentFormEntry;
import com.renlavex.api.eln.experimententry.ExperimentTableEntry;
import com.renlavex.api.eln.notebookmanager.NotebookExperimentManager;
import com.renlavex.api.plugin.EnbPluginResult;
import com.renlavex.api.servermanager.DataTypeManager;
import com.renlavex.devplugins.ToolType;
import com.renlavex.devplugins.buttons.DefaultButtonPlugin;
import com.renlavex.sapio.commons.collection.iterable.IterableUtil;
import com.renlavex.sapio.commons.comparator.AlphaIntegerStringComparator;
import com.renlavex.sapio.commons.exemplar.exception.ExemplarCancelException;
import com.renlavex.sapioelnutils.manager.ElnEntryManager;
import com.renlavex.sapioutils.shared.managers.ManagerContext;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/*
 * Changes a Table entry to a Form entry or a Form entry to a Table entry
 */
public class ChangeNotebookEntryTypeButton extends DefaultButtonPlugin {

  public ChangeNotebookEntryTypeButton(ManagerContext managerContext) {
    super(managerContext);
  }

  @Override
  public String getToolName() {
    return "Change Table/Form Entry Type";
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
    // Any other entry type is rejected before a dialog opens or anything is built.
    if (!Arrays
        .asList(EnbEntry.EnbEntryType.Table, EnbEntry.EnbEntryType.Form)
        .contains(experimentEntry.getEnbEntryType())) {
      displayError("Entry is not a Table or Form.");
      return new EnbPluginResult(false);
    }

    // The replacement entry is placed on the experiment tab currently open, as reported by
    // ElnEntryManager.
    final int currentNotebookExperimentTabId = ((ElnEntryManager) getManager(ElnEntryManager.class))
        .getCurrentExperimentTab().getNotebookExperimentTabId();
    // Name, data type, column order, span and order are copied so the replacement sits where the
    // old entry was; isShownInTemplate is set to true whichever type is created.
    final ExperimentEntryCriteria entryCriteria = ExperimentEntryCriteria.builder()
        .dataTypeName(experimentEntry.getDataTypeName())
        .experimentEntryName(experimentEntry.getExperimentEntryName())
        .notebookExperimentTabId(currentNotebookExperimentTabId)
        .isShownInTemplate(true)
        .columnOrder(experimentEntry.getColumnOrder())
        .columnSpan(experimentEntry.getColumnSpan())
        .order(experimentEntry.getOrder())
        .build();
    // Records are read now, while the original entry still exists, because it is removed at the
    // end and both branches attach these records to the new entry.
    final List<DataRecord> recordsOfThisEntry = notebookExperiment.getDataRecordsForExperimentEntry(experimentEntry, user);

    if (EnbEntry.EnbEntryType.Form.equals(experimentEntry.getEnbEntryType())) {
      boolean answer;
      answer = clientCallback.showYesNoDialog(null, "Do you want to change this Form entry to a Table entry?");
      if (!answer) { return new EnbPluginResult(false); }
      final ExperimentTableEntry newTableEntry = notebookExperiment.addExperimentTableEntry(entryCriteria, user);
      // The table branch carries over every record of the old form entry.
      notebookExperiment.addRecordsToTableEntry(newTableEntry, recordsOfThisEntry , user);
      notebookExperiment.setExperimentEntry(newTableEntry, user);
    } else {
      final boolean answer = clientCallback.showYesNoDialog(null, "Do you want to change this Table entry to a Form entry?");
      if (!answer) {
        return new EnbPluginResult(false); }
      // A form entry shows one record, so extra records are reported here and then dropped from
      // the new entry.
      if (recordsOfThisEntry.size() > 1) {
        displayInfo("There were multiple records in original entry. Adding the first one to the new form entry.");
      }
      final DataTypeDefinition typeDef = ((DataTypeManager) getManager(DataTypeManager.class))
          .getDataTypeDefinition(experimentEntry.getDataTypeName());
      final DataTypeLayout typeLayout = typeDef.getDefaultDataTypeLayout(user);
      // Copied into a new HashMap so the removeIf below never changes the map returned by the type
      // definition.
      final Map<String, VeloxFieldDefinition<?>> veloxFields = new HashMap<>(typeDef.getVeloxFieldDefinitionMap(user));

      // Removing fields that are not on the form
      veloxFields.keySet()
          .removeIf(field -> veloxFields.get(field).isSystemField() ||
              (typeLayout.getFieldDefinitionPosition(field) == null) ||
              StringUtils.isBlank(typeLayout.getFieldDefinitionPosition(field).getFormName()));

      final List<String> selectedFields = clientCallback
          .showListDialog(
              "Form was selected as the entry type, please select the field of the form to display.",
              veloxFields.keySet().stream()
                .sorted(AlphaIntegerStringComparator.ALPHA_INTEGER)
                  .collect(Collectors.toList()),
              false, user);
      // Cancelling or selecting nothing aborts with ExemplarCancelException; no entry has been
      // created or removed at this point.
      if (IterableUtil.isBlank(selectedFields)) { throw new ExemplarCancelException(); }
      // Only the first selected field is used, and its layout position supplies the form name; the
      // filter above guarantees that position exists and has a non-blank form name.
      final String formName = typeLayout.getFieldDefinitionPosition(selectedFields.get(0)).getFormName();
      final ExperimentFormEntry newFormEntry = notebookExperiment.addExperimentFormEntry(entryCriteria, user);
      // With no records, the new form entry is left without a record.
      newFormEntry.setFormName(formName);
      // A form entry shows a single record, so only the first one is used
      if (!recordsOfThisEntry.isEmpty()) {
        newFormEntry.setRecordId(recordsOfThisEntry.get(0).getRecordId());
      }
      // Only the form branch stamps the template item as fulfilled, using the current time in
      // milliseconds.
      newFormEntry.setTemplateItemFulfilledTimestamp(System.currentTimeMillis());
      notebookExperiment.setExperimentEntry(newFormEntry, user);
    }
    // Removal comes after the new entry is set, and the single store call that follows persists
    // the new entry, its records and the removal together.
    notebookExperiment.removeExperimentEntry(experimentEntry, user);
    ((NotebookExperimentManager) this.getManager(NotebookExperimentManager.class))
        .storeNotebookExperimentAndRecords(notebookExperiment, "Converted entry type",
            clientCallback.getClientCallbackRMI(), user);
    return new EnbPluginResult(true);
	}

}
