// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.datatype.fielddefinition;

/** A field that links a record to several parents; its value is text. */
public class VeloxMultiParentFieldDefinition extends VeloxFieldDefinition<String> {

    public VeloxMultiParentFieldDefinition() {
        super(FieldType.MULTIPARENTLINK);
    }

    @Override
    protected String toFieldValue(Object value) {
        return toStringValue(value);
    }
}
