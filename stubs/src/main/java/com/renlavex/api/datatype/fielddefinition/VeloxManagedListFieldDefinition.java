// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.datatype.fielddefinition;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A list field whose values can carry process detail fields. */
public abstract class VeloxManagedListFieldDefinition extends VeloxListFieldDefinition {
    private Map<String, List<String>> processDetailMap = new LinkedHashMap<>();

    protected VeloxManagedListFieldDefinition(FieldType dataFieldType) {
        super(dataFieldType);
    }

    public Map<String, List<String>> getProcessDetailMap() {
        return processDetailMap;
    }

    /**
     * Reads the process detail fields from text of the form "value1:fieldA,fieldB;value2:fieldC".
     * Blank text clears them.
     */
    public void parseProcessDetailMapString(String text) {
        processDetailMap = new LinkedHashMap<>();
        if (text == null || text.isBlank()) {
            return;
        }
        for (String entry : text.split(";")) {
            if (entry.isBlank()) {
                continue;
            }
            int colon = entry.indexOf(':');
            String key = (colon < 0 ? entry : entry.substring(0, colon)).trim();
            List<String> fields = processDetailMap.computeIfAbsent(key, k -> new ArrayList<>());
            if (colon >= 0) {
                for (String field : entry.substring(colon + 1).split(",")) {
                    if (!field.isBlank()) {
                        fields.add(field.trim());
                    }
                }
            }
        }
    }
}
