// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.datatype.pojo;

import com.renlavex.api.datatype.fielddefinition.SortDirection;

/** A column of a table entry or layout: the field shown and how the table is sorted on it. */
public class TableColumn {
    private String dataTypeName;
    private String dataFieldName;
    private SortDirection sortDirection = SortDirection.None;
    private int sortOrder;

    public TableColumn(String dataFieldName) {
        this.dataFieldName = dataFieldName;
    }

    public TableColumn(String dataTypeName, String dataFieldName, SortDirection sortDirection, int sortOrder) {
        this.dataTypeName = dataTypeName;
        this.dataFieldName = dataFieldName;
        this.sortDirection = sortDirection;
        this.sortOrder = sortOrder;
    }

    public static TableColumnBuilder builder() {
        return new TableColumnBuilder();
    }

    public String getDataTypeName() {
        return dataTypeName;
    }

    public String getDataFieldName() {
        return dataFieldName;
    }

    public SortDirection getSortDirection() {
        return sortDirection;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    @Override
    public String toString() {
        return "TableColumn[" + dataTypeName + "." + dataFieldName + ", " + sortDirection + " " + sortOrder + "]";
    }

    public static class TableColumnBuilder {
        private String dataFieldName;
        private SortDirection sortDirection = SortDirection.None;

        public TableColumnBuilder dataFieldName(String dataFieldName) {
            this.dataFieldName = dataFieldName;
            return this;
        }

        public TableColumnBuilder sortDirection(SortDirection sortDirection) {
            this.sortDirection = sortDirection;
            return this;
        }

        public TableColumn build() {
            return new TableColumn(null, dataFieldName, sortDirection, 0);
        }
    }
}
