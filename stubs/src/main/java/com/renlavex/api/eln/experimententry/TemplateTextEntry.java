// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.eln.experimententry;

/** A text entry of a template, with the text a new experiment's entry starts with. */
public class TemplateTextEntry extends TemplateEntry {

    private String defaultTextValue;

    public TemplateTextEntry(Long experimentEntryId, String experimentEntryName) {
        super(EnbEntryType.TemplateText, experimentEntryId, experimentEntryName, null);
    }

    public String getDefaultTextValue() {
        return defaultTextValue;
    }

    public void setDefaultTextValue(String defaultTextValue) {
        this.defaultTextValue = defaultTextValue;
    }
}
