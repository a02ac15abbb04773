// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.sqlbuilder;

import java.util.Objects;

public class Table {
    private final String tableName;

    public Table(String tableName) {
        this.tableName = tableName;
    }

    public String getTableName() {
        return tableName;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Table other && Objects.equals(tableName, other.tableName);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(tableName);
    }

    @Override
    public String toString() {
        return tableName;
    }
}
