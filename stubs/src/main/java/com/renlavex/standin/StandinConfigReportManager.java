// Part of the stand-in for the LIMS host: the saved custom reports of the in-memory system.
package com.renlavex.standin;

import com.renlavex.api.datarecord.DataRecord;
import com.renlavex.api.report.CustomReport;
import com.renlavex.api.report.CustomReportManager;
import com.renlavex.api.user.User;

import java.util.List;

/**
 * The system's saved reports (system reports and users' custom reports), listed, saved and
 * deleted by name. Running a report over the records is not part of this manager.
 */
class StandinConfigReportManager implements CustomReportManager {
    private final StandinConfiguration configuration;

    StandinConfigReportManager(StandinSystem system) {
        this.configuration = system.configuration;
    }

    @Override
    public List<CustomReport> getSystemReportList(User user) {
        return configuration.reports.values().stream().filter(r -> configuration.systemReports.contains(r.getReportName())).toList();
    }

    @Override
    public List<CustomReport> getReportList(User user) {
        return configuration.reports.values().stream().filter(r -> !configuration.systemReports.contains(r.getReportName())).toList();
    }

    @Override
    public void saveCustomReport(User user, CustomReport report) {
        configuration.putReport(report, false);
    }

    @Override
    public void deleteSystemReport(String reportName, User user) {
        if (configuration.systemReports.remove(reportName)) {
            configuration.reports.remove(reportName);
        }
    }

    @Override
    public void deleteCustomReport(User user, String reportName) {
        if (!configuration.systemReports.contains(reportName)) {
            configuration.reports.remove(reportName);
        }
    }

    private static UnsupportedOperationException notProvided(String method) {
        return new UnsupportedOperationException("stand-in: CustomReportManager." + method + " is not provided");
    }

    @Override
    public CustomReport runCustomReport(CustomReport report, User user) {
        throw notProvided("runCustomReport");
    }

    @Override
    public CustomReport runCustomReport(User user, CustomReport report) {
        throw notProvided("runCustomReport");
    }

    @Override
    public List<DataRecord> runCustomReportForRecords(CustomReport report, User user) {
        throw notProvided("runCustomReportForRecords");
    }

    @Override
    public long getCustomReportCount(CustomReport report, User user) {
        throw notProvided("getCustomReportCount");
    }

    @Override
    public CustomReport addAllDataFields(String dataTypeName, CustomReport report) {
        throw notProvided("addAllDataFields");
    }
}
