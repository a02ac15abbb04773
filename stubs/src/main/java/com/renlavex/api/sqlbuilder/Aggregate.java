// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.sqlbuilder;

import java.util.Objects;

/** An aggregate over a column, e.g. COUNT(table.column); selected like a column. */
public class Aggregate extends Column {
    public static final String COUNT = "COUNT";

    private final String function;
    private final Column column;

    public Aggregate(String function, Column column) {
        super(column.getTable(), column.getColumnName());
        this.function = function;
        this.column = column;
    }

    public static Column count(Column column) {
        return new Aggregate(COUNT, column);
    }

    public String getFunction() {
        return function;
    }

    public Column getColumn() {
        return column;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Aggregate other && Objects.equals(function, other.function)
                && Objects.equals(column, other.column);
    }

    @Override
    public int hashCode() {
        return Objects.hash(function, column);
    }

    @Override
    public String toString() {
        return function + "(" + column + ")";
    }
}
