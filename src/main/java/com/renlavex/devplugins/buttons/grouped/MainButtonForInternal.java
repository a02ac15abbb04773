/*
 * Action menu button that lists the tools of type MAIN_TOOLBAR_FOR_INTERNAL_USERS, matched only by
 * tool type and the hidden flag.
 */
package com.renlavex.devplugins.buttons.grouped;

import com.renlavex.devplugins.ToolType;
import com.renlavex.sapioutils.shared.enums.PluginOrder;

public class MainButtonForInternal extends GroupedButtonBase
{

    public MainButtonForInternal()
    {
        super();

        this.setActionMenu(true);
    }

    @Override
    protected int getButtonOrder()
    {
        // The final order is twice LAST's order plus 101, so this button comes right after the
        // general tools button.
        return PluginOrder.LAST.getOrder() + 101;
    }

    @Override
    protected String getLine1()
    {
        return "Select Internal System";
    }

    @Override
    protected String getLine2()
    {
        return "Development Tool";
    }

    @Override
    protected String getButtonDescription()
    {
        return "The internal development tools are meant for executing rare, and specific actions across the system. Please ensure that a database is backed up prior to executing any actions from this list of tools.";
    }

    @Override
    protected ToolType getToolType()
    {
        return ToolType.MAIN_TOOLBAR_FOR_INTERNAL_USERS;
    }
}
