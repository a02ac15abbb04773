// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.plugin;

public class ClientPluginDescriptor extends PluginDescriptor {
    private boolean experimentEntryGrabber;
    private boolean experimentEntryTableToolbar;

    public boolean isExperimentEntryGrabber() {
        return experimentEntryGrabber;
    }

    public void setExperimentEntryGrabber(boolean experimentEntryGrabber) {
        this.experimentEntryGrabber = experimentEntryGrabber;
    }

    public boolean isExperimentEntryTableToolbar() {
        return experimentEntryTableToolbar;
    }

    public void setExperimentEntryTableToolbar(boolean experimentEntryTableToolbar) {
        this.experimentEntryTableToolbar = experimentEntryTableToolbar;
    }
}
