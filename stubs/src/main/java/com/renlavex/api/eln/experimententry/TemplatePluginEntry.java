// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.eln.experimententry;

/** A plugin entry of a template. */
public class TemplatePluginEntry extends TemplateEntry {

    private String pluginName;
    private boolean usingTemplateData;
    private boolean providesTemplateData;

    public TemplatePluginEntry(Long experimentEntryId, String experimentEntryName, String dataTypeName) {
        super(EnbEntryType.TemplatePlugin, experimentEntryId, experimentEntryName, dataTypeName);
    }

    public String getPluginName() {
        return pluginName;
    }

    public void setPluginName(String pluginName) {
        this.pluginName = pluginName;
    }

    public boolean isUsingTemplateData() {
        return usingTemplateData;
    }

    public void setUsingTemplateData(boolean usingTemplateData) {
        this.usingTemplateData = usingTemplateData;
    }

    public boolean isProvidesTemplateData() {
        return providesTemplateData;
    }

    public void setProvidesTemplateData(boolean providesTemplateData) {
        this.providesTemplateData = providesTemplateData;
    }
}
