// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.datatype.datatypelayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TableLayout implements Serializable {
    private final Integer cellSize;
    private List<TableColumnDefinition> tableColumnDefinitionList;

    private TableLayout(Integer cellSize, List<TableColumnDefinition> tableColumnDefinitionList) {
        this.cellSize = cellSize;
        setTableColumnDefinitionList(tableColumnDefinitionList);
    }

    public static TableLayoutBuilder builder() {
        return new TableLayoutBuilder();
    }

    public List<TableColumnDefinition> getTableColumnDefinitionList() {
        return new ArrayList<>(tableColumnDefinitionList);
    }

    public void setTableColumnDefinitionList(List<TableColumnDefinition> tableColumnDefinitionList) {
        this.tableColumnDefinitionList = tableColumnDefinitionList == null
                ? new ArrayList<>() : new ArrayList<>(tableColumnDefinitionList);
    }

    public static class TableLayoutBuilder {
        private Integer cellSize;
        private List<TableColumnDefinition> tableColumnDefinitionList;

        public TableLayoutBuilder cellSize(Integer cellSize) {
            this.cellSize = cellSize;
            return this;
        }

        public TableLayoutBuilder tableColumnDefinitionList(List<TableColumnDefinition> tableColumnDefinitionList) {
            this.tableColumnDefinitionList = tableColumnDefinitionList;
            return this;
        }

        public TableLayout build() {
            return new TableLayout(cellSize, tableColumnDefinitionList);
        }
    }
}
