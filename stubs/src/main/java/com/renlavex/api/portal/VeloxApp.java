// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.portal;

/**
 * The application the user is logged in to, with its configuration options.
 */
public interface VeloxApp {

    VeloxAppConfig getConfig(VeloxAppConfigOption option);
}
