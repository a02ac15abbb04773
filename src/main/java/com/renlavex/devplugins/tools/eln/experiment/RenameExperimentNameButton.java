package com.renlavex.devplugins.tools.eln.experiment;

import com.renlavex.api.eln.notebookmanager.NotebookExperimentManager;
import com.renlavex.api.plugin.EnbPluginResult;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.devplugins.ToolType;
import com.renlavex.devplugins.buttons.DefaultButtonPlugin;
import com.renlavex.sapioutils.shared.managers.ManagerContext;

import org.apache.commons.lang3.StringUtils;

/**
 * Rename Experiment Name Button
 * <p>
 * This button is found in the ELN experiment toolbar.
 * The button allows the user to rename the ELN Experiment.
 */
public class RenameExperimentNameButton extends DefaultButtonPlugin {

	/**
	 * @param context the ManagerContext
	 */
	public RenameExperimentNameButton(final ManagerContext context) {
		super(context);
	}

	@Override
	public String getToolName() {
		return "Rename Notebook";
	}

	@Override
	public ToolType getToolType() {
		return ToolType.ELN_EXPERIMENT_TOOLBAR;
	}

	@Override
	public boolean shouldPromptForConfirmation() {
		return false;
	}

	/**
	 * Prompt the user for a new ELN experiment name and update the name of the notebook experiment if provided.
	 * @return PluginResult
	 */
	@Override
	public PluginResult run() throws Throwable {

		// If the dialog is cancelled or left blank, isBlank is true and the experiment keeps its
		// name.
		final String newNotebookName = clientCallback.showInputDialog("Enter a new name for this Experiment.");
		if (StringUtils.isBlank(newNotebookName)) {
			return new EnbPluginResult(false);
		}
		// The name is stored exactly as entered, without trimming, and the rename is only
		// persisted by the store call below.
		notebookExperiment.setNotebookExperimentName(newNotebookName, user);
		final NotebookExperimentManager notebookManager = (NotebookExperimentManager) getManager(NotebookExperimentManager.class);
		notebookManager.storeNotebookExperiment(notebookExperiment, clientCallback.getClientCallbackRMI(), user);

		return new EnbPluginResult();
	}
}
