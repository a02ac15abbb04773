/*
 * Form-toolbar button for data record tools. It shares the DATARECORD_TOOLBAR type with the table
 * button, so its match adds a rule: a tool must extend DefaultButtonPluginForDataRecords and
 * return true from shouldShowOnFormToolbar.
 */
package com.renlavex.devplugins.buttons.grouped;

import com.renlavex.api.datarecord.DataRecord;
import com.renlavex.devplugins.ToolType;
import com.renlavex.devplugins.buttons.DefaultButtonPlugin;
import com.renlavex.devplugins.buttons.DefaultButtonPluginForDataRecords;

public class MainButtonForDataRecordForm extends GroupedButtonBase
{

    public MainButtonForDataRecordForm()
    {
        super();

        this.setFormToolbar(true);
    }


    @Override
    protected int getButtonOrder()
    {
        return 0;
    }

    @Override
    protected String getLine1()
    {
        return "Select Record";
    }

    @Override
    protected String getLine2()
    {
        return "Development Tool";
    }

    @Override
    protected String getButtonDescription()
    {
        return "Select development tool to use on this data record";
    }

    @Override
    protected ToolType getToolType()
    {
        return ToolType.DATARECORD_TOOLBAR;
    }

    /**
     * Returns true for any data type name, with no check on the argument.
     */
    public boolean onFormToolbar(String dataTypeName)
    {
        return true;
    }

    public boolean onFormToolbar(DataRecord dataRecord)
    {
        return true;
    }


    @Override
    protected boolean pluginMatchesInvocation(DefaultButtonPlugin plugin)
    {
        // A tool with the right type that does not extend the data record base class is left out
        // here.
        return super.pluginMatchesInvocation(plugin) &&
                (plugin instanceof DefaultButtonPluginForDataRecords &&
                        ((DefaultButtonPluginForDataRecords) plugin).shouldShowOnFormToolbar());
    }
}
