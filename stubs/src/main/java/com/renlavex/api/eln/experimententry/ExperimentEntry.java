// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.eln.experimententry;

/** One entry of a notebook experiment. The kinds with extra state are subclasses. */
public class ExperimentEntry extends EnbEntry {

    private final Long notebookExperimentId;
    private ExperimentEntryStatus entryStatus = ExperimentEntryStatus.Enabled;
    private Long templateItemFulfilledTimestamp;
    private boolean shownInTemplate = true;
    private boolean entryRequiresESign;

    public ExperimentEntry(EnbEntryType enbEntryType, Long experimentEntryId, Long notebookExperimentId,
            String experimentEntryName, String dataTypeName) {
        super(enbEntryType, experimentEntryId, experimentEntryName, dataTypeName);
        this.notebookExperimentId = notebookExperimentId;
    }

    public Long getNotebookExperimentId() {
        return notebookExperimentId;
    }

    public ExperimentEntryStatus getEntryStatus() {
        return entryStatus;
    }

    public void setEntryStatus(ExperimentEntryStatus entryStatus) {
        this.entryStatus = entryStatus;
    }

    public Long getTemplateItemFulfilledTimestamp() {
        return templateItemFulfilledTimestamp;
    }

    public void setTemplateItemFulfilledTimestamp(Long templateItemFulfilledTimestamp) {
        this.templateItemFulfilledTimestamp = templateItemFulfilledTimestamp;
    }

    public boolean isShownInTemplate() {
        return shownInTemplate;
    }

    public void setShownInTemplate(boolean shownInTemplate) {
        this.shownInTemplate = shownInTemplate;
    }

    public boolean entryRequiresESign() {
        return entryRequiresESign;
    }

    public void setEntryRequiresESign(boolean entryRequiresESign) {
        this.entryRequiresESign = entryRequiresESign;
    }

    /** Makes this entry depend on the given one. */
    public void addDependency(ExperimentEntry entry) {
        getDependencySet().add(entry.getExperimentEntryId());
    }

    public void removeDependency(ExperimentEntry entry) {
        getDependencySet().remove(entry.getExperimentEntryId());
    }
}
