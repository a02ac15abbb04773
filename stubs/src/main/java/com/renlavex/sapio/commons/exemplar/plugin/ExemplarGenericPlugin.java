// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.sapio.commons.exemplar.plugin;

import com.renlavex.api.datamgmtserver.DataMgmtServer;
import com.renlavex.api.datarecord.DataRecordManager;
import com.renlavex.api.eln.experimententry.ExperimentEntry;
import com.renlavex.api.eln.notebookexperiment.NotebookExperiment;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.user.User;
import com.renlavex.api.util.ClientCallbackOperations;
import com.renlavex.sapio.commons.exemplar.context.ExemplarContext;
import com.renlavex.sapio.commons.exemplar.recordmodel.main.RecordModelManager;

/**
 * Base of generic plug-ins (toolbar buttons, selection lists, grabbers). The host creates the
 * plug-in with its no-arg constructor, hands it the context and the invocation, then calls runPlugin.
 */
public abstract class ExemplarGenericPlugin {

    protected ExemplarContext exemplarContext;
    protected User user;
    protected ClientCallbackOperations clientCallback;
    protected DataMgmtServer dataMgmtServer;
    protected DataRecordManager dataRecordManager;
    protected RecordModelManager recMan;
    protected NotebookExperiment notebookExperiment;
    protected ExperimentEntry experimentEntry;
    protected ExperimentEntryPosition experimentEntryPosition;
    protected String dataFieldName;
    protected Object userObject;

    private boolean selectionDataField;
    private boolean notebookExperimentGrabber;
    private String grabberCategory;
    private String line1Text;
    private String description;
    private String iconPath;

    public void setExemplarContext(ExemplarContext exemplarContext) {
        this.exemplarContext = exemplarContext;
        this.user = exemplarContext.getUser();
        this.clientCallback = exemplarContext.getClientCallback();
        this.dataMgmtServer = exemplarContext.getDataMgmtServer();
        this.dataRecordManager = exemplarContext.getDataRecordManager();
        this.recMan = exemplarContext.getInstance(RecordModelManager.class);
    }

    /** The state of one invocation: the experiment and entry it was invoked on, the field, and the form values. */
    public void setInvocation(NotebookExperiment notebookExperiment, ExperimentEntry experimentEntry,
            ExperimentEntryPosition experimentEntryPosition, String dataFieldName, Object userObject) {
        this.notebookExperiment = notebookExperiment;
        this.experimentEntry = experimentEntry;
        this.experimentEntryPosition = experimentEntryPosition;
        this.dataFieldName = dataFieldName;
        this.userObject = userObject;
    }

    /** Runs the plug-in if shouldRun() allows it; otherwise returns an unsuccessful result. */
    public PluginResult runPlugin() throws Throwable {
        if (!shouldRun()) {
            return new PluginResult(false);
        }
        return run();
    }

    protected abstract PluginResult run() throws Throwable;

    protected boolean shouldRun() throws Throwable {
        return true;
    }

    public boolean onGrabberToolbar() throws Throwable {
        return notebookExperimentGrabber;
    }

    protected <T> T getInstance(Class<T> type) {
        return exemplarContext.getInstance(type);
    }

    public boolean isSelectionDataField() {
        return selectionDataField;
    }

    public void setSelectionDataField(boolean selectionDataField) {
        this.selectionDataField = selectionDataField;
    }

    public boolean isNotebookExperimentGrabber() {
        return notebookExperimentGrabber;
    }

    public void setNotebookExperimentGrabber(boolean notebookExperimentGrabber) {
        this.notebookExperimentGrabber = notebookExperimentGrabber;
    }

    public String getGrabberCategory() {
        return grabberCategory;
    }

    public void setGrabberCategory(String grabberCategory) {
        this.grabberCategory = grabberCategory;
    }

    public String getLine1Text() {
        return line1Text;
    }

    public void setLine1Text(String line1Text) {
        this.line1Text = line1Text;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIcon(String iconPath) {
        this.iconPath = iconPath;
    }
}
