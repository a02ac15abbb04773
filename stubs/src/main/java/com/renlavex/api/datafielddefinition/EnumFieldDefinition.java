// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.datafielddefinition;

public class EnumFieldDefinition extends DataFieldDefinition {
    public String[] values = new String[0];
    /** The index of the default entry in values (hides the String default of the base class). */
    public short defaultValue;

    public EnumFieldDefinition() {
        super((short) 2);
    }
}
