// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.sapio.commons.exemplar.recordmodel.attachment;

/** The content to set on an attachment record model. */
public final class AttachmentData {

    private final byte[] bytes;

    private AttachmentData(byte[] bytes) {
        this.bytes = bytes;
    }

    public static AttachmentData bytes(byte[] bytes) {
        return new AttachmentData(bytes);
    }

    public byte[] getBytes() {
        return bytes;
    }
}
