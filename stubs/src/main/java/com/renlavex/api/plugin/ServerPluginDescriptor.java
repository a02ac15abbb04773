// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.plugin;

public class ServerPluginDescriptor extends PluginDescriptor {
    private boolean hierarchyMainToolbar;
    private boolean hierarchyNodeToolbar;
    private boolean notebookExperimentGrabber;
    private boolean experimentEntryToolbar;
    private boolean notebookExperimentMainToolbar;

    public boolean isHierarchyMainToolbar() {
        return hierarchyMainToolbar;
    }

    public void setHierarchyMainToolbar(boolean hierarchyMainToolbar) {
        this.hierarchyMainToolbar = hierarchyMainToolbar;
    }

    public boolean isHierarchyNodeToolbar() {
        return hierarchyNodeToolbar;
    }

    public void setHierarchyNodeToolbar(boolean hierarchyNodeToolbar) {
        this.hierarchyNodeToolbar = hierarchyNodeToolbar;
    }

    public boolean isNotebookExperimentGrabber() {
        return notebookExperimentGrabber;
    }

    public void setNotebookExperimentGrabber(boolean notebookExperimentGrabber) {
        this.notebookExperimentGrabber = notebookExperimentGrabber;
    }

    public boolean isExperimentEntryToolbar() {
        return experimentEntryToolbar;
    }

    public void setExperimentEntryToolbar(boolean experimentEntryToolbar) {
        this.experimentEntryToolbar = experimentEntryToolbar;
    }

    public boolean isNotebookExperimentMainToolbar() {
        return notebookExperimentMainToolbar;
    }

    public void setNotebookExperimentMainToolbar(boolean notebookExperimentMainToolbar) {
        this.notebookExperimentMainToolbar = notebookExperimentMainToolbar;
    }
}
