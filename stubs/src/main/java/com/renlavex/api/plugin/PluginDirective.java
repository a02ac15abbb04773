// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.plugin;

/**
 * What the client shows after a plug-in ran (a record form, a table, a task, ...).
 */
public interface PluginDirective {
}
