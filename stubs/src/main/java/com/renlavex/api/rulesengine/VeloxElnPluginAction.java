// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.rulesengine;

public class VeloxElnPluginAction extends VeloxElnAction implements HasPluginPath {
    private String pluginPath;

    @Override
    public String getPluginPath() {
        return pluginPath;
    }

    @Override
    public void setPluginPath(String pluginPath) {
        this.pluginPath = pluginPath;
    }
}
