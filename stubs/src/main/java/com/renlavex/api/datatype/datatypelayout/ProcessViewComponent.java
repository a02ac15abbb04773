// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.datatype.datatypelayout;

public class ProcessViewComponent extends TabbableLayoutComponent {
    private boolean pluginBacked;

    public void setPluginBacked(boolean pluginBacked) {
        this.pluginBacked = pluginBacked;
    }

    private ProcessViewComponent(String componentName) {
        super(componentName);
    }

    public static ProcessViewComponentBuilder builder() {
        return new ProcessViewComponentBuilder();
    }

    public static class ProcessViewComponentBuilder {
        private String componentName;

        public ProcessViewComponentBuilder componentName(String componentName) {
            this.componentName = componentName;
            return this;
        }

        public ProcessViewComponent build() {
            return new ProcessViewComponent(componentName);
        }
    }
}
