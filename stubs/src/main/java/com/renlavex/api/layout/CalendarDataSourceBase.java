// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.layout;

import java.io.Serializable;

public abstract class CalendarDataSourceBase implements Serializable {
    private String dataTypeName;
    private String dataFieldName;
    private String endDateFieldName;

    public abstract CalendarDataSourceType getDataSourceType();

    public void setDataTypeName(String dataTypeName) {
        this.dataTypeName = dataTypeName;
    }

    public void setDataFieldName(String dataFieldName) {
        this.dataFieldName = dataFieldName;
    }

    public void setEndDateFieldName(String endDateFieldName) {
        this.endDateFieldName = endDateFieldName;
    }
}
