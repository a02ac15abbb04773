/*
 * Action menu button that lists the tools of type MAIN_TOOLBAR, matched only by tool type and the
 * hidden flag.
 */
package com.renlavex.devplugins.buttons.grouped;

import com.renlavex.devplugins.ToolType;
import com.renlavex.sapioutils.shared.enums.PluginOrder;

public class MainButtonForGeneral extends GroupedButtonBase
{

    public MainButtonForGeneral()
    {
        super();

        this.setActionMenu(true);
    }

    @Override
    protected int getButtonOrder()
    {
        // The base constructor adds PluginOrder.LAST again, so the final order is twice LAST's
        // order plus 100, one below the internal tools button.
        return PluginOrder.LAST.getOrder() + 100;
    }

    @Override
    protected String getLine1()
    {
        return "Select System";
    }

    @Override
    protected String getLine2()
    {
        return "Development Tool";
    }

    @Override
    protected String getButtonDescription()
    {
        return "System development tools are provided for the purpose of simplifying certain actions during the development cycle of " +
                "the LIMS project. These tools are not expected to be accessible to the normal LIMS users within the production environment.";
    }

    @Override
    protected ToolType getToolType()
    {
        return ToolType.MAIN_TOOLBAR;
    }
}
