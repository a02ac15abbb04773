package com.renlavex.devplugins.tools.eln.addpredefinedfield;

import com.renlavex.api.plugin.PluginResult;
import com.renlavex.devplugins.ToolType;
import com.renlavex.devplugins.buttons.DefaultButtonPlugin;
import com.renlavex.devplugins.tools.eln.experiment.util.ProtocolStepSelectionUtil;
import com.renlavex.devplugins.tools.eln.experiment.util.StepSelectionDto;
import com.renlavex.sapio.commons.exemplar.procedural.elements.Step;
import com.renlavex.sapioutils.shared.managers.ManagerContext;

/**
 * This ELN ButtonPlugin allows users to, for the selected entry, select one or more Velox Field Definitions from a list of preconfigured fields and add the field to the entry
 */
public class AddVeloxFieldDefsToEntryFromExperiment extends DefaultButtonPlugin {

  public AddVeloxFieldDefsToEntryFromExperiment(ManagerContext managerContext) {
    super(managerContext);
  }

  @Override
  public String getToolName() {
    return "Add Predefined Fields to an Entry (ENB Types Only)";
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

    // The user picks exactly one step, limited by the helper's predicate to ELN form and table
    // entries.
    Step selectedStep = ProtocolStepSelectionUtil.selectSingleStep(StepSelectionDto.builder()
            .stepSelectionPredicate(AddPredefinedFieldToEntryHelper.getStepPredicate()).build(), exemplarContext);

    // A new helper is built for each run, bound to this plugin's exemplar context.
    return new AddPredefinedFieldToEntryHelper(exemplarContext).addPredefinedFieldToEntry(selectedStep);
  }
}
