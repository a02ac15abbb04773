// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.datatype.datatypelayout;

public class TemporaryDataComponent extends TabbableLayoutComponent {
    private TemporaryDataComponent(String componentName) {
        super(componentName);
    }

    public static TemporaryDataComponentBuilder builder() {
        return new TemporaryDataComponentBuilder();
    }

    public static class TemporaryDataComponentBuilder {
        private String componentName;

        public TemporaryDataComponentBuilder componentName(String componentName) {
            this.componentName = componentName;
            return this;
        }

        public TemporaryDataComponent build() {
            return new TemporaryDataComponent(componentName);
        }
    }
}
