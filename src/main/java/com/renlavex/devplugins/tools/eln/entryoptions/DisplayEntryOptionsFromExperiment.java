/*
 * Experiment-toolbar counterpart of the entry-options editor: instead of using the active step, it
 * first asks the user to pick one step of the experiment. run builds a default StepSelectionDto
 * and passes it to ProtocolStepSelectionUtil.selectSingleStep. It then hands the chosen step to
 * DisplayEntryOptionsHelper, which shows, edits and stores that entry's options.
 */
package com.renlavex.devplugins.tools.eln.entryoptions;

import com.renlavex.api.plugin.PluginResult;
import com.renlavex.devplugins.ToolType;
import com.renlavex.devplugins.buttons.DefaultButtonPlugin;
import com.renlavex.devplugins.tools.eln.experiment.util.ProtocolStepSelectionUtil;
import com.renlavex.devplugins.tools.eln.experiment.util.StepSelectionDto;
import com.renlavex.sapio.commons.exemplar.procedural.elements.Step;
import com.renlavex.sapioutils.shared.managers.ManagerContext;

public class DisplayEntryOptionsFromExperiment extends DefaultButtonPlugin {

	public DisplayEntryOptionsFromExperiment(ManagerContext managerContext) {
		super(managerContext);
	}

	@Override
	public String getToolName() {
		return "View/Edit entry options";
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
		Step step = ProtocolStepSelectionUtil.selectSingleStep(StepSelectionDto.builder().build(), exemplarContext);
		new DisplayEntryOptionsHelper(exemplarContext).promptUserWithStepOptionsWithEditAbility(step);
		return new PluginResult();
	}

}
