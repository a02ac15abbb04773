// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.datatype.fielddefinition;

/** A date range field; its default is kept as text. */
public class VeloxDateRangeFieldDefinition extends VeloxFieldDefinition<String> implements HasDateTimeFormatString {
    private String dateTimeFormat = "MM/dd/yyyy";
    private boolean isStatic;

    public VeloxDateRangeFieldDefinition() {
        super(FieldType.DATE_RANGE);
    }

    public static VeloxDateRangeFieldDefinitionBuilder builder() {
        return new VeloxDateRangeFieldDefinitionBuilder();
    }

    @Override
    protected String toFieldValue(Object value) {
        return toStringValue(value);
    }

    public String getDateTimeFormat() {
        return dateTimeFormat;
    }

    @Override
    public void setDateTimeFormat(String dateTimeFormat) {
        this.dateTimeFormat = dateTimeFormat;
    }

    public boolean isStatic() {
        return isStatic;
    }

    public void setStatic(boolean isStatic) {
        this.isStatic = isStatic;
    }

    public static class VeloxDateRangeFieldDefinitionBuilder
            extends VeloxFieldDefinitionBuilder<VeloxDateRangeFieldDefinition, VeloxDateRangeFieldDefinitionBuilder> {
        public VeloxDateRangeFieldDefinitionBuilder() {
            super(new VeloxDateRangeFieldDefinition());
        }
    }
}
