// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.datatype.datatypelayout;

public abstract class FilePreviewComponentBase extends TabbableLayoutComponent {
    public enum PreviewDisplayType {
        CONTAIN, COVER, INITIAL
    }

    private PreviewDisplayType previewDisplayType;

    protected FilePreviewComponentBase(String componentName) {
        super(componentName);
    }

    public void setPreviewDisplayType(PreviewDisplayType previewDisplayType) {
        this.previewDisplayType = previewDisplayType;
    }
}
