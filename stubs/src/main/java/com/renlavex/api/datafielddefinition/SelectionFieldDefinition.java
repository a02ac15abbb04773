// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.datafielddefinition;

import java.util.LinkedHashMap;
import java.util.Map;

public class SelectionFieldDefinition extends DataFieldDefinition {
    public boolean directEdit;
    public String pickList;
    /** Value to the color it is shown in, e.g. "#008000". */
    private final Map<String, String> colorMapping = new LinkedHashMap<>();

    public SelectionFieldDefinition() {
        super((short) 10);
    }

    public String getPickList() {
        return pickList;
    }

    public void addColorMapping(String value, String color) {
        colorMapping.put(value, color);
    }
}
