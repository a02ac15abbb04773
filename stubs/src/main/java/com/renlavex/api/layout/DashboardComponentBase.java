// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.layout;

import com.renlavex.api.datatype.datatypelayout.TabbableLayoutComponent;

public abstract class DashboardComponentBase extends TabbableLayoutComponent {
    private String customReportName;
    private String dashboardDefinitionGuid;
    private boolean showChartTitleInHeader;

    protected DashboardComponentBase(String componentName) {
        super(componentName);
    }

    public void setCustomReportName(String customReportName) {
        this.customReportName = customReportName;
    }

    public void setDashboardDefinitionGuid(String dashboardDefinitionGuid) {
        this.dashboardDefinitionGuid = dashboardDefinitionGuid;
    }

    public void setShowChartTitleInHeader(boolean showChartTitleInHeader) {
        this.showChartTitleInHeader = showChartTitleInHeader;
    }
}
