package com.renlavex.devplugins.buttons;

import com.renlavex.sapioutils.shared.managers.ManagerContext;

public abstract class DefaultButtonPluginForDataRecords extends DefaultButtonPlugin
{
    public DefaultButtonPluginForDataRecords(ManagerContext managerContext)
    {
        super(managerContext);
    }


    /**
     * If true, then offer this tool on the form toolbar
     */
    public abstract boolean shouldShowOnFormToolbar();


    /**
     * If true, then offer this tool on the table toolbar
     */
    public abstract boolean shouldShowOnTableToolbar();

}
