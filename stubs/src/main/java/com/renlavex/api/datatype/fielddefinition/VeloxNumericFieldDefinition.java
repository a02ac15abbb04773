// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.datatype.fielddefinition;

/** A number field with optional bounds. */
public abstract class VeloxNumericFieldDefinition<N extends Number> extends VeloxFieldDefinition<N> {
    private N minValue;
    private N maxValue;
    private Short scientificNotationPrecision;

    protected VeloxNumericFieldDefinition(FieldType dataFieldType, N minValue, N maxValue) {
        super(dataFieldType);
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    public N getMinValue() {
        return minValue;
    }

    public void setMinValue(N minValue) {
        this.minValue = minValue;
    }

    public N getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(N maxValue) {
        this.maxValue = maxValue;
    }

    public Short getScientificNotationPrecision() {
        return scientificNotationPrecision;
    }

    public void setScientificNotationPrecision(Short scientificNotationPrecision) {
        this.scientificNotationPrecision = scientificNotationPrecision;
    }
}
