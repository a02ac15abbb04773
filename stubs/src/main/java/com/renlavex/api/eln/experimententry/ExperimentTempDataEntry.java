// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.eln.experimententry;

/** A temporary data entry: its rows come from the server plug-in at the plug-in path. */
public class ExperimentTempDataEntry extends ExperimentEntry {

    private String pluginPath;

    public ExperimentTempDataEntry(Long experimentEntryId, Long notebookExperimentId, String experimentEntryName,
            String dataTypeName) {
        super(EnbEntryType.TempData, experimentEntryId, notebookExperimentId, experimentEntryName, dataTypeName);
    }

    public String getPluginPath() {
        return pluginPath;
    }

    public void setPluginPath(String pluginPath) {
        this.pluginPath = pluginPath;
    }
}
