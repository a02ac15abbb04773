// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.layout;

public class CalendarReportDataSource extends CalendarDataSourceBase {
    private String reportName;
    private ComponentRelationType queryRestriction;

    @Override
    public CalendarDataSourceType getDataSourceType() {
        return CalendarDataSourceType.REPORT;
    }

    public String getReportName() {
        return reportName;
    }

    public void setReportName(String reportName) {
        this.reportName = reportName;
    }

    public void setQueryRestriction(ComponentRelationType queryRestriction) {
        this.queryRestriction = queryRestriction;
    }
}
