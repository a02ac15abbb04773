// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.eln.experimententry;

/** A dashboard entry of a template. */
public class TemplateDashboardEntry extends TemplateEntry {

    private String dashboardGuid;

    public TemplateDashboardEntry(Long experimentEntryId, String experimentEntryName, String dataTypeName) {
        super(EnbEntryType.TemplateDashboard, experimentEntryId, experimentEntryName, dataTypeName);
    }

    public String getDashboardGuid() {
        return dashboardGuid;
    }

    public void setDashboardGuid(String dashboardGuid) {
        this.dashboardGuid = dashboardGuid;
    }
}
