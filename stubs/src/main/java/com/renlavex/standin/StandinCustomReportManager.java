// Part of the stand-in for the LIMS host: custom reports, saved and run over the in-memory records.
package com.renlavex.standin;

import com.renlavex.api.datarecord.DataRecord;
import com.renlavex.api.datatype.DataTypeDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxFieldDefinition;
import com.renlavex.api.report.CustomReport;
import com.renlavex.api.report.CustomReportManager;
import com.renlavex.api.report.ReportColumn;
import com.renlavex.api.user.User;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** Lists, saves, deletes and runs custom reports (see {@link StandinReports} for how a run reads the records). */
class StandinCustomReportManager implements CustomReportManager {
    private final StandinSystem system;

    StandinCustomReportManager(StandinSystem system) {
        this.system = system;
    }

    private List<CustomReport> list(boolean systemReports, User user) {
        return system.reports.saved.stream()
                .filter(entry -> systemReports ? entry.system() : !entry.system() && user.getUsername().equals(entry.owner()))
                .map(entry -> entry.report().copy()).collect(Collectors.toList());
    }

    @Override
    public List<CustomReport> getSystemReportList(User user) {
        return list(true, user);
    }

    @Override
    public List<CustomReport> getReportList(User user) {
        return list(false, user);
    }

    @Override
    public CustomReport runCustomReport(CustomReport report, User user) {
        List<List<Object>> table = new ArrayList<>();
        for (Map<String, DataRecord> row : StandinReports.page(report, system.reports.rows(report))) {
            List<Object> values = new ArrayList<>();
            for (ReportColumn column : report.getColumnList()) {
                values.add(StandinReports.value(row.get(column.getDataTypeName()), column.getDataFieldName()));
            }
            table.add(values);
        }
        report.setResultTable(table);
        return report;
    }

    @Override
    public CustomReport runCustomReport(User user, CustomReport report) {
        return runCustomReport(report, user);
    }

    /** The distinct records of the report's type, paged. */
    @Override
    public List<DataRecord> runCustomReportForRecords(CustomReport report, User user) {
        List<Map<String, DataRecord>> rows = system.reports.rows(report);
        LinkedHashSet<DataRecord> records = new LinkedHashSet<>();
        rows.forEach(row -> records.add(row.values().iterator().next()));
        return StandinReports.page(report, new ArrayList<>(records));
    }

    @Override
    public long getCustomReportCount(CustomReport report, User user) {
        return system.reports.rows(report).size();
    }

    /**
     * A RecordId column, a column for each field of the type, then one for each other field its
     * records hold (a field taken off a definition that is not stored yet is still a stored column).
     */
    @Override
    public CustomReport addAllDataFields(String dataTypeName, CustomReport report) {
        DataTypeDefinition type = system.dataTypes.get(dataTypeName);
        if (type == null) {
            throw new IllegalArgumentException("stand-in: no data type " + dataTypeName);
        }
        Map<String, VeloxFieldDefinition<?>> fields = type.getVeloxFieldDefinitionMap(null);
        if (!fields.containsKey("RecordId")) {
            report.addColumn(dataTypeName, "RecordId");
        }
        for (VeloxFieldDefinition<?> field : fields.values()) {
            report.addColumn(dataTypeName, field.getDataFieldName()).setDataFieldDisplayName(field.getDisplayName());
        }
        LinkedHashSet<String> stored = new LinkedHashSet<>();
        system.records.values().stream().filter(record -> record.getDataTypeName().equals(dataTypeName))
                .forEach(record -> stored.addAll(record.getFields(null).keySet()));
        stored.stream().filter(name -> !fields.containsKey(name) && !"RecordId".equals(name))
                .forEach(name -> report.addColumn(dataTypeName, name));
        return report;
    }

    @Override
    public void saveCustomReport(User user, CustomReport report) {
        system.reports.save(report, user.getUsername());
    }

    @Override
    public void deleteSystemReport(String reportName, User user) {
        system.reports.saved.removeIf(entry -> entry.system() && entry.report().getReportName().equals(reportName));
    }

    @Override
    public void deleteCustomReport(User user, String reportName) {
        system.reports.saved.removeIf(entry -> !entry.system() && user.getUsername().equals(entry.owner())
                && entry.report().getReportName().equals(reportName));
    }
}
