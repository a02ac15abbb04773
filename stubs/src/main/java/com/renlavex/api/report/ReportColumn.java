// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.report;

public class ReportColumn {
    private final String dataTypeName;
    private final String dataFieldName;
    private String dataFieldDisplayName;
    private String header;
    private Integer sortBy;
    private Integer sortOrder;

    public ReportColumn(String dataTypeName, String dataFieldName) {
        this.dataTypeName = dataTypeName;
        this.dataFieldName = dataFieldName;
    }

    public ReportColumn copy() {
        ReportColumn copy = new ReportColumn(dataTypeName, dataFieldName);
        copy.dataFieldDisplayName = dataFieldDisplayName;
        copy.header = header;
        copy.sortBy = sortBy;
        copy.sortOrder = sortOrder;
        return copy;
    }

    public String getDataTypeName() {
        return dataTypeName;
    }

    public String getDataFieldName() {
        return dataFieldName;
    }

    public String getDataFieldDisplayName() {
        return dataFieldDisplayName;
    }

    public void setDataFieldDisplayName(String dataFieldDisplayName) {
        this.dataFieldDisplayName = dataFieldDisplayName;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public Integer getSortBy() {
        return sortBy;
    }

    public void setSortBy(Integer sortBy) {
        this.sortBy = sortBy;
    }

    public Integer getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(Integer sortOrder) {
        this.sortOrder = sortOrder;
    }
}
