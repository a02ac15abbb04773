// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.datamanager;

import java.util.ArrayList;
import java.util.List;

public class CsvImportCriteria {
    private final List<CsvColumnMapping> columnDataFieldList;
    private final boolean findExistingRecords;

    public CsvImportCriteria(List<CsvColumnMapping> columnDataFieldList, boolean findExistingRecords) {
        this.columnDataFieldList = columnDataFieldList;
        this.findExistingRecords = findExistingRecords;
    }

    public static Builder builder() {
        return new Builder();
    }

    public List<CsvColumnMapping> getColumnDataFieldList() {
        return columnDataFieldList;
    }

    public boolean isFindExistingRecords() {
        return findExistingRecords;
    }

    public static class Builder {
        private List<CsvColumnMapping> columnDataFieldList = new ArrayList<>();
        private boolean findExistingRecords;

        public Builder columnDataFieldList(List<CsvColumnMapping> columnDataFieldList) {
            this.columnDataFieldList = columnDataFieldList;
            return this;
        }

        public Builder findExistingRecords(boolean findExistingRecords) {
            this.findExistingRecords = findExistingRecords;
            return this;
        }

        public CsvImportCriteria build() {
            return new CsvImportCriteria(columnDataFieldList, findExistingRecords);
        }
    }
}
