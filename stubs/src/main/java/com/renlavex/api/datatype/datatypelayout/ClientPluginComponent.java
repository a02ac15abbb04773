// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.datatype.datatypelayout;

import com.renlavex.api.layout.PluginComponentBase;

public class ClientPluginComponent extends PluginComponentBase {
    private ClientPluginComponent(String componentName) {
        super(componentName);
    }

    public static ClientPluginComponentBuilder builder() {
        return new ClientPluginComponentBuilder();
    }

    public static class ClientPluginComponentBuilder {
        private String componentName;

        public ClientPluginComponentBuilder componentName(String componentName) {
            this.componentName = componentName;
            return this;
        }

        public ClientPluginComponent build() {
            return new ClientPluginComponent(componentName);
        }
    }
}
