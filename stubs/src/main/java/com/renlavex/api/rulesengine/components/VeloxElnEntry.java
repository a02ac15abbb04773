// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.rulesengine.components;

public class VeloxElnEntry {
    private final String entryName;
    private final String dataTypeName;

    public VeloxElnEntry(String entryName, String dataTypeName) {
        this.entryName = entryName;
        this.dataTypeName = dataTypeName;
    }

    public String getEntryName() {
        return entryName;
    }

    public String getDataTypeName() {
        return dataTypeName;
    }
}
