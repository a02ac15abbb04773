// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.datatype.datatypelayout;

import java.io.Serializable;

public class TableColumnDefinition implements Serializable {
    private final String dataFieldName;

    private TableColumnDefinition(String dataFieldName) {
        this.dataFieldName = dataFieldName;
    }

    public static TableColumnDefinitionBuilder builder() {
        return new TableColumnDefinitionBuilder();
    }

    public String getDataFieldName() {
        return dataFieldName;
    }

    public static class TableColumnDefinitionBuilder {
        private String dataFieldName;

        public TableColumnDefinitionBuilder dataFieldName(String dataFieldName) {
            this.dataFieldName = dataFieldName;
            return this;
        }

        public TableColumnDefinition build() {
            return new TableColumnDefinition(dataFieldName);
        }
    }
}
