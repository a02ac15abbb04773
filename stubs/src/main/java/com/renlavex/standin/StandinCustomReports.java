// Part of the stand-in for the LIMS host: custom reports run over the records of the in-memory system.
package com.renlavex.standin;

import com.renlavex.api.datarecord.DataRecord;
import com.renlavex.api.datatype.DataTypeDefinition;
import com.renlavex.api.report.CustomReport;
import com.renlavex.api.report.CustomReportManager;
import com.renlavex.api.report.ReportColumn;
import com.renlavex.api.report.ReportTerm;
import com.renlavex.api.user.User;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Runs a report over the records of its first column's data type: the terms (compare terms on
 * that type's fields, joined by AND/OR) filter them, records come in record id order, and a page
 * size above zero gives only the asked page. Saved reports are not provided yet.
 */
class StandinCustomReports implements CustomReportManager {
    private final StandinSystem system;

    StandinCustomReports(StandinSystem system) {
        this.system = system;
    }

    private static UnsupportedOperationException notProvided(String method) {
        return new UnsupportedOperationException("stand-in: CustomReportManager." + method + " is not provided");
    }

    @Override
    public CustomReport runCustomReport(CustomReport report, User user) {
        List<DataRecord> found = runCustomReportForRecords(report, user);
        List<List<Object>> table = new ArrayList<>();
        for (DataRecord record : found) {
            List<Object> row = new ArrayList<>();
            report.getColumnList().forEach(column -> row.add(value(record, column.getDataFieldName())));
            table.add(row);
        }
        report.setResultTable(table);
        return report;
    }

    @Override
    public CustomReport runCustomReport(User user, CustomReport report) {
        return runCustomReport(report, user);
    }

    @Override
    public List<DataRecord> runCustomReportForRecords(CustomReport report, User user) {
        String type = report.getColumnList().isEmpty() ? report.getSearchDataType() : report.getColumnList().get(0).getDataTypeName();
        List<DataRecord> found = system.records.values().stream().filter(record -> record.getDataTypeName().equalsIgnoreCase(type))
                .filter(record -> matches(record, report.getRootTerm())).sorted((a, b) -> Long.compare(a.getRecordId(), b.getRecordId()))
                .collect(Collectors.toList());
        if (report.getPageSize() > 0) {
            int from = Math.min(found.size(), report.getPageNumber() * report.getPageSize());
            found = found.subList(from, Math.min(found.size(), from + report.getPageSize()));
        }
        return new ArrayList<>(found);
    }

    private static Object value(DataRecord record, String field) {
        return "RecordId".equalsIgnoreCase(field) ? (Object) record.getRecordId() : record.getValue(field, null);
    }

    private static boolean matches(DataRecord record, ReportTerm term) {
        if (term == null) {
            return true;
        }
        boolean result;
        if (term.getOperator() == ReportTerm.AND_OPERATOR) {
            result = matches(record, term.getLeftChild()) && matches(record, term.getRightChild());
        } else if (term.getOperator() == ReportTerm.OR_OPERATOR) {
            result = matches(record, term.getLeftChild()) || matches(record, term.getRightChild());
        } else {
            Object stored = value(record, term.getDataFieldName());
            int compared = compare(stored, term.getValue());
            result = switch (term.getOperator()) {
                case ReportTerm.GREATER_THAN_OPERATOR -> stored != null && compared > 0;
                case ReportTerm.LESS_THAN_OPERATOR -> stored != null && compared < 0;
                case ReportTerm.EQUAL_TO_OPERATOR -> stored != null && compared == 0;
                case ReportTerm.NOT_EQUAL_TO_OPERATOR -> stored == null || compared != 0;
                case ReportTerm.GREATER_THAN_OR_EQUAL_OPERATOR -> stored != null && compared >= 0;
                case ReportTerm.LESS_THAN_OR_EQUAL_OPERATOR -> stored != null && compared <= 0;
                default -> throw new IllegalArgumentException("stand-in: report operator " + term.getOperator() + " is not provided");
            };
        }
        return term.isNegated() != result;
    }

    /** Numbers compare as numbers, anything else as text. */
    private static int compare(Object stored, String wanted) {
        if (stored == null || wanted == null) {
            return stored == wanted ? 0 : -1;
        }
        try {
            return Double.compare(Double.parseDouble(String.valueOf(stored)), Double.parseDouble(wanted));
        } catch (NumberFormatException e) {
            return String.valueOf(stored).compareTo(wanted);
        }
    }

    /**
     * Adds a RecordId column and one column for each stored field of the data type: its defined
     * fields and any other field its records hold (a field taken off a definition that is not
     * stored yet is still a column of the stored records).
     */
    @Override
    public CustomReport addAllDataFields(String dataTypeName, CustomReport report) {
        DataTypeDefinition type = system.dataTypes.get(dataTypeName);
        if (type == null) {
            throw new IllegalArgumentException("No data type " + dataTypeName);
        }
        Set<String> fields = new LinkedHashSet<>(type.getVeloxFieldDefinitionMap(null).keySet());
        system.records.values().stream().filter(record -> record.getDataTypeName().equalsIgnoreCase(dataTypeName))
                .forEach(record -> fields.addAll(record.getFields(null).keySet()));
        report.addColumn(dataTypeName, "RecordId");
        fields.stream().filter(name -> !"RecordId".equals(name)).forEach(name -> report.addColumn(dataTypeName, name));
        return report;
    }

    @Override
    public long getCustomReportCount(CustomReport report, User user) {
        return runCustomReportForRecords(report, user).size();
    }

    @Override
    public List<CustomReport> getSystemReportList(User user) {
        throw notProvided("getSystemReportList");
    }

    @Override
    public List<CustomReport> getReportList(User user) {
        throw notProvided("getReportList");
    }

    @Override
    public void saveCustomReport(User user, CustomReport report) {
        throw notProvided("saveCustomReport");
    }

    @Override
    public void deleteSystemReport(String reportName, User user) {
        throw notProvided("deleteSystemReport");
    }

    @Override
    public void deleteCustomReport(User user, String reportName) {
        throw notProvided("deleteCustomReport");
    }
}
