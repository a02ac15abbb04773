// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.eln.experimententry;

/** An attachment entry of a template; a static-view one holds its file on the template itself. */
public class TemplateAttachmentEntry extends TemplateEntry {

    private String attachmentName;
    private String staticAttachmentChecksum;
    private boolean copyAttachmentBytesToTemplate;

    public TemplateAttachmentEntry(Long experimentEntryId, String experimentEntryName, String dataTypeName) {
        super(EnbEntryType.TemplateAttachment, experimentEntryId, experimentEntryName, dataTypeName);
    }

    public String getAttachmentName() {
        return attachmentName;
    }

    public void setAttachmentName(String attachmentName) {
        this.attachmentName = attachmentName;
    }

    public String getStaticAttachmentChecksum() {
        return staticAttachmentChecksum;
    }

    public void setStaticAttachmentChecksum(String staticAttachmentChecksum) {
        this.staticAttachmentChecksum = staticAttachmentChecksum;
    }

    public boolean isCopyAttachmentBytesToTemplate() {
        return copyAttachmentBytesToTemplate;
    }

    public void setCopyAttachmentBytesToTemplate(boolean copyAttachmentBytesToTemplate) {
        this.copyAttachmentBytesToTemplate = copyAttachmentBytesToTemplate;
    }
}
