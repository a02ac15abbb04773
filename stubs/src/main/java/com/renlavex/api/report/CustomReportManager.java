// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.report;

import com.renlavex.api.datarecord.DataRecord;
import com.renlavex.api.user.User;

import java.util.List;

public interface CustomReportManager {
    List<CustomReport> getSystemReportList(User user);

    List<CustomReport> getReportList(User user);

    /** Runs the report and returns it with its result table filled. */
    CustomReport runCustomReport(CustomReport report, User user);

    /** Runs the report and fills its result table. */
    CustomReport runCustomReport(User user, CustomReport report);

    List<DataRecord> runCustomReportForRecords(CustomReport report, User user);

    long getCustomReportCount(CustomReport report, User user);

    CustomReport addAllDataFields(String dataTypeName, CustomReport report);

    void saveCustomReport(User user, CustomReport report);

    void deleteSystemReport(String reportName, User user);

    void deleteCustomReport(User user, String reportName);
}
