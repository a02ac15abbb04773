// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.datatype.fielddefinition;

/** Where a field sits on a form: form name, order, column, column span and height. */
public class FieldDefinitionPosition implements java.io.Serializable {
    private String dataFieldName;
    private String formName;
    private int order;
    private int formColumn;
    private Integer formColumnSpan;
    private Integer fieldHeight;

    public FieldDefinitionPosition() {
    }

    public FieldDefinitionPosition(String dataFieldName) {
        this.dataFieldName = dataFieldName;
    }

    public static FieldDefinitionPositionBuilder builder() {
        return new FieldDefinitionPositionBuilder();
    }

    public String getDataFieldName() {
        return dataFieldName;
    }

    public void setDataFieldName(String dataFieldName) {
        this.dataFieldName = dataFieldName;
    }

    public String getFormName() {
        return formName;
    }

    public void setFormName(String formName) {
        this.formName = formName;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getFormColumn() {
        return formColumn;
    }

    public void setFormColumn(int formColumn) {
        this.formColumn = formColumn;
    }

    public Integer getFormColumnSpan() {
        return formColumnSpan;
    }

    public void setFormColumnSpan(Integer formColumnSpan) {
        this.formColumnSpan = formColumnSpan;
    }

    public Integer getFieldHeight() {
        return fieldHeight;
    }

    public void setFieldHeight(Integer fieldHeight) {
        this.fieldHeight = fieldHeight;
    }

    @Override
    public String toString() {
        return "FieldDefinitionPosition[" + dataFieldName + ", form=" + formName + ", order=" + order + ", column="
                + formColumn + ", span=" + formColumnSpan + ", height=" + fieldHeight + "]";
    }

    public static class FieldDefinitionPositionBuilder {
        private final FieldDefinitionPosition position = new FieldDefinitionPosition();

        public FieldDefinitionPositionBuilder dataFieldName(String dataFieldName) {
            position.setDataFieldName(dataFieldName);
            return this;
        }

        public FieldDefinitionPositionBuilder order(int order) {
            position.setOrder(order);
            return this;
        }

        public FieldDefinitionPositionBuilder formColumn(int formColumn) {
            position.setFormColumn(formColumn);
            return this;
        }

        public FieldDefinitionPositionBuilder formColumnSpan(Integer formColumnSpan) {
            position.setFormColumnSpan(formColumnSpan);
            return this;
        }

        public FieldDefinitionPosition build() {
            return position;
        }
    }
}
