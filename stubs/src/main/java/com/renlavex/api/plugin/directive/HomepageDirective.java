// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.plugin.directive;

import com.renlavex.api.plugin.PluginDirective;

/**
 * Sends the user back to the home page.
 */
public class HomepageDirective implements PluginDirective {
}
