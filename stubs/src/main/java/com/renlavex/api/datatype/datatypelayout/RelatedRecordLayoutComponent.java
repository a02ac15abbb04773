// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.datatype.datatypelayout;

import com.renlavex.api.layout.ComponentRelationType;

public class RelatedRecordLayoutComponent extends TableLayoutComponentBase {
    private ComponentRelationType relationType;
    private String relatedDataTypeName;
    private boolean showKeyFieldsOnly;

    private RelatedRecordLayoutComponent(String componentName, ComponentRelationType relationType,
            String relatedDataTypeName) {
        super(componentName);
        this.relationType = relationType;
        this.relatedDataTypeName = relatedDataTypeName;
    }

    public static RelatedRecordLayoutComponentBuilder builder() {
        return new RelatedRecordLayoutComponentBuilder();
    }

    public void setRelationType(ComponentRelationType relationType) {
        this.relationType = relationType;
    }

    public void setRelatedDataTypeName(String relatedDataTypeName) {
        this.relatedDataTypeName = relatedDataTypeName;
    }

    public void setShowKeyFieldsOnly(boolean showKeyFieldsOnly) {
        this.showKeyFieldsOnly = showKeyFieldsOnly;
    }

    public static class RelatedRecordLayoutComponentBuilder {
        private String componentName;
        private ComponentRelationType componentRelationType;
        private String relatedDataTypeName;

        public RelatedRecordLayoutComponentBuilder componentName(String componentName) {
            this.componentName = componentName;
            return this;
        }

        public RelatedRecordLayoutComponentBuilder componentRelationType(ComponentRelationType componentRelationType) {
            this.componentRelationType = componentRelationType;
            return this;
        }

        public RelatedRecordLayoutComponentBuilder relatedDataTypeName(String relatedDataTypeName) {
            this.relatedDataTypeName = relatedDataTypeName;
            return this;
        }

        public RelatedRecordLayoutComponent build() {
            return new RelatedRecordLayoutComponent(componentName, componentRelationType, relatedDataTypeName);
        }
    }
}
