// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.datatype.fielddefinition;

/** An action button field. */
public class VeloxActionFieldDefinition extends VeloxFieldDefinition<String> {
    private String iconName;
    private String iconColor;
    private String backgroundColor;
    private String fontColor;

    public VeloxActionFieldDefinition() {
        super(FieldType.ACTION);
    }

    public static VeloxActionFieldDefinitionBuilder builder() {
        return new VeloxActionFieldDefinitionBuilder();
    }

    @Override
    protected String toFieldValue(Object value) {
        return toStringValue(value);
    }

    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public String getIconColor() {
        return iconColor;
    }

    public void setIconColor(String iconColor) {
        this.iconColor = iconColor;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getFontColor() {
        return fontColor;
    }

    public void setFontColor(String fontColor) {
        this.fontColor = fontColor;
    }

    public static class VeloxActionFieldDefinitionBuilder
            extends VeloxFieldDefinitionBuilder<VeloxActionFieldDefinition, VeloxActionFieldDefinitionBuilder> {
        public VeloxActionFieldDefinitionBuilder() {
            super(new VeloxActionFieldDefinition());
        }
    }
}
