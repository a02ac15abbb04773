// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.plugin.invocation;

import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.plugin.invocation.context.FormToolbarContext;
import com.renlavex.api.plugin.invocation.context.OnFormToolbarContext;

/**
 * A plug-in offered on a record form's toolbar: the host asks onFormToolbar whether to show it, then runs it.
 */
public interface FormToolbarPlugin {

    PluginResult runPlugin(FormToolbarContext context) throws Throwable;

    boolean onFormToolbar(OnFormToolbarContext context) throws Throwable;

    String getLine1Text();

    String getLine2Text();

    byte[] getIcon();

    /** The licence feature the plug-in needs; null when it needs none. */
    default String getPluginFeatureId() {
        return null;
    }
}
