// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.datatype.fielddefinition;

/**
 * A date field. Its values are epoch milliseconds; the default is kept as text (a date or a macro
 * such as "@Today").
 */
public class VeloxDateFieldDefinition extends VeloxFieldDefinition<String> implements HasDateTimeFormatString {
    private String dateTimeFormat = "MM/dd/yyyy";
    private boolean staticDate;

    public VeloxDateFieldDefinition() {
        super(FieldType.DATE);
    }

    public static VeloxDateFieldDefinitionBuilder builder() {
        return new VeloxDateFieldDefinitionBuilder();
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

    public boolean isStaticDate() {
        return staticDate;
    }

    public void setStaticDate(boolean staticDate) {
        this.staticDate = staticDate;
    }

    public static class VeloxDateFieldDefinitionBuilder
            extends VeloxFieldDefinitionBuilder<VeloxDateFieldDefinition, VeloxDateFieldDefinitionBuilder> {
        public VeloxDateFieldDefinitionBuilder() {
            super(new VeloxDateFieldDefinition());
        }

        public VeloxDateFieldDefinitionBuilder dateTimeFormat(String dateTimeFormat) {
            def.setDateTimeFormat(dateTimeFormat);
            return this;
        }
    }
}
