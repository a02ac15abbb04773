// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.datatype.fielddefinition;

/** A field whose value is picked from a named pick list. */
public class VeloxPickListFieldDefinition extends VeloxListFieldDefinition {

    public VeloxPickListFieldDefinition() {
        super(FieldType.PICKLIST);
    }

    public static VeloxPickListFieldDefinitionBuilder builder() {
        return new VeloxPickListFieldDefinitionBuilder();
    }

    public static class VeloxPickListFieldDefinitionBuilder
            extends VeloxFieldDefinitionBuilder<VeloxPickListFieldDefinition, VeloxPickListFieldDefinitionBuilder> {
        public VeloxPickListFieldDefinitionBuilder() {
            super(new VeloxPickListFieldDefinition());
        }

        public VeloxPickListFieldDefinitionBuilder pickListName(String pickListName) {
            build().setPickListName(pickListName);
            return this;
        }
    }
}
