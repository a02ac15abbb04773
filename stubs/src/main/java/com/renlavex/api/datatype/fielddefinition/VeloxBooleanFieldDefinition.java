// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.datatype.fielddefinition;

/** A true/false field. */
public class VeloxBooleanFieldDefinition extends VeloxBlockerFieldDefinition<Boolean> {
    private boolean processTodoItem;

    public VeloxBooleanFieldDefinition() {
        super(FieldType.BOOLEAN);
    }

    public static VeloxBooleanFieldDefinitionBuilder builder() {
        return new VeloxBooleanFieldDefinitionBuilder();
    }

    @Override
    protected Boolean toFieldValue(Object value) {
        return toBooleanValue(value);
    }

    public boolean isProcessTodoItem() {
        return processTodoItem;
    }

    public void setProcessTodoItem(boolean processTodoItem) {
        this.processTodoItem = processTodoItem;
    }

    public static class VeloxBooleanFieldDefinitionBuilder
            extends VeloxFieldDefinitionBuilder<VeloxBooleanFieldDefinition, VeloxBooleanFieldDefinitionBuilder> {
        public VeloxBooleanFieldDefinitionBuilder() {
            super(new VeloxBooleanFieldDefinition());
        }
    }
}
