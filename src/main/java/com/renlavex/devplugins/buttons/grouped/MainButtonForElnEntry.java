/*
 * Experiment entry toolbar button that lists the tools of type ELN_ENTRY_TOOLBAR, using only the
 * base class's type-and-hidden match.
 */
package com.renlavex.devplugins.buttons.grouped;

import com.renlavex.devplugins.ToolType;

public class MainButtonForElnEntry extends GroupedButtonBase
{
    public MainButtonForElnEntry()
    {
        super();

        this.setExperimentEntryToolbar(true);
    }


    @Override
    protected int getButtonOrder()
    {
        // An offset of 0 gives this button the order of PluginOrder.LAST.
        return 0;
    }

    @Override
    protected String getLine1()
    {
        return "Select Entry";
    }

    @Override
    protected String getLine2()
    {
        return "Development Tool";
    }

    @Override
    protected String getButtonDescription()
    {
        return "Select Entry Development Tool";
    }

    @Override
    protected ToolType getToolType()
    {
        return ToolType.ELN_ENTRY_TOOLBAR;
    }
}
