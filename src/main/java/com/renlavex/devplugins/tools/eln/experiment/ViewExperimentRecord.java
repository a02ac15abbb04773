/*
 * Adds an ELN experiment toolbar button that opens the current notebook experiment's data record
 * in a form. run shows no dialog of its own; it returns a successful result carrying a form
 * directive for that record, and the button skips the confirmation prompt.
 */
package com.renlavex.devplugins.tools.eln.experiment;

import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.plugin.directive.DataRecordFormDirective;
import com.renlavex.devplugins.ToolType;
import com.renlavex.devplugins.buttons.DefaultButtonPlugin;
import com.renlavex.sapioutils.shared.managers.ManagerContext;

/**
 * View Experiment Record is meant to allow users to view an ELN Experiment DataRecord.
 */
public class ViewExperimentRecord extends DefaultButtonPlugin {

    /**
     * @param context the ManagerContext
     */
    public ViewExperimentRecord(final ManagerContext context) {
        super(context);
    }

    @Override
    public String getToolName() {
        return "View Experiment Record";
    }

    @Override
    public ToolType getToolType() {
        return ToolType.ELN_EXPERIMENT_TOOLBAR;
    }

    @Override
    public PluginResult run() throws Throwable {
        // The record is fetched for the current user each time the button runs.
        return new PluginResult(true, new DataRecordFormDirective(notebookExperiment.getExperimentDataRecord(user)));
    }

    @Override
    public boolean shouldPromptForConfirmation() {
        return false;
    }
}
