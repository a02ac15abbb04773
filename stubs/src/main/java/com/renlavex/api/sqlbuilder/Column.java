// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.sqlbuilder;

import java.util.Objects;

/** A column of a table; used as the key of a result row. */
public class Column {
    private final Table table;
    private final String columnName;

    public Column(Table table, String columnName) {
        this.table = table;
        this.columnName = columnName;
    }

    public Table getTable() {
        return table;
    }

    public String getColumnName() {
        return columnName;
    }

    public Condition equalTo(Column other) {
        return new Condition(this, Condition.EQUAL_TO, other);
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == Column.class
                && Objects.equals(table, ((Column) o).table) && Objects.equals(columnName, ((Column) o).columnName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(table, columnName);
    }

    @Override
    public String toString() {
        return table + "." + columnName;
    }
}
