// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.datatype.datatypelayout;

public class RelatedNotebookExperimentsComponent extends TabbableLayoutComponent {
    private RelatedNotebookExperimentsComponent(String componentName) {
        super(componentName);
    }

    public static RelatedNotebookExperimentsComponentBuilder builder() {
        return new RelatedNotebookExperimentsComponentBuilder();
    }

    public static class RelatedNotebookExperimentsComponentBuilder {
        private String componentName;

        public RelatedNotebookExperimentsComponentBuilder componentName(String componentName) {
            this.componentName = componentName;
            return this;
        }

        public RelatedNotebookExperimentsComponent build() {
            return new RelatedNotebookExperimentsComponent(componentName);
        }
    }
}
