// Part of the stand-in for the LIMS host: saved custom reports, the audit log, and report runs over the records.
package com.renlavex.standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.renlavex.api.datarecord.DataRecord;
import com.renlavex.api.report.CustomReport;
import com.renlavex.api.report.ReportColumn;
import com.renlavex.api.report.ReportTerm;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The system's saved custom reports (system reports and users' own), its audit log rows, and the
 * evaluation of a report: one row per record of the report's type (its search type, else the type
 * of its first column or term) together with one related record (ancestor or descendant) of each
 * other type the report names; a record without such a relative gives no row. The term tree is
 * tested on each row; comparisons are numeric when both sides are numbers.
 * <p>
 * In the system file: "customReports" (name, id, system or owner, searchDataType, columns with
 * dataTypeName, dataFieldName, header, sortBy, sortOrder, and a rootTerm tree of leaves
 * {dataTypeName, dataFieldName, operator, value, negated} and nodes {left, operator, right,
 * negated}), "auditLog" (rows of the Auditlog table) and "underOneParent" ([parent, child] type
 * pairs whose child records sit under one parent only).
 */
class StandinReports {
    /** A saved report and whose it is: a system report, or the owner's own. */
    record Saved(CustomReport report, boolean system, String owner) {
    }

    final List<Saved> saved = new ArrayList<>();
    /** Rows of the Auditlog table, column name to value. */
    final List<Map<String, Object>> auditLog = new ArrayList<>();
    private final StandinSystem system;
    private long nextReportId = 1;

    StandinReports(StandinSystem system) {
        this.system = system;
    }

    // ---- the system file ----

    @SuppressWarnings("unchecked")
    void read(ObjectNode root) {
        for (JsonNode pair : root.path("underOneParent")) {
            system.dataTypes.get(pair.get(1).asText()).getParentDataTypeHierarchy(pair.get(0).asText(), null).setUnderMany(false);
        }
        root.path("auditLog").forEach(row -> auditLog.add(StandinSystem.MAPPER.convertValue(row, Map.class)));
        for (JsonNode node : root.path("customReports")) {
            CustomReport report = new CustomReport();
            report.setReportName(node.get("name").asText());
            report.setCustomReportId(node.path("id").asLong(nextReportId));
            nextReportId = Math.max(nextReportId, report.getCustomReportId() + 1);
            report.setSearchDataType(node.path("searchDataType").textValue());
            for (JsonNode col : node.path("columns")) {
                ReportColumn column = report.addColumn(col.get("dataTypeName").asText(), col.get("dataFieldName").asText());
                StandinSystem.apply(column, (ObjectNode) col, "dataTypeName", "dataFieldName");
            }
            if (node.has("rootTerm")) {
                report.addTerm(term(node.get("rootTerm")));
            }
            saved.add(new Saved(report, node.path("system").asBoolean(), node.path("owner").textValue()));
        }
    }

    private static ReportTerm term(JsonNode node) {
        ReportTerm term = node.has("left")
                ? new ReportTerm(term(node.get("left")), node.get("operator").asInt(), term(node.get("right")))
                : new ReportTerm(node.get("dataTypeName").asText(), node.get("dataFieldName").asText(), node.get("operator").asInt(),
                        node.path("value").asText());
        term.setNegated(node.path("negated").asBoolean());
        return term;
    }

    void dump(ObjectNode root) {
        root.putPOJO("auditLog", auditLog);
        for (Saved entry : saved) {
            CustomReport report = entry.report();
            ObjectNode node = root.withArray("customReports").addObject().put("name", report.getReportName())
                    .put("id", report.getCustomReportId()).put("system", entry.system()).put("owner", entry.owner())
                    .put("searchDataType", report.getSearchDataType());
            for (ReportColumn column : report.getColumnList()) {
                node.withArray("columns").addObject().put("dataTypeName", column.getDataTypeName())
                        .put("dataFieldName", column.getDataFieldName()).put("header", column.getHeader())
                        .put("sortBy", column.getSortBy()).put("sortOrder", column.getSortOrder());
            }
            if (report.getRootTerm() != null) {
                node.set("rootTerm", termNode(report.getRootTerm()));
            }
        }
    }

    private static ObjectNode termNode(ReportTerm term) {
        ObjectNode node = StandinSystem.MAPPER.createObjectNode().put("operator", term.getOperator()).put("negated", term.isNegated());
        if (term.getLeftChild() != null) {
            node.set("left", termNode(term.getLeftChild()));
            node.set("right", termNode(term.getRightChild()));
        } else {
            node.put("dataTypeName", term.getDataTypeName()).put("dataFieldName", term.getDataFieldName()).put("value", term.getValue());
        }
        return node;
    }

    // ---- saving ----

    /** Keeps a copy of the report as the user's own; a report without id (-1) gets a new one. */
    void save(CustomReport report, String owner) {
        CustomReport copy = report.copy();
        if (copy.getCustomReportId() < 0) {
            copy.setCustomReportId(nextReportId++);
        }
        saved.removeIf(entry -> entry.report().getCustomReportId() == copy.getCustomReportId());
        saved.add(new Saved(copy, false, owner));
    }

