// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.sapio.commons.exemplar.report;

import com.renlavex.api.report.CustomReport;
import com.renlavex.api.report.ReportColumn;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class CustomReportUtil {

    private CustomReportUtil() {
    }

    /** The rows of a run report, each as column to value in column order. */
    public static List<Map<ReportColumn, Object>> getResultReportColumnListView(CustomReport report) {
        List<ReportColumn> columns = report.getColumnList();
        List<Map<ReportColumn, Object>> rows = new ArrayList<>();
        for (List<Object> resultRow : report.getResultTable()) {
            Map<ReportColumn, Object> row = new LinkedHashMap<>();
            for (int i = 0; i < columns.size(); i++) {
                row.put(columns.get(i), i < resultRow.size() ? resultRow.get(i) : null);
            }
            rows.add(row);
        }
        return rows;
    }
}
