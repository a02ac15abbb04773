// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.datatype.fielddefinition;

/** A Integer number field. */
public class VeloxIntegerFieldDefinition extends VeloxNumericFieldDefinition<Integer> {

    public VeloxIntegerFieldDefinition() {
        super(FieldType.INTEGER, Integer.MIN_VALUE, Integer.MAX_VALUE);
    }

    public static VeloxIntegerFieldDefinitionBuilder builder() {
        return new VeloxIntegerFieldDefinitionBuilder();
    }

    @Override
    protected Integer toFieldValue(Object value) {
        Number number = toNumberValue(value);
        return number == null ? null : number.intValue();
    }

    public static class VeloxIntegerFieldDefinitionBuilder
            extends VeloxFieldDefinitionBuilder<VeloxIntegerFieldDefinition, VeloxIntegerFieldDefinitionBuilder> {
        public VeloxIntegerFieldDefinitionBuilder() {
            super(new VeloxIntegerFieldDefinition());
        }

        public VeloxIntegerFieldDefinitionBuilder minValue(Integer minValue) {
            def.setMinValue(minValue);
            return this;
        }

        public VeloxIntegerFieldDefinitionBuilder maxValue(Integer maxValue) {
            def.setMaxValue(maxValue);
            return this;
        }
    }
}
