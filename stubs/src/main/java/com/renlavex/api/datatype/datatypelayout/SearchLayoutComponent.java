// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.datatype.datatypelayout;

import com.renlavex.api.layout.HasCustomReportName;

public class SearchLayoutComponent extends TableLayoutComponentBase implements HasCustomReportName {
    private String customReportName;

    private SearchLayoutComponent(String componentName) {
        super(componentName);
    }

    public static SearchLayoutComponentBuilder builder() {
        return new SearchLayoutComponentBuilder();
    }

    @Override
    public void setCustomReportName(String customReportName) {
        this.customReportName = customReportName;
    }

    public static class SearchLayoutComponentBuilder {
        private String componentName;

        public SearchLayoutComponentBuilder componentName(String componentName) {
            this.componentName = componentName;
            return this;
        }

        public SearchLayoutComponent build() {
            return new SearchLayoutComponent(componentName);
        }
    }
}
