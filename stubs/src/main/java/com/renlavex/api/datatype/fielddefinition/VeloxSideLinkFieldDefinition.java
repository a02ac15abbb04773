// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.datatype.fielddefinition;

/** A field that links a record to a record of another data type; its value is that record's id. */
public class VeloxSideLinkFieldDefinition extends VeloxFieldDefinition<Long> {
    private String linkedDataTypeName;
    private boolean showInKnowledgeGraph;

    public VeloxSideLinkFieldDefinition() {
        super(FieldType.SIDE_LINK);
    }

    public static VeloxSideLinkFieldDefinitionBuilder builder() {
        return new VeloxSideLinkFieldDefinitionBuilder();
    }

    @Override
    protected Long toFieldValue(Object value) {
        Number number = toNumberValue(value);
        return number == null ? null : number.longValue();
    }

    public String getLinkedDataTypeName() {
        return linkedDataTypeName;
    }

    public void setLinkedDataTypeName(String linkedDataTypeName) {
        this.linkedDataTypeName = linkedDataTypeName;
    }

    public boolean isShowInKnowledgeGraph() {
        return showInKnowledgeGraph;
    }

    public void setShowInKnowledgeGraph(boolean showInKnowledgeGraph) {
        this.showInKnowledgeGraph = showInKnowledgeGraph;
    }

    public static class VeloxSideLinkFieldDefinitionBuilder
            extends VeloxFieldDefinitionBuilder<VeloxSideLinkFieldDefinition, VeloxSideLinkFieldDefinitionBuilder> {
        public VeloxSideLinkFieldDefinitionBuilder() {
            super(new VeloxSideLinkFieldDefinition());
        }

        public VeloxSideLinkFieldDefinitionBuilder linkedDataTypeName(String linkedDataTypeName) {
            def.setLinkedDataTypeName(linkedDataTypeName);
            return this;
        }
    }
}
