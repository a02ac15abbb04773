// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.datatype.datatypelayout;

public class DataTypeFeedComponent extends TabbableLayoutComponent {
    private DataTypeFeedComponent(String componentName) {
        super(componentName);
    }

    public static DataTypeFeedComponentBuilder builder() {
        return new DataTypeFeedComponentBuilder();
    }

    public static class DataTypeFeedComponentBuilder {
        private String componentName;

        public DataTypeFeedComponentBuilder componentName(String componentName) {
            this.componentName = componentName;
            return this;
        }

        public DataTypeFeedComponent build() {
            return new DataTypeFeedComponent(componentName);
        }
    }
}
