/*
 * Asks for a Record ID, looks the record up across the system and opens its form when found. Blank
 * input ends the run with a default result, and non-numeric input shows an error first. An ID with
 * no record shows a message and returns null rather than a result.
 */
package com.renlavex.devplugins.tools.maintoolbar;

import com.renlavex.api.datarecord.DataRecord;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.plugin.directive.DataRecordFormDirective;
import com.renlavex.devplugins.ToolType;
import com.renlavex.devplugins.buttons.DefaultButtonPlugin;
import com.renlavex.sapioutils.shared.managers.ManagerContext;
import com.renlavex.sapioutils.shared.utilities.NumberUtil;

import org.apache.commons.lang3.StringUtils;

public class FindDataRecordForRecId extends DefaultButtonPlugin
{

    public FindDataRecordForRecId(ManagerContext context)
    {
        super(context);
    }

    @Override
    public String getToolName()
    {
        return "Query System for Record ID";
    }

    @Override
    public ToolType getToolType()
    {
        return ToolType.MAIN_TOOLBAR;
    }

    @Override
    public PluginResult run() throws Throwable
    {
        String recordId = clientCallback.showInputDialog("Enter a Record ID value for a data record to query.");

        // check for empty input
        if (StringUtils.isBlank(recordId))
        {
            // An empty PluginResult, the same as for non-numeric input, rather than an explicit
            // true or false one.
            return new PluginResult();
        }

        // check if numeric
        if (!NumberUtil.isInteger(recordId))
        {
            // NumberUtil.isInteger decides what counts as numeric before Long.parseLong sees the
            // text.
            displayError("Recod ID values must be numeric!");
            return new PluginResult();
        }

        // convert to long variable
        Long recordId_Num = Long.parseLong(recordId);

        // query system for record with given recordId
        final DataRecord record =
                dataRecordManager.querySystemForRecordId(recordId_Num, user);

        // handle non-existent record
        if (record == null)
        {
            displayInfo("A data record with a Record ID value of '" + recordId_Num + "' does not exist in the system.");
            return null;
        }

        // open the record's form
        return new PluginResult(true, new DataRecordFormDirective(record));

    }

    @Override
    public boolean shouldPromptForConfirmation()
    {
        return false;
    }
}
