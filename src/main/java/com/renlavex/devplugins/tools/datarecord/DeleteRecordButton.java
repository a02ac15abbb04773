/*
 * A form-toolbar tool that deletes the selected record after a yes/no confirmation. The record's
 * data type decides how: types that are not ELN base types are deleted directly, with an option to
 * include descendants. An experiment is deleted through its notebook experiment, and every other
 * ELN base type is refused with an error. Both delete paths commit right after the delete.
 */
package com.renlavex.devplugins.tools.datarecord;

import com.renlavex.api.datarecord.DataRecord;
import com.renlavex.api.eln.notebookexperiment.NotebookExperiment;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.devplugins.ToolType;
import com.renlavex.devplugins.buttons.DefaultButtonPluginForDataRecords;
import com.renlavex.sapio.commons.exemplar.eln.enums.ElnBaseDataType;
import com.renlavex.sapioutils.shared.managers.ManagerContext;

public class DeleteRecordButton extends DefaultButtonPluginForDataRecords {

	public DeleteRecordButton(ManagerContext managerContext) {
		super(managerContext);
	}

	@Override
	public String getToolName() {
		return "Delete record";
	}

	@Override
	public ToolType getToolType() {
		return ToolType.DATARECORD_TOOLBAR;
	}

	@Override
	public boolean shouldShowOnFormToolbar() {
		return true;
	}

	@Override
	public boolean shouldShowOnTableToolbar() {
		return false;
	}

	@Override
	public PluginResult run() throws Throwable {

		Object dataRecordName = dataRecord.getValue("DataRecordName", user);
		String msg = "Are you sure you would like to delete record: " + dataRecordName + "?";
		// Declining returns an empty result without deleting anything.
		if (!clientCallback.showYesNoDialog("Delete?", msg, false)) {
			return new PluginResult();
		}

		ElnBaseDataType baseDataTypeEnum = ElnBaseDataType.getBaseDataTypeEnum(dataRecord.getDataTypeName());
		// A null enum means the type is not an ELN base type, so it is deleted as a plain record.
		if (baseDataTypeEnum == null) {
			deleteRecord(this.dataRecord);
		} else if (baseDataTypeEnum == ElnBaseDataType.EXPERIMENT) {
			NotebookExperiment notebook = dataMgmtServer.getNotebookExperimentManager(user).getNotebookExperimentByRecordId(
					dataRecord.getRecordId(), user);
			// An experiment record with no matching notebook experiment stops the tool with an
			// exception before anything is deleted.
			if (notebook == null) {
				throw new Exception("Unable to find a notebook experiment for the selected record!");
			}
			deleteExperiment(notebook);
		} else {
			// Other ELN base types are only reported; nothing is deleted and an empty result is
			// still returned.
			displayError("Record of type " + baseDataTypeEnum.getDataType() + " must be deleted through its experiment!");
		}

		return new PluginResult();
	}

	@Override
	public boolean shouldPromptForConfirmation() {
		return false;
	}

	private void deleteExperiment(NotebookExperiment notebook) throws Exception {
		dataMgmtServer.getNotebookExperimentManager(user).deleteNotebookExperiment(notebook, user);
		dataRecordManager.storeAndCommit("Deleted a notebook via dev tools", clientCallback.getClientCallbackRMI(), user);
	}

	private void deleteRecord(DataRecord dataRecord) throws Exception {
		// The answer decides whether delete also removes the record's descendants.
		boolean recurse = clientCallback.showYesNoDialog("Recurse?", "Would you like to delete descendants?", false);
		dataRecord.delete(clientCallback.getClientCallbackRMI(), user, recurse);
		// The delete is not persisted until this commit.
		dataRecordManager.storeAndCommit("Deleted record via a dev tool", clientCallback.getClientCallbackRMI(), user);
	}
}