    /** Puts a report under its name: a system report, or the owner's own, replacing one of that name. */
    void put(CustomReport report, boolean systemReport, String owner) {
        saved.removeIf(entry -> entry.report().getReportName().equals(report.getReportName()) && entry.system() == systemReport);
        if (report.getCustomReportId() < 0) {
            report.setCustomReportId(nextReportId++);
        }
        nextReportId = Math.max(nextReportId, report.getCustomReportId() + 1);
        saved.add(new Saved(report, systemReport, owner));
    }

    // ---- running ----

    /** The rows of the report, unpaged: for each row the record of each type it names. */
    List<Map<String, DataRecord>> rows(CustomReport report) {
        Set<String> types = new LinkedHashSet<>();
        if (report.getSearchDataType() != null) {
            types.add(report.getSearchDataType());
        }
        report.getColumnList().forEach(column -> types.add(column.getDataTypeName()));
        report.getTermList().stream().filter(term -> term.getLeftChild() == null).forEach(term -> types.add(term.getDataTypeName()));
        if (types.isEmpty()) {
            throw new IllegalArgumentException("stand-in: the report names no data type");
        }
        String base = types.iterator().next();
        if (!system.dataTypes.containsKey(base)) {
            throw new IllegalArgumentException("stand-in: no data type " + base);
        }
        List<Map<String, DataRecord>> rows = new ArrayList<>();
        for (DataRecord record : system.records.values()) {
            if (record.getDataTypeName().equals(base)) {
                List<Map<String, DataRecord>> combined = List.of(new LinkedHashMap<>(Map.of(base, record)));
                for (String type : types) {
                    if (!type.equals(base)) {
                        combined = join(combined, type, relatives(record, type));
                    }
                }
                combined.stream().filter(row -> matches(report.getRootTerm(), row)).forEach(rows::add);
            }
        }
        return rows;
    }

    private static List<Map<String, DataRecord>> join(List<Map<String, DataRecord>> rows, String type, Set<DataRecord> relatives) {
        List<Map<String, DataRecord>> joined = new ArrayList<>();
        for (Map<String, DataRecord> row : rows) {
            for (DataRecord relative : relatives) {
                Map<String, DataRecord> longer = new LinkedHashMap<>(row);
                longer.put(type, relative);
                joined.add(longer);
            }
        }
        return joined;
    }

    /** The record's ancestors and descendants of the type. */
    static Set<DataRecord> relatives(DataRecord record, String type) {
        Set<DataRecord> found = new LinkedHashSet<>();
        for (boolean up : new boolean[] { true, false }) {
            for (DataRecord relative : reach(record, up)) {
                if (relative.getDataTypeName().equals(type)) {
                    found.add(relative);
                }
            }
        }
        return found;
    }

    /** All ancestors (up) or descendants of the record, without the record itself. */
    static Set<DataRecord> reach(DataRecord record, boolean up) {
        Set<DataRecord> seen = new LinkedHashSet<>();
        List<DataRecord> next = up ? record.getParentList(null) : List.of(record.getChildren(null));
        for (DataRecord step : next) {
            if (seen.add(step)) {
                seen.addAll(reach(step, up));
            }
        }
        seen.remove(record);
        return seen;
    }

    private static boolean matches(ReportTerm term, Map<String, DataRecord> row) {
        if (term == null) {
            return true;
        }
        boolean result;
        if (term.getLeftChild() != null) {
            boolean left = matches(term.getLeftChild(), row);
            result = switch (term.getOperator()) {
                case ReportTerm.AND_OPERATOR -> left && matches(term.getRightChild(), row);
                case ReportTerm.OR_OPERATOR -> left || matches(term.getRightChild(), row);
                case ReportTerm.NOT_OPERATOR -> !left;
                default -> throw new IllegalArgumentException("stand-in: operator " + term.getOperator() + " joins no terms");
            };
        } else {
            result = compare(value(row.get(term.getDataTypeName()), term.getDataFieldName()), term.getOperator(), term.getValue());
        }
        return result != term.isNegated();
    }

    static Object value(DataRecord record, String field) {
        return "RecordId".equals(field) ? (Object) record.getRecordId() : record.getValue(field, null);
    }

    /** SQL-like: an empty value meets no comparison. */
    private static boolean compare(Object stored, int operator, String wanted) {
        if (stored == null || wanted == null) {
            return false;
        }
        int order;
        try {
            order = Double.compare(Double.parseDouble(String.valueOf(stored)), Double.parseDouble(wanted));
        } catch (NumberFormatException notNumbers) {
            order = String.valueOf(stored).compareTo(wanted);
        }
        return switch (operator) {
            case ReportTerm.GREATER_THAN_OPERATOR -> order > 0;
            case ReportTerm.LESS_THAN_OPERATOR -> order < 0;
            case ReportTerm.EQUAL_TO_OPERATOR -> order == 0;
            case ReportTerm.NOT_EQUAL_TO_OPERATOR -> order != 0;
            case ReportTerm.GREATER_THAN_OR_EQUAL_OPERATOR -> order >= 0;
            case ReportTerm.LESS_THAN_OR_EQUAL_OPERATOR -> order <= 0;
            default -> throw new IllegalArgumentException("stand-in: operator " + operator + " compares no values");
        };
    }

    /** The page of the list the report asks for (all of it without a page size). */
    static <T> List<T> page(CustomReport report, List<T> all) {
        if (report.getPageSize() <= 0) {
            return all;
        }
        int from = Math.min(all.size(), report.getPageNumber() * report.getPageSize());
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + report.getPageSize())));
    }
}
