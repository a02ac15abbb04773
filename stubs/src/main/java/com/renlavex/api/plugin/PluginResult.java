// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.plugin;

import java.util.ArrayList;
import java.util.List;

public class PluginResult {
    private final boolean success;
    private PluginDirective pluginDirective;
    private final List<?> returnList;

    /** A result without arguments counts as a successful run. */
    public PluginResult() {
        this(true);
    }

    public PluginResult(boolean success) {
        this.success = success;
        this.returnList = new ArrayList<>();
    }

    public PluginResult(boolean success, PluginDirective pluginDirective) {
        this(success);
        this.pluginDirective = pluginDirective;
    }

    public PluginResult(List<?> returnList) {
        this(true, returnList);
    }

    public PluginResult(boolean success, List<?> returnList) {
        this.success = success;
        this.returnList = returnList;
    }

    public boolean isSuccess() {
        return success;
    }

    public PluginDirective getPluginDirective() {
        return pluginDirective;
    }

    public void setPluginDirective(PluginDirective pluginDirective) {
        this.pluginDirective = pluginDirective;
    }

    public List<?> getReturnList() {
        return returnList;
    }
}
