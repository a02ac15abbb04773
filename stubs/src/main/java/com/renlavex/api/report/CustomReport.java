// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.report;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * A custom report definition (columns, a tree of terms, search type, paging) and, after a run,
 * its result table: one row per result, one value per column in column order.
 */
public class CustomReport {
    private long customReportId = -1L;
    private String reportName;
    private String searchDataType;
    private int pageSize;
    private int pageNumber;
    private List<ReportColumn> columnList = new ArrayList<>();
    private List<ReportTerm> termList = new ArrayList<>();
    private ReportTerm rootTerm;
    private List<List<Object>> resultTable = new ArrayList<>();

    public ReportColumn addColumn(String dataTypeName, String dataFieldName) {
        ReportColumn column = new ReportColumn(dataTypeName, dataFieldName);
        columnList.add(column);
        return column;
    }

    /** Adds a leaf term; it is ANDed with the terms already on the report. */
    public ReportTerm addTerm(String dataTypeName, String dataFieldName, int operator, String value) {
        ReportTerm term = new ReportTerm(dataTypeName, dataFieldName, operator, value);
        addTerm(term);
        return term;
    }

    /** Adds a term tree; it is ANDed with the terms already on the report. */
    public void addTerm(ReportTerm term) {
        collectTerms(term, termList);
        if (rootTerm == null) {
            rootTerm = term;
        } else {
            ReportTerm combined = new ReportTerm(rootTerm, ReportTerm.AND_OPERATOR, term);
            termList.add(combined);
            rootTerm = combined;
        }
    }

    private static void collectTerms(ReportTerm term, List<ReportTerm> into) {
        if (term == null) {
            return;
        }
        collectTerms(term.getLeftChild(), into);
        collectTerms(term.getRightChild(), into);
        into.add(term);
    }

    public CustomReport copy() {
        CustomReport copy = new CustomReport();
        copy.customReportId = customReportId;
        copy.reportName = reportName;
        copy.searchDataType = searchDataType;
        copy.pageSize = pageSize;
        copy.pageNumber = pageNumber;
        for (ReportColumn column : columnList) {
            copy.columnList.add(column.copy());
        }
        Map<ReportTerm, ReportTerm> copies = new IdentityHashMap<>();
        for (ReportTerm term : termList) {
            copy.termList.add(copyTerm(term, copies));
        }
        copy.rootTerm = copyTerm(rootTerm, copies);
        for (List<Object> row : resultTable) {
            copy.resultTable.add(new ArrayList<>(row));
        }
        return copy;
    }

    private static ReportTerm copyTerm(ReportTerm term, Map<ReportTerm, ReportTerm> copies) {
        if (term == null) {
            return null;
        }
        ReportTerm existing = copies.get(term);
        if (existing != null) {
            return existing;
        }
        ReportTerm copy;
        if (term.getLeftChild() != null || term.getRightChild() != null) {
            copy = new ReportTerm(copyTerm(term.getLeftChild(), copies), term.getOperator(),
                    copyTerm(term.getRightChild(), copies));
        } else {
            copy = new ReportTerm(term.getDataTypeName(), term.getDataFieldName(), term.getOperator(),
                    term.getValue());
        }
        copy.setNegated(term.isNegated());
        copies.put(term, copy);
        return copy;
    }

    public long getCustomReportId() {
        return customReportId;
    }

    public void setCustomReportId(long customReportId) {
        this.customReportId = customReportId;
    }

    public String getReportName() {
        return reportName;
    }

    public void setReportName(String reportName) {
        this.reportName = reportName;
    }

    public String getSearchDataType() {
        return searchDataType;
    }

    public void setSearchDataType(String searchDataType) {
        this.searchDataType = searchDataType;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public List<ReportColumn> getColumnList() {
        return columnList;
    }

    public List<ReportTerm> getTermList() {
        return termList;
    }

    public ReportTerm getRootTerm() {
        return rootTerm;
    }

    public List<List<Object>> getResultTable() {
        return resultTable;
    }

    public void setResultTable(List<List<Object>> resultTable) {
        this.resultTable = resultTable;
    }

    public int getRowCount() {
        return resultTable.size();
    }

    @Override
    public String toString() {
        return reportName;
    }
}
