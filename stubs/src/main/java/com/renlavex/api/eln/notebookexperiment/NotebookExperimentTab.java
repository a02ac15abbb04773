// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.eln.notebookexperiment;

/** One tab of an experiment or template: its entries refer to it by id. */
public class NotebookExperimentTab {

    private final Long notebookExperimentTabId;
    private String notebookExperimentTabName;
    private Integer tabOrder;
    private Integer maxColumns;

    public NotebookExperimentTab(Long notebookExperimentTabId, String notebookExperimentTabName) {
        this.notebookExperimentTabId = notebookExperimentTabId;
        this.notebookExperimentTabName = notebookExperimentTabName;
    }

    public Long getNotebookExperimentTabId() {
        return notebookExperimentTabId;
    }

    public String getNotebookExperimentTabName() {
        return notebookExperimentTabName;
    }

    public void setNotebookExperimentTabName(String notebookExperimentTabName) {
        this.notebookExperimentTabName = notebookExperimentTabName;
    }

    public Integer getTabOrder() {
        return tabOrder;
    }

    public void setTabOrder(Integer tabOrder) {
        this.tabOrder = tabOrder;
    }

    public Integer getMaxColumns() {
        return maxColumns;
    }

    public void setMaxColumns(Integer maxColumns) {
        this.maxColumns = maxColumns;
    }
}
