// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.datatype.fielddefinition;

/** A decimal number field. */
public class VeloxDoubleFieldDefinition extends VeloxNumericFieldDefinition<Double> {

    public enum DoubleFormat {
        CURRENCY, PERCENTAGE
    }

    /** Decimal places shown; every decimal field has one. */
    private Short precision = 1;
    private DoubleFormat doubleFormat;

    public VeloxDoubleFieldDefinition() {
        super(FieldType.DOUBLE, -Double.MAX_VALUE, Double.MAX_VALUE);
    }

    public static VeloxDoubleFieldDefinitionBuilder builder() {
        return new VeloxDoubleFieldDefinitionBuilder();
    }

    @Override
    protected Double toFieldValue(Object value) {
        Number number = toNumberValue(value);
        return number == null ? null : number.doubleValue();
    }

    public Short getPrecision() {
        return precision;
    }

    public void setPrecision(Short precision) {
        this.precision = precision;
    }

    public DoubleFormat getDoubleFormat() {
        return doubleFormat;
    }

    public void setDoubleFormat(DoubleFormat doubleFormat) {
        this.doubleFormat = doubleFormat;
    }

    public static class VeloxDoubleFieldDefinitionBuilder
            extends VeloxFieldDefinitionBuilder<VeloxDoubleFieldDefinition, VeloxDoubleFieldDefinitionBuilder> {
        public VeloxDoubleFieldDefinitionBuilder() {
            super(new VeloxDoubleFieldDefinition());
        }
    }
}
