// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.datamanager;

/** Maps one CSV column to a data type field. */
public class CsvColumnMapping {
    public enum MappingOption {
        OVERWRITE_NULL
    }

    private final String dataTypeName;
    private final String dataFieldName;
    private final boolean isFileIdentifier;
    private final String columnName;
    private final boolean isCaseSensitive;
    private final MappingOption mappingOption;

    public CsvColumnMapping(String dataTypeName, String dataFieldName, boolean isFileIdentifier, String columnName,
            boolean isCaseSensitive, MappingOption mappingOption) {
        this.dataTypeName = dataTypeName;
        this.dataFieldName = dataFieldName;
        this.isFileIdentifier = isFileIdentifier;
        this.columnName = columnName;
        this.isCaseSensitive = isCaseSensitive;
        this.mappingOption = mappingOption;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getDataTypeName() {
        return dataTypeName;
    }

    public String getDataFieldName() {
        return dataFieldName;
    }

    public boolean isFileIdentifier() {
        return isFileIdentifier;
    }

    public String getColumnName() {
        return columnName;
    }

    public boolean isCaseSensitive() {
        return isCaseSensitive;
    }

    public MappingOption getMappingOption() {
        return mappingOption;
    }

    public static class Builder {
        private String dataTypeName;
        private String dataFieldName;
        private boolean isFileIdentifier;
        private String columnName;
        private boolean isCaseSensitive;
        private MappingOption mappingOption;

        public Builder dataTypeName(String dataTypeName) {
            this.dataTypeName = dataTypeName;
            return this;
        }

        public Builder dataFieldName(String dataFieldName) {
            this.dataFieldName = dataFieldName;
            return this;
        }

        public Builder isFileIdentifier(boolean isFileIdentifier) {
            this.isFileIdentifier = isFileIdentifier;
            return this;
        }

        public Builder columnName(String columnName) {
            this.columnName = columnName;
            return this;
        }

        public Builder isCaseSensitive(boolean isCaseSensitive) {
            this.isCaseSensitive = isCaseSensitive;
            return this;
        }

        public Builder mappingOption(MappingOption mappingOption) {
            this.mappingOption = mappingOption;
            return this;
        }

        public CsvColumnMapping build() {
            return new CsvColumnMapping(dataTypeName, dataFieldName, isFileIdentifier, columnName, isCaseSensitive,
                    mappingOption);
        }
    }
}
