// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.sapioutils.server.plugin;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.renlavex.api.datamgmtserver.DataMgmtServer;
import com.renlavex.api.datarecord.DataRecordManager;
import com.renlavex.api.eln.notebookexperiment.NotebookExperiment;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.user.User;
import com.renlavex.api.util.ClientCallbackOperations;
import com.renlavex.api.util.ServerException;
import com.renlavex.api.workflow.ActiveTask;
import com.renlavex.api.workflow.ActiveWorkflow;
import com.renlavex.sapioutils.shared.managers.ManagerContext;
import com.renlavex.sapioutils.shared.utilities.ResourceLoader;

/**
 * Base of the project's generic plug-ins. The constructor of a subclass says where the plug-in is
 * offered (toolbars, order, texts, icon, user groups); the host fills in the context fields and
 * calls shouldRun() and then run().
 */
public abstract class DefaultGenericPlugin {

    protected ManagerContext managerContext;
    protected User user;
    protected ClientCallbackOperations clientCallback;
    protected DataMgmtServer dataMgmtServer;
    protected DataRecordManager dataRecordManager;
    protected ActiveWorkflow activeWorkflow;
    protected ActiveTask activeTask;
    protected String dataTypeName;
    protected String dataFieldName;

    private int order;
    private String line1Text;
    private String line2Text;
    private String description;
    private byte[] icon;
    private String iconPath;
    private List<String> userGroupList = new ArrayList<>();
    private boolean taskToolbar;
    private boolean taskSubmit;
    private boolean formToolbar;
    private boolean tableToolbar;
    private boolean actionMenu;
    private boolean experimentEntryToolbar;
    private boolean notebookExperimentMainToolbar;
    private boolean selectionDataField;

    protected abstract PluginResult run() throws Throwable;

    /**
     * What the host does when the plug-in is invoked: hands it the context (and, for a selection
     * list, the field it fills), then calls shouldRun() and run().
     */
    public PluginResult invoke(ManagerContext context, String selectionFieldName) throws Throwable {
        take(context, selectionFieldName);
        return shouldRun() ? run() : new PluginResult(false);
    }

    /**
     * What the host does when a task is submitted: hands the hook the context; a hook that does not
     * apply to the task (shouldRun false) lets the submit go on, else its result decides.
     */
    public PluginResult invokeOnSubmit(ManagerContext context) throws Throwable {
        take(context, null);
        return shouldRun() ? run() : new PluginResult(true);
    }

    private void take(ManagerContext context, String selectionFieldName) {
        managerContext = context;
        user = context.getUser();
        clientCallback = context.getClientCallback();
        dataMgmtServer = context.getDataMgmtServer();
        dataRecordManager = context.getDataRecordManager();
        activeWorkflow = context.getActiveWorkflow();
        activeTask = context.getActiveTask();
        dataTypeName = context.getDataTypeName();
        dataFieldName = selectionFieldName;
    }

    /** Where the host offers the plug-in: its texts, toolbars and user groups. */
    public String getPlacement() {
        StringBuilder placement = new StringBuilder("\"" + line1Text + "\" / \"" + line2Text + "\", order " + order + ", on");
        boolean[] flags = { actionMenu, formToolbar, tableToolbar, notebookExperimentMainToolbar, experimentEntryToolbar, taskToolbar,
                taskSubmit, selectionDataField };
        String[] names = { "action menu", "form toolbar", "table toolbar", "notebook experiment toolbar", "experiment entry toolbar",
                "task toolbar", "task submit", "selection list" };
        for (int i = 0; i < flags.length; i++) {
            placement.append(flags[i] ? " [" + names[i] + "]" : "");
        }
        return placement.append(", groups ").append(userGroupList).toString();
    }

    protected boolean shouldRun() throws Throwable {
        return true;
    }

    /** Whether the plug-in shows on the form toolbar of this task; by default where taskToolbar is set. */
    public boolean onTaskFormToolbar(ActiveWorkflow workflow, ActiveTask task) {
        return taskToolbar;
    }

    /** Whether the plug-in shows on the table toolbar of this task; by default where taskToolbar is set. */
    public boolean onTaskTableToolbar(ActiveWorkflow workflow, ActiveTask task) {
        return taskToolbar;
    }

    /** Whether the plug-in shows on the main toolbar of this notebook experiment; by default where the flag is set. */
    public boolean onNotebookExperimentMainToolbar(NotebookExperiment notebookExperiment) {
        return notebookExperimentMainToolbar;
    }

    public boolean isTaskToolbar() {
        return taskToolbar;
    }

    public boolean isTaskSubmit() {
        return taskSubmit;
    }

    public boolean isNotebookExperimentMainToolbar() {
        return notebookExperimentMainToolbar;
    }

    public <T> T getManager(Class<T> managerClass) {
        return managerContext.getManager(managerClass);
    }

    protected void displayInfo(String message) throws ServerException, RemoteException {
        clientCallback.displayInfo(message);
    }

    protected void logInfo(String message) {
        managerContext.getPluginLogger().logInfo(message);
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setLine1Text(String line1Text) {
        this.line1Text = line1Text;
    }

    public void setLine2Text(String line2Text) {
        this.line2Text = line2Text;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIcon(byte[] icon) {
        this.icon = icon;
    }

    /** Sets the icon from a class-path resource. */
    public void setIcon(String iconPath) {
        setIconPath(iconPath);
    }

    /** Sets the icon from a class-path resource. */
    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
        this.icon = iconPath == null ? null : ResourceLoader.getIcon(getClass(), iconPath);
    }

    public void setUserGroupList(String[] userGroups) {
        this.userGroupList = userGroups == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(userGroups));
    }

    public void setTaskToolbar(boolean taskToolbar) {
        this.taskToolbar = taskToolbar;
    }

    public void setTaskSubmit(boolean taskSubmit) {
        this.taskSubmit = taskSubmit;
    }

    public void setFormToolbar(boolean formToolbar) {
        this.formToolbar = formToolbar;
    }

    public void setTableToolbar(boolean tableToolbar) {
        this.tableToolbar = tableToolbar;
    }

    public void setActionMenu(boolean actionMenu) {
        this.actionMenu = actionMenu;
    }

    public void setExperimentEntryToolbar(boolean experimentEntryToolbar) {
        this.experimentEntryToolbar = experimentEntryToolbar;
    }

    public void setNotebookExperimentMainToolbar(boolean notebookExperimentMainToolbar) {
        this.notebookExperimentMainToolbar = notebookExperimentMainToolbar;
    }

    public void setSelectionDataField(boolean selectionDataField) {
        this.selectionDataField = selectionDataField;
    }

    /** Whether the plug-in fills the choices of selection fields (the host asks it by field name). */
    public boolean isSelectionDataField() {
        return selectionDataField;
    }
}
