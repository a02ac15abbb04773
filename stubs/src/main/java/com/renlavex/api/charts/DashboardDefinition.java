// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.charts;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DashboardDefinition implements Serializable {
    private final String dashboardGuid;
    private final String displayName;
    private final DashboardScope dashboardScope;
    private List<ChartDefinition<?>> chartDefinitionList = new ArrayList<>();

    public DashboardDefinition(String dashboardGuid, String displayName, DashboardScope dashboardScope) {
        this.dashboardGuid = dashboardGuid;
        this.displayName = displayName;
        this.dashboardScope = dashboardScope;
    }

    public String getDashboardGuid() {
        return dashboardGuid;
    }

    public DashboardScope getDashboardScope() {
        return dashboardScope;
    }

    public String getDisplayName() {
        return displayName;
    }

    public List<ChartDefinition<?>> getChartDefinitionList() {
        return new ArrayList<>(chartDefinitionList);
    }

    public void setChartDefinitionList(List<ChartDefinition<?>> chartDefinitionList) {
        this.chartDefinitionList = chartDefinitionList == null ? new ArrayList<>() : new ArrayList<>(chartDefinitionList);
    }
}
