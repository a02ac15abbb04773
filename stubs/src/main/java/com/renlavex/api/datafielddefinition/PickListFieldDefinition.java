// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.datafielddefinition;

public class PickListFieldDefinition extends DataFieldDefinition {
    public String pickListName;

    public PickListFieldDefinition() {
        super((short) 13);
    }
}
