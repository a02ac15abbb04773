// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.clientcallback;

import com.renlavex.api.datatype.TemporaryDataType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataRecordSelectionCriteria {
    private final boolean multiSelect;
    private final TemporaryDataType temporaryDataType;
    private final List<Map<String, Object>> records;

    private DataRecordSelectionCriteria(boolean multiSelect, TemporaryDataType temporaryDataType,
            List<Map<String, Object>> records) {
        this.multiSelect = multiSelect;
        this.temporaryDataType = temporaryDataType;
        this.records = records;
    }

    public static Builder builder() {
        return new Builder();
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }

    public TemporaryDataType getTemporaryDataType() {
        return temporaryDataType;
    }

    public List<Map<String, Object>> getRecords() {
        return records;
    }

    public static class Builder {
        private boolean multiSelect;
        private TemporaryDataType temporaryDataType;
        private List<Map<String, Object>> records = new ArrayList<>();

        public Builder multiSelect(boolean multiSelect) {
            this.multiSelect = multiSelect;
            return this;
        }

        public Builder temporaryDataType(TemporaryDataType temporaryDataType) {
            this.temporaryDataType = temporaryDataType;
            return this;
        }

        public Builder records(List<Map<String, Object>> records) {
            this.records = records;
            return this;
        }

        public DataRecordSelectionCriteria build() {
            return new DataRecordSelectionCriteria(multiSelect, temporaryDataType, records);
        }
    }
}
