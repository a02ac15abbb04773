// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.datatype.datatypelayout;

import com.renlavex.api.layout.HasDataFieldName;

public class AttachmentPreviewComponent extends FilePreviewComponentBase implements HasDataFieldName {
    private String dataFieldName;

    @Override
    public void setDataFieldName(String dataFieldName) {
        this.dataFieldName = dataFieldName;
    }

    private AttachmentPreviewComponent(String componentName) {
        super(componentName);
    }

    public static AttachmentPreviewComponentBuilder builder() {
        return new AttachmentPreviewComponentBuilder();
    }

    public static class AttachmentPreviewComponentBuilder {
        private String componentName;

        public AttachmentPreviewComponentBuilder componentName(String componentName) {
            this.componentName = componentName;
            return this;
        }

        public AttachmentPreviewComponent build() {
            return new AttachmentPreviewComponent(componentName);
        }
    }
}
