// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.datatype.fielddefinition;

import java.util.Arrays;

/** A field whose value is the (short) index of one of a fixed list of text values. */
public class VeloxEnumFieldDefinition extends VeloxFieldDefinition<Short> {
    private String[] values = new String[0];

    public VeloxEnumFieldDefinition() {
        super(FieldType.ENUM);
    }

    @Override
    protected Short toFieldValue(Object value) {
        Number number = toNumberValue(value);
        return number == null ? null : number.shortValue();
    }

    public String[] getValues() {
        return Arrays.copyOf(values, values.length);
    }

    public void setValues(String[] values) {
        this.values = values == null ? new String[0] : Arrays.copyOf(values, values.length);
    }
}
