// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.datatype.datatypelayout;

public class DataTypeNewsFeedComponent extends TabbableLayoutComponent {
    private String dataTypeName;

    public void setDataTypeName(String dataTypeName) {
        this.dataTypeName = dataTypeName;
    }

    private DataTypeNewsFeedComponent(String componentName) {
        super(componentName);
    }

    public static DataTypeNewsFeedComponentBuilder builder() {
        return new DataTypeNewsFeedComponentBuilder();
    }

    public static class DataTypeNewsFeedComponentBuilder {
        private String componentName;

        public DataTypeNewsFeedComponentBuilder componentName(String componentName) {
            this.componentName = componentName;
            return this;
        }

        public DataTypeNewsFeedComponent build() {
            return new DataTypeNewsFeedComponent(componentName);
        }
    }
}
