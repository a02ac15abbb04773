// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.sapio.commons.exemplar.plugin;

/** Where in a notebook experiment a grabber plug-in was invoked: the tab and the entry order. */
public class ExperimentEntryPosition {

    private final Long notebookExperimentTabId;
    private final int order;

    public ExperimentEntryPosition(Long notebookExperimentTabId, int order) {
        this.notebookExperimentTabId = notebookExperimentTabId;
        this.order = order;
    }

    public Long getNotebookExperimentTabId() {
        return notebookExperimentTabId;
    }

    public int getOrder() {
        return order;
    }
}
