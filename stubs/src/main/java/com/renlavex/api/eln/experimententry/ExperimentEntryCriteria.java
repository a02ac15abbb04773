// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.eln.experimententry;

import com.renlavex.api.datafielddefinition.EnbFieldSet;

/** What a new experiment entry is made from: name, data type, place on a tab, flags, field set. */
public class ExperimentEntryCriteria {

    private String experimentEntryName;
    private String dataTypeName;
    private Long notebookExperimentTabId;
    private int order;
    private Integer columnOrder;
    private Integer columnSpan;
    private boolean shownInTemplate = true;
    private boolean staticView;
    private EnbFieldSet enbFieldSet;

    public ExperimentEntryCriteria(String experimentEntryName, String dataTypeName) {
        this.experimentEntryName = experimentEntryName;
        this.dataTypeName = dataTypeName;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getExperimentEntryName() {
        return experimentEntryName;
    }

    public String getDataTypeName() {
        return dataTypeName;
    }

    public Long getNotebookExperimentTabId() {
        return notebookExperimentTabId;
    }

    public void setNotebookExperimentTabId(long notebookExperimentTabId) {
        this.notebookExperimentTabId = notebookExperimentTabId;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public Integer getColumnOrder() {
        return columnOrder;
    }

    public Integer getColumnSpan() {
        return columnSpan;
    }

    public boolean isShownInTemplate() {
        return shownInTemplate;
    }

    public boolean isStaticView() {
        return staticView;
    }

    public EnbFieldSet getEnbFieldSet() {
        return enbFieldSet;
    }

    public void setEnbFieldSet(EnbFieldSet enbFieldSet) {
        this.enbFieldSet = enbFieldSet;
    }

    public static class Builder {

        private String experimentEntryName;
        private String dataTypeName;
        private Long notebookExperimentTabId;
        private int order;
        private Integer columnOrder;
        private Integer columnSpan;
        private boolean shownInTemplate = true;
        private boolean staticView;

        public Builder experimentEntryName(String experimentEntryName) {
            this.experimentEntryName = experimentEntryName;
            return this;
        }

        public Builder dataTypeName(String dataTypeName) {
            this.dataTypeName = dataTypeName;
            return this;
        }

        public Builder notebookExperimentTabId(long notebookExperimentTabId) {
            this.notebookExperimentTabId = notebookExperimentTabId;
            return this;
        }

        public Builder order(int order) {
            this.order = order;
            return this;
        }

        public Builder columnOrder(Integer columnOrder) {
            this.columnOrder = columnOrder;
            return this;
        }

        public Builder columnSpan(Integer columnSpan) {
            this.columnSpan = columnSpan;
            return this;
        }

        public Builder isShownInTemplate(boolean shownInTemplate) {
            this.shownInTemplate = shownInTemplate;
            return this;
        }

        public Builder isStaticView(boolean staticView) {
            this.staticView = staticView;
            return this;
        }

        public ExperimentEntryCriteria build() {
            ExperimentEntryCriteria criteria = new ExperimentEntryCriteria(experimentEntryName, dataTypeName);
            criteria.notebookExperimentTabId = notebookExperimentTabId;
            criteria.order = order;
            criteria.columnOrder = columnOrder;
            criteria.columnSpan = columnSpan;
            criteria.shownInTemplate = shownInTemplate;
            criteria.staticView = staticView;
            return criteria;
        }
    }
}
