// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.sapioutils.shared.managers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.renlavex.api.report.CustomReport;
import com.renlavex.api.report.ReportColumn;

public final class CustomReportManagerExtender {

    private CustomReportManagerExtender() {
    }

    /** The result rows of a run report, each as a map from column field name to value. */
    public static List<Map<String, Object>> getListOfFieldsFromReportResult(CustomReport report) {
        List<Map<String, Object>> rows = new ArrayList<>();
        if (report == null || report.getResultTable() == null) {
            return rows;
        }
        List<ReportColumn> columns = report.getColumnList();
        for (List<Object> resultRow : report.getResultTable()) {
            Map<String, Object> row = new HashMap<>();
            for (int index = 0; index < columns.size() && index < resultRow.size(); index++) {
                row.put(columns.get(index).getDataFieldName(), resultRow.get(index));
            }
            rows.add(row);
        }
        return rows;
    }
}
