// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.rulesengine.components;

public class VeloxType {
    public enum RelationType {
        Ancestor, Child, Descendant, None, Parent
    }

    private final RelationType relationType;
    private final String dataTypeName;
    private VeloxElnEntry sourceEntry;

    public VeloxType(RelationType relationType, String dataTypeName) {
        this.relationType = relationType;
        this.dataTypeName = dataTypeName;
    }

    public RelationType getRelationType() {
        return relationType;
    }

    public String getDataTypeName() {
        return dataTypeName;
    }

    public VeloxElnEntry getSourceEntry() {
        return sourceEntry;
    }

    public void setSourceEntry(VeloxElnEntry sourceEntry) {
        this.sourceEntry = sourceEntry;
    }
}
