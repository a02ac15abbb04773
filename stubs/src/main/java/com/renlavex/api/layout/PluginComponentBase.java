// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.layout;

import com.renlavex.api.datatype.datatypelayout.TabbableLayoutComponent;

public abstract class PluginComponentBase extends TabbableLayoutComponent {
    private String pluginPath;

    protected PluginComponentBase(String componentName) {
        super(componentName);
    }

    public void setPluginPath(String pluginPath) {
        this.pluginPath = pluginPath;
    }
}
