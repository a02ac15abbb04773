/*
 * A form- and table-toolbar tool that lets the user change field values on all selected records at
 * once. The dialog and the edits are handed to TempDataTypeUtil, and the changes are committed
 * only if it reports success.
 */
package com.renlavex.devplugins.tools.datarecord;

import com.renlavex.api.plugin.PluginResult;
import com.renlavex.devplugins.ToolType;
import com.renlavex.devplugins.buttons.DefaultButtonPluginForDataRecords;
import com.renlavex.devplugins.utils.TempDataTypeUtil;
import com.renlavex.sapio.commons.collection.iterable.IterableUtil;
import com.renlavex.sapioutils.shared.managers.ManagerContext;

public class ChangeFieldValuesButton extends DefaultButtonPluginForDataRecords {

	public ChangeFieldValuesButton(ManagerContext managerContext) {
		super(managerContext);
	}

	@Override
	public String getToolName() {
		return "Change field values";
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
		return true;
	}

	@Override
	public PluginResult run() throws Throwable {

		// A null or empty selection ends the run before any dialog is shown.
		if (IterableUtil.isBlank(dataRecordList)) {
			displayError("Please select at least one record to proceed.");
			return new PluginResult(false);
		}

		TempDataTypeUtil tempDataTypeUtil = (TempDataTypeUtil) getManager(TempDataTypeUtil.class);

		boolean success = tempDataTypeUtil.showDialogToChangeFields("Change Field Values",
				"Change field values for this data type", dataRecordList);

		// When the dialog does not succeed, nothing is committed and a failed result is returned.
		if (!success) {
			return new PluginResult(false);
		}

		dataRecordManager.storeAndCommit(
				"Updated fields using a development tool button \"Change Field Values\".",
				clientCallback != null ? clientCallback.getClientCallbackRMI() : null, user);

		return new PluginResult(true);
	}

	@Override
	public boolean shouldPromptForConfirmation() {
		return false;
	}
}
