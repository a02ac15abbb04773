// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.datatype;

import java.io.Serializable;

public class DataTypeHierarchy implements Serializable {
    private final String childDataTypeName;
    private final String parentDataTypeName;
    private boolean underMany;
    private boolean singleChild;

    public DataTypeHierarchy(String childDataTypeName, String parentDataTypeName, boolean underMany,
            boolean singleChild) {
        this.childDataTypeName = childDataTypeName;
        this.parentDataTypeName = parentDataTypeName;
        this.underMany = underMany;
        this.singleChild = singleChild;
    }

    public String getChildDataTypeName() {
        return childDataTypeName;
    }

    public String getParentDataTypeName() {
        return parentDataTypeName;
    }

    public boolean isUnderMany() {
        return underMany;
    }

    public void setUnderMany(boolean underMany) {
        this.underMany = underMany;
    }

    public boolean isSingleChild() {
        return singleChild;
    }

    public void setSingleChild(boolean singleChild) {
        this.singleChild = singleChild;
    }
}
