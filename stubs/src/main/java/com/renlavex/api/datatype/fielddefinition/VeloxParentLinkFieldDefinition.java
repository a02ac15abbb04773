// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.datatype.fielddefinition;

/** A field that shows a record's parent of a linked data type; its value is the parent's record id. */
public class VeloxParentLinkFieldDefinition extends VeloxFieldDefinition<Long> {
    public VeloxParentLinkFieldDefinition() {
        super(FieldType.PARENTLINK);
    }

    @Override
    protected Long toFieldValue(Object value) {
        Number number = toNumberValue(value);
        return number == null ? null : number.longValue();
    }
}
