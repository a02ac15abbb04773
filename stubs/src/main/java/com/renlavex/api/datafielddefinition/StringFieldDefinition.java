// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.datafielddefinition;

public class StringFieldDefinition extends DataFieldDefinition {
    public int maxLength;
    public int numLines = 1;

    public StringFieldDefinition() {
        super((short) 6);
    }
}
