// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.workflow;

/**
 * A form a data-collection task shows: a layout form of a data type, at a position.
 */
public class TaskDataForm {
    private final String dataTypeName;
    private final String formName;
    private final int order;

    public TaskDataForm(String dataTypeName, String formName, int order) {
        this.dataTypeName = dataTypeName;
        this.formName = formName;
        this.order = order;
    }

    public String getDataTypeName() {
        return dataTypeName;
    }

    public String getFormName() {
        return formName;
    }

    public int getOrder() {
        return order;
    }

    /** Data type and form name, as "DataType.FormName". */
    public String getFullName() {
        return dataTypeName + "." + formName;
    }
}
