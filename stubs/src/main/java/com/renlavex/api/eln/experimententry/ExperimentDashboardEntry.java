// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.eln.experimententry;

/** A dashboard entry: shows a dashboard over the records of another entry. */
public class ExperimentDashboardEntry extends ExperimentEntry {

    private String dashboardGuid;
    private Long dataSourceEntryId;

    public ExperimentDashboardEntry(Long experimentEntryId, Long notebookExperimentId, String experimentEntryName,
            String dataTypeName) {
        super(EnbEntryType.Dashboard, experimentEntryId, notebookExperimentId, experimentEntryName, dataTypeName);
    }

    public String getDashboardGuid() {
        return dashboardGuid;
    }

    public void setDashboardGuid(String dashboardGuid) {
        this.dashboardGuid = dashboardGuid;
    }

    public Long getDataSourceEntryId() {
        return dataSourceEntryId;
    }

    public void setDataSourceEntryId(Long dataSourceEntryId) {
        this.dataSourceEntryId = dataSourceEntryId;
    }
}
