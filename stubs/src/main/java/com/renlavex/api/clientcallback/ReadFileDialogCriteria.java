// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.clientcallback;

public class ReadFileDialogCriteria {
    private final String title;
    private final String extension;
    private final boolean showCameraButton;
    private final boolean showImageEditor;

    private ReadFileDialogCriteria(String title, String extension, boolean showCameraButton, boolean showImageEditor) {
        this.title = title;
        this.extension = extension;
        this.showCameraButton = showCameraButton;
        this.showImageEditor = showImageEditor;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getTitle() {
        return title;
    }

    public String getExtension() {
        return extension;
    }

    public boolean isShowCameraButton() {
        return showCameraButton;
    }

    public boolean isShowImageEditor() {
        return showImageEditor;
    }

    public static class Builder {
        private String title;
        private String extension;
        private boolean showCameraButton;
        private boolean showImageEditor;

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder extension(String extension) {
            this.extension = extension;
            return this;
        }

        public Builder showCameraButton(boolean showCameraButton) {
            this.showCameraButton = showCameraButton;
            return this;
        }

        public Builder showImageEditor(boolean showImageEditor) {
            this.showImageEditor = showImageEditor;
            return this;
        }

        public ReadFileDialogCriteria build() {
            return new ReadFileDialogCriteria(title, extension, showCameraButton, showImageEditor);
        }
    }
}
