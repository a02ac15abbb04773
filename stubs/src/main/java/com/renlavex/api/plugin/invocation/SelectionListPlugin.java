// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.plugin.invocation;

import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.plugin.invocation.context.SelectionListContext;

/**
 * A plug-in that fills the choices of a selection-list field; its result's return list holds them.
 */
public interface SelectionListPlugin {

    PluginResult runPlugin(SelectionListContext context) throws Throwable;
}
