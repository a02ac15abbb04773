// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.eln.experimententry;

/** An attachment entry: shows one attachment record. */
public class ExperimentAttachmentEntry extends ExperimentEntry {

    private Long recordId;
    private String attachmentName;
    private boolean copyAttachmentBytesToTemplate;

    public ExperimentAttachmentEntry(Long experimentEntryId, Long notebookExperimentId, String experimentEntryName,
            String dataTypeName) {
        super(EnbEntryType.Attachment, experimentEntryId, notebookExperimentId, experimentEntryName, dataTypeName);
    }

    public Long getRecordId() {
        return recordId;
    }

    public void setRecordId(Long recordId) {
        this.recordId = recordId;
    }

    public String getAttachmentName() {
        return attachmentName;
    }

    public void setAttachmentName(String attachmentName) {
        this.attachmentName = attachmentName;
    }

    public boolean isCopyAttachmentBytesToTemplate() {
        return copyAttachmentBytesToTemplate;
    }

    public void setCopyAttachmentBytesToTemplate(boolean copyAttachmentBytesToTemplate) {
        this.copyAttachmentBytesToTemplate = copyAttachmentBytesToTemplate;
    }
}
