/*
 * Opens the single record selected in a data record table as a form view, shown on the table
 * toolbar only. The run checks that exactly one record is selected, then returns a result carrying
 * a form directive for that record.
 */
package com.renlavex.devplugins.tools.datarecord;

import com.renlavex.api.datarecord.DataRecord;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.plugin.directive.DataRecordFormDirective;
import com.renlavex.devplugins.ToolType;
import com.renlavex.devplugins.buttons.DefaultButtonPluginForDataRecords;
import com.renlavex.sapioutils.shared.managers.ManagerContext;

/**
 * ButtonPlugin that provides functionality to open a form view directly from a data records list.
 */
public class ViewExperimentRecordButton extends DefaultButtonPluginForDataRecords {

    public ViewExperimentRecordButton(ManagerContext managerContext) {
        super(managerContext);
    }

    @Override
    public String getToolName() {
        return "View data record as a form view";
    }

    @Override
    public ToolType getToolType() {
        return ToolType.DATARECORD_TOOLBAR;
    }

    @Override
    public boolean shouldPromptForConfirmation() {
        return false;
    }

    @Override
    public boolean shouldShowOnFormToolbar() {
        return false;
    }

    @Override
    public boolean shouldShowOnTableToolbar() {
        return true;
    }

    @Override
    public PluginResult run() throws Throwable {
        // Rejects a missing list, an empty list and any selection of two or more, so the iterator
        // below always has exactly one element.
        if (dataRecordList == null || dataRecordList.isEmpty() || dataRecordList.size() > 1) {
            displayError("Please select a single experiment record to view.");
            return new PluginResult();
        }
        return new PluginResult(true,
                new DataRecordFormDirective((DataRecord) dataRecordList.iterator().next()));
    }
}
