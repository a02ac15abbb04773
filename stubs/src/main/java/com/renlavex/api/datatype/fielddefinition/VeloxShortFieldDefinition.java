// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.datatype.fielddefinition;

/** A Short number field. */
public class VeloxShortFieldDefinition extends VeloxNumericFieldDefinition<Short> {

    public VeloxShortFieldDefinition() {
        super(FieldType.SHORT, Short.MIN_VALUE, Short.MAX_VALUE);
    }

    public static VeloxShortFieldDefinitionBuilder builder() {
        return new VeloxShortFieldDefinitionBuilder();
    }

    @Override
    protected Short toFieldValue(Object value) {
        Number number = toNumberValue(value);
        return number == null ? null : number.shortValue();
    }

    public static class VeloxShortFieldDefinitionBuilder
            extends VeloxFieldDefinitionBuilder<VeloxShortFieldDefinition, VeloxShortFieldDefinitionBuilder> {
        public VeloxShortFieldDefinitionBuilder() {
            super(new VeloxShortFieldDefinition());
        }
    }
}
