/*
 * Toolbar button on a notebook entry that opens the entry-options editor for the step that is
 * active in the exemplar context. run builds a DisplayEntryOptionsHelper from that context, passes
 * it Step.ACTIVE_STEP, and reports success whether the user saved or cancelled.
 */
package com.renlavex.devplugins.tools.eln.entryoptions;

import com.renlavex.api.plugin.PluginResult;
import com.renlavex.devplugins.ToolType;
import com.renlavex.devplugins.buttons.DefaultButtonPlugin;
import com.renlavex.devplugins.staticstrings.DevToolsStaticStrings;
import com.renlavex.sapio.commons.exemplar.procedural.elements.Step;
import com.renlavex.sapioutils.shared.managers.ManagerContext;

import java.util.Arrays;
import java.util.List;

public class DisplayCurrentEntryOption extends DefaultButtonPlugin {

	/**
	 * Fixed-size list view over DevToolsStaticStrings.GROUP_ARRAY, built once when the class
	 * loads.
	 */
	public static final List<String> AUTHORIZED_GROUPS = Arrays.asList(DevToolsStaticStrings.GROUP_ARRAY);

	public DisplayCurrentEntryOption(ManagerContext managerContext) {
		super(managerContext);
	}

	@Override
	public String getToolName() {
		return "View/Edit entry options";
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
	public PluginResult run() throws Throwable {
		new DisplayEntryOptionsHelper(exemplarContext)
				.promptUserWithStepOptionsWithEditAbility(Step.ACTIVE_STEP.get(exemplarContext));
		return new PluginResult(true);
	}

}
