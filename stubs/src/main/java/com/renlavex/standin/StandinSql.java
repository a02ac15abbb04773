// Part of the stand-in for the LIMS host: SqlBuilder queries evaluated over the in-memory state.
package com.renlavex.standin;

import com.renlavex.api.datarecord.DataRecord;
import com.renlavex.api.sqlbuilder.Aggregate;
import com.renlavex.api.sqlbuilder.Column;
import com.renlavex.api.sqlbuilder.Condition;
import com.renlavex.api.sqlbuilder.SqlBuilder;
import com.renlavex.api.sqlbuilder.Table;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Runs a SqlBuilder query: the tables are a data type's records (RecordId and its fields),
 * Auditlog (the system's audit log rows), Ancestors (RecordId, AncestorId: one row per record and
 * each of its ancestors) and DataRecordRef (RecordId, ParentRecordId: one row per parent link).
 * Inner joins keep the row pairs whose columns are equal. A query that selects a COUNT gives one
 * row, counting the non-empty values; any other gives the selected columns of every row.
 */
final class StandinSql {
    private StandinSql() {
    }

    static List<Map<Column, Object>> query(StandinSystem system, SqlBuilder sql) {
        List<Map<Table, Map<String, Object>>> rows = new ArrayList<>();
        for (Map<String, Object> row : table(system, sql.getFromTable())) {
            rows.add(new LinkedHashMap<>(Map.of(sql.getFromTable(), row)));
        }
        for (SqlBuilder.Join join : sql.getJoins()) {
            List<Map<Table, Map<String, Object>>> joined = new ArrayList<>();
            List<Map<String, Object>> right = table(system, join.getTable());
            for (Map<Table, Map<String, Object>> row : rows) {
                for (Map<String, Object> other : right) {
                    Map<Table, Map<String, Object>> longer = new LinkedHashMap<>(row);
                    longer.put(join.getTable(), other);
                    if (join.getCondition() == null || holds(join.getCondition(), longer)) {
                        joined.add(longer);
                    }
                }
            }
            rows = joined;
        }
        List<Map<Column, Object>> result = new ArrayList<>();
        if (sql.getSelectColumns().stream().anyMatch(column -> column instanceof Aggregate)) {
            Map<Column, Object> counts = new LinkedHashMap<>();
            for (Column column : sql.getSelectColumns()) {
                Column counted = column instanceof Aggregate aggregate ? aggregate.getColumn() : column;
                counts.put(column, rows.stream().filter(row -> value(row, counted) != null).count());
            }
            result.add(counts);
            return result;
        }
        for (Map<Table, Map<String, Object>> row : rows) {
            Map<Column, Object> values = new LinkedHashMap<>();
            sql.getSelectColumns().forEach(column -> values.put(column, value(row, column)));
            result.add(values);
        }
        return result;
    }

    /**
     * Only equality conditions can be evaluated here: any other operator throws
     * IllegalArgumentException, whereas a SQL database would evaluate it. Both sides are compared
     * as strings, so 7 and "7" match, and a null left value never matches.
     */
    private static boolean holds(Condition condition, Map<Table, Map<String, Object>> row) {
        if (!Condition.EQUAL_TO.equals(condition.getOperator())) {
            throw new IllegalArgumentException("stand-in: cannot evaluate " + condition);
        }
        Object left = value(row, condition.getLeft());
        return left != null && Objects.equals(String.valueOf(left), String.valueOf(value(row, condition.getRight())));
    }

    private static Object value(Map<Table, Map<String, Object>> row, Column column) {
        Map<String, Object> tableRow = row.get(column.getTable());
        if (tableRow == null) {
            throw new IllegalArgumentException("stand-in: " + column + " is not in the query");
        }
        return tableRow.get(column.getColumnName());
    }

    private static List<Map<String, Object>> table(StandinSystem system, Table table) {
        List<Map<String, Object>> rows = new ArrayList<>();
        String name = table.getTableName();
        if (name.equalsIgnoreCase("Auditlog")) {
            rows.addAll(system.reports.auditLog);
        } else if (name.equalsIgnoreCase("Ancestors") || name.equalsIgnoreCase("DataRecordRef")) {
            boolean all = name.equalsIgnoreCase("Ancestors");
            for (DataRecord record : system.records.values()) {
                for (DataRecord parent : all ? StandinReports.reach(record, true) : record.getParentList(null)) {
                    rows.add(Map.of("RecordId", record.getRecordId(), all ? "AncestorId" : "ParentRecordId", parent.getRecordId()));
                }
            }
        } else if (system.dataTypes.containsKey(name)) {
            for (DataRecord record : system.records.values()) {
                if (record.getDataTypeName().equals(name)) {
                    Map<String, Object> row = new LinkedHashMap<>(record.getFields(null));
                    row.put("RecordId", record.getRecordId());
                    rows.add(row);
                }
            }
        } else {
            throw new IllegalArgumentException("stand-in: no table " + name);
        }
        return rows;
    }
}
