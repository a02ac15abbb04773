// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.plugin.invocation;

import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.plugin.invocation.context.ActionMenuContext;
import com.renlavex.api.plugin.invocation.context.OnActionMenuContext;

import java.util.Set;

/**
 * A plug-in offered in the action menu: the host asks onActionMenu whether to show it, then runs it.
 */
public interface ActionMenuPlugin {

    PluginResult runPlugin(ActionMenuContext context) throws Throwable;

    boolean onActionMenu(OnActionMenuContext context) throws Throwable;

    String getLine1Text();

    String getLine2Text();

    byte[] getIcon();

    /** The licence feature the plug-in needs; null when it needs none. */
    default String getPluginFeatureId() {
        return null;
    }

    /** The groups the plug-in is offered to; null offers it to every group. */
    default Set<String> getUserGroupWhitelist() {
        return null;
    }
}
