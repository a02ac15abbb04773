// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.datatype;

import java.io.Serializable;

/** One child type of a data type: dataTypeName is the type that owns the child list. */
public class DataTypeChild implements Serializable {
    private final String dataTypeName;
    private final String childDataTypeName;

    public DataTypeChild(String dataTypeName, String childDataTypeName) {
        this.dataTypeName = dataTypeName;
        this.childDataTypeName = childDataTypeName;
    }

    public String getDataTypeName() {
        return dataTypeName;
    }

    public String getChildDataTypeName() {
        return childDataTypeName;
    }
}
