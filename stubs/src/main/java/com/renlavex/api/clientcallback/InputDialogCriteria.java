// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.clientcallback;

import com.renlavex.api.datatype.fielddefinition.VeloxFieldDefinition;

public class InputDialogCriteria {
    private final String title;
    private final String message;
    private final VeloxFieldDefinition fieldDefinition;

    private InputDialogCriteria(String title, String message, VeloxFieldDefinition fieldDefinition) {
        this.title = title;
        this.message = message;
        this.fieldDefinition = fieldDefinition;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public VeloxFieldDefinition getFieldDefinition() {
        return fieldDefinition;
    }

    public static class Builder {
        private String title;
        private String message;
        private VeloxFieldDefinition fieldDefinition;

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public Builder fieldDefinition(VeloxFieldDefinition fieldDefinition) {
            this.fieldDefinition = fieldDefinition;
            return this;
        }

        public InputDialogCriteria build() {
            return new InputDialogCriteria(title, message, fieldDefinition);
        }
    }
}
