// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.eln.notebookexperiment;

import com.renlavex.api.eln.notebookexperiment.NotebookExperiment.NotebookExperimentStatus;

import java.util.Date;

/** The summary of one notebook experiment, as the experiment list shows it. */
public class NotebookExperimentInfo {

    private final Long notebookExperimentId;
    private final String notebookExperimentName;
    private final Long sourceTemplateId;
    private final NotebookExperimentStatus notebookExperimentStatus;
    private final String notebookExperimentOwner;
    private final String createdBy;
    private final Date dateCreated;
    private final String lastModifiedBy;
    private final Date lastModifiedDate;
    private final Date approvalDueDate;

    public NotebookExperimentInfo(Long notebookExperimentId, String notebookExperimentName, Long sourceTemplateId,
            NotebookExperimentStatus notebookExperimentStatus, String notebookExperimentOwner, String createdBy,
            Date dateCreated, String lastModifiedBy, Date lastModifiedDate, Date approvalDueDate) {
        this.notebookExperimentId = notebookExperimentId;
        this.notebookExperimentName = notebookExperimentName;
        this.sourceTemplateId = sourceTemplateId;
        this.notebookExperimentStatus = notebookExperimentStatus;
        this.notebookExperimentOwner = notebookExperimentOwner;
        this.createdBy = createdBy;
        this.dateCreated = dateCreated;
        this.lastModifiedBy = lastModifiedBy;
        this.lastModifiedDate = lastModifiedDate;
        this.approvalDueDate = approvalDueDate;
    }

    public Long getNotebookExperimentId() {
        return notebookExperimentId;
    }

    public String getNotebookExperimentName() {
        return notebookExperimentName;
    }

    public Long getSourceTemplateId() {
        return sourceTemplateId;
    }

    public NotebookExperimentStatus getNotebookExperimentStatus() {
        return notebookExperimentStatus;
    }

    public String getNotebookExperimentOwner() {
        return notebookExperimentOwner;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public Date getDateCreated() {
        return dateCreated;
    }

    public String getLastModifiedBy() {
        return lastModifiedBy;
    }

    public Date getLastModifiedDate() {
        return lastModifiedDate;
    }

    public Date getApprovalDueDate() {
        return approvalDueDate;
    }
}
