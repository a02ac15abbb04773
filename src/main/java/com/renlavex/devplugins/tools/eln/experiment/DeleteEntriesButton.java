/*
 * Lets the user pick several entries of the experiment and deletes them. run asks
 * ProtocolStepSelectionUtil for steps with a custom prompt. It casts each step's source to
 * ExperimentEntry and passes it to ElnEntryManager.deleteEntry, then stores the active protocol's
 * changes once.
 */
package com.renlavex.devplugins.tools.eln.experiment;

import com.renlavex.api.eln.experimententry.ExperimentEntry;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.devplugins.ToolType;
import com.renlavex.devplugins.buttons.DefaultButtonPlugin;
import com.renlavex.devplugins.tools.eln.experiment.util.ProtocolStepSelectionUtil;
import com.renlavex.devplugins.tools.eln.experiment.util.StepSelectionDto;
import com.renlavex.sapio.commons.exemplar.context.ExemplarContext;
import com.renlavex.sapio.commons.exemplar.procedural.elements.Protocol;
import com.renlavex.sapio.commons.exemplar.procedural.elements.Step;
import com.renlavex.sapioelnutils.manager.ElnEntryManager;
import com.renlavex.sapioutils.shared.managers.ManagerContext;

import java.util.Collection;

public class DeleteEntriesButton extends DefaultButtonPlugin {

	public DeleteEntriesButton(ManagerContext managerContext) {
		super(managerContext);
	}

	@Override
	public String getToolName() {
		return "Delete Entry";
	}

	@Override
	public ToolType getToolType() {
		return ToolType.ELN_EXPERIMENT_TOOLBAR;
	}

	@Override
	public boolean shouldPromptForConfirmation() {
		return false;
	}

	@Override
	public PluginResult run() throws Throwable {
		ExemplarContext exemplarContext = managerContext.getExemplarContext();
		// The entry manager comes from the exemplar context of the manager context.
		ElnEntryManager elnEntryMan = exemplarContext.getInstance(ElnEntryManager.class);
		Collection<Step> stepsToDelete = ProtocolStepSelectionUtil.selectMultipleSteps(
				StepSelectionDto.builder()
						.promptMessage("Select entries to delete")
						.build(),
				exemplarContext);

		for (Step step : stepsToDelete) {
			// Entries are deleted through the manager one at a time and saved together by the
			// storeChanges call after the loop.
			elnEntryMan.deleteEntry((ExperimentEntry) step.getSource());
		}
		((Protocol) Protocol.ACTIVE_PROTOCOL.get(exemplarContext)).storeChanges();
		return new PluginResult(true);
	}

}
