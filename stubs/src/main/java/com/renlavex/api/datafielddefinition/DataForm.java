// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.datafielddefinition;

import java.io.Serializable;

/** A form of the older field definitions; fields name it through their formName. */
public class DataForm implements Serializable {
    private final String formName;
    private final String displayName;
    private int order;
    private int columnSpan;

    public DataForm(String formName, String displayName, int order) {
        this.formName = formName;
        this.displayName = displayName;
        this.order = order;
    }

    public String getFormName() {
        return formName;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setColumnSpan(int columnSpan) {
        this.columnSpan = columnSpan;
    }
}
