// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.datafielddefinition;

public class BooleanFieldDefinition extends DataFieldDefinition {
    public BooleanFieldDefinition() {
        super((short) 0);
    }
}
