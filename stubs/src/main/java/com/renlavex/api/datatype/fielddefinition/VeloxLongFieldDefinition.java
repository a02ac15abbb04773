// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.datatype.fielddefinition;

/** A Long number field. */
public class VeloxLongFieldDefinition extends VeloxNumericFieldDefinition<Long> {

    public VeloxLongFieldDefinition() {
        super(FieldType.LONG, Long.MIN_VALUE, Long.MAX_VALUE);
    }

    public static VeloxLongFieldDefinitionBuilder builder() {
        return new VeloxLongFieldDefinitionBuilder();
    }

    @Override
    protected Long toFieldValue(Object value) {
        Number number = toNumberValue(value);
        return number == null ? null : number.longValue();
    }

    public static class VeloxLongFieldDefinitionBuilder
            extends VeloxFieldDefinitionBuilder<VeloxLongFieldDefinition, VeloxLongFieldDefinitionBuilder> {
        public VeloxLongFieldDefinitionBuilder() {
            super(new VeloxLongFieldDefinition());
        }

        public VeloxLongFieldDefinitionBuilder minValue(Long minValue) {
            def.setMinValue(minValue);
            return this;
        }

        public VeloxLongFieldDefinitionBuilder maxValue(Long maxValue) {
            def.setMaxValue(maxValue);
            return this;
        }
    }
}
