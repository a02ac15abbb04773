/*
 * Lets the user edit the fields of the records attached to the active step in one dialog, and then
 * saves those edits. If there are no records, an info message is shown and no dialog opens. A
 * failed dialog returns a failure result with nothing committed. A successful dialog is followed
 * by a commit, and the result names the current experiment entry.
 */
package com.renlavex.devplugins.tools.eln.entry;

import com.renlavex.api.eln.experimententry.ExperimentEntry;
import com.renlavex.api.plugin.EnbPluginResult;
import com.renlavex.devplugins.ToolType;
import com.renlavex.devplugins.buttons.DefaultButtonPlugin;
import com.renlavex.devplugins.utils.TempDataTypeUtil;
import com.renlavex.sapio.commons.collection.iterable.IterableUtil;
import com.renlavex.sapio.commons.exemplar.procedural.elements.Step;
import com.renlavex.sapio.commons.exemplar.recordmodel.record.RecordModel;
import com.renlavex.sapio.commons.exemplar.recordmodel.util.RecordModelUtil;
import com.renlavex.sapioutils.shared.managers.ManagerContext;

import java.util.Collection;

/**
 * Edit the records attached to an entry.
 */
public class EditEntryRecordsButton extends DefaultButtonPlugin {

  public EditEntryRecordsButton(ManagerContext managerContext) {
    super(managerContext);
  }

  @Override
  public String getToolName() {
    return "Edit Entry Records";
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
    Step stepToUse = (Step) managerContext.getExemplarContext().get(Step.ACTIVE_STEP);
    Collection<RecordModel> records = stepToUse.getRecords();
    // Covers both a null and an empty collection. It returns a default result without opening a
    // dialog or committing anything.
    if (IterableUtil.isBlank(records)) {
      displayInfo("No records are attached to this entry.");
      return new EnbPluginResult();
    }
    TempDataTypeUtil tempDataTypeUtil = (TempDataTypeUtil) getManager(TempDataTypeUtil.class);
    // The dialog works on the DataRecords behind the record models. A false return ends the run
    // before the commit.
    boolean success = tempDataTypeUtil.showDialogToChangeFields("Edit Records",
        "Edit the records of this entry.", RecordModelUtil.getDataRecordList(records));

    if (!success) {
      return new EnbPluginResult(false);
    }

    // The commit runs only after the dialog succeeds. When clientCallback is null, a null RMI
    // callback is passed instead.
    dataRecordManager.storeAndCommit("Edited fields",
        clientCallback != null ? clientCallback.getClientCallbackRMI() : null, user);
    // The result carries the inherited experimentEntry field.
    return new EnbPluginResult(true, new ExperimentEntry[]{experimentEntry});
  }
}
