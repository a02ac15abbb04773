// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.datatype.datatypelayout;

import com.renlavex.api.layout.ComponentRelationType;
import com.renlavex.api.layout.DashboardComponentBase;

public class DashboardComponent extends DashboardComponentBase {
    private String dashboardDataTypeName;
    private ComponentRelationType dashboardRelationType;

    public void setDashboardDataTypeName(String dashboardDataTypeName) {
        this.dashboardDataTypeName = dashboardDataTypeName;
    }

    public void setDashboardRelationType(ComponentRelationType dashboardRelationType) {
        this.dashboardRelationType = dashboardRelationType;
    }

    private DashboardComponent(String componentName) {
        super(componentName);
    }

    public static DashboardComponentBuilder builder() {
        return new DashboardComponentBuilder();
    }

    public static class DashboardComponentBuilder {
        private String componentName;

        public DashboardComponentBuilder componentName(String componentName) {
            this.componentName = componentName;
            return this;
        }

        public DashboardComponent build() {
            return new DashboardComponent(componentName);
        }
    }
}
