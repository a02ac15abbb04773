// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.sapioutils.shared.managers;

/** The plug-in log the host keeps for a running plug-in. */
public interface PluginLogger {

    void logInfo(String message);

    void logError(String message);

    void logError(String message, Throwable error);

    void logError(Throwable error);
}
