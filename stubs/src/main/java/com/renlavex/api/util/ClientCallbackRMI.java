// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.util;

/**
 * The remote handle of the client callback that store and delete calls receive.
 */
public interface ClientCallbackRMI {
}
