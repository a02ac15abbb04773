// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.eln.experimententry;

/** A plugin entry: shows the client plug-in it names. */
public class ExperimentPluginEntry extends ExperimentEntry {

    private String pluginName;

    public ExperimentPluginEntry(Long experimentEntryId, Long notebookExperimentId, String experimentEntryName,
            String dataTypeName) {
        super(EnbEntryType.Plugin, experimentEntryId, notebookExperimentId, experimentEntryName, dataTypeName);
    }

    public String getPluginName() {
        return pluginName;
    }

    public void setPluginName(String pluginName) {
        this.pluginName = pluginName;
    }
}
