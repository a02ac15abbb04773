// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.datatype;

import java.io.Serializable;

/** One parent type of a data type. */
public class DataTypeParent implements Serializable {
    private final String dataTypeName;
    private final String parentDataTypeName;

    public DataTypeParent(String dataTypeName, String parentDataTypeName) {
        this.dataTypeName = dataTypeName;
        this.parentDataTypeName = parentDataTypeName;
    }

    public String getParentDataTypeName() {
        return parentDataTypeName;
    }
}
