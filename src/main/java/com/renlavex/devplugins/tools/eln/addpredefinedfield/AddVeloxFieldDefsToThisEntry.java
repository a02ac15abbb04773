package com.renlavex.devplugins.tools.eln.addpredefinedfield;

import com.renlavex.api.plugin.PluginResult;
import com.renlavex.devplugins.ToolType;
import com.renlavex.devplugins.buttons.DefaultButtonPlugin;
import com.renlavex.sapio.commons.exemplar.procedural.elements.Step;
import com.renlavex.sapioutils.shared.managers.ManagerContext;

/**
 * This ELN ButtonPlugin allows users to, for the active entry, select one or more Velox Field Definitions from a list of preconfigured fields and add the field to the entry
 */
public class AddVeloxFieldDefsToThisEntry extends DefaultButtonPlugin {

  public AddVeloxFieldDefsToThisEntry(ManagerContext managerContext) {
    super(managerContext);
  }

  @Override
  public String getToolName() {
    return "Add Predefined Fields to an Entry (ENB Types Only)";
  }

  @Override
  public ToolType getToolType() {
    return ToolType.ELN_ENTRY_TOOLBAR;
  }

  @Override
  public boolean shouldHideTool() { //Hide the button when the step is not an ENB form or table

    // Uses the same predicate as the experiment toolbar button, so the tool is shown only on ELN
    // form and table entries.
    return !AddPredefinedFieldToEntryHelper.getStepPredicate().test((Step) Step.ACTIVE_STEP.get(exemplarContext));
  }

  @Override
  public PluginResult run() throws Throwable {
    // Acts on the active step; no step selection dialog is shown.
    return new AddPredefinedFieldToEntryHelper(exemplarContext).addPredefinedFieldToEntry((Step) Step.ACTIVE_STEP.get(exemplarContext));
  }

  @Override
  public boolean shouldPromptForConfirmation() {
    return false;
  }
}
