package com.renlavex.devplugins.workflowdev;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.renlavex.api.datarecord.DataRecord;
import com.renlavex.api.plugin.PluginDirective;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.plugin.directive.ActiveTaskDirective;
import com.renlavex.api.util.ServerException;
import com.renlavex.api.workflow.ActiveTask;
import com.renlavex.devplugins.staticstrings.DevToolsStaticStrings;
import com.renlavex.devplugins.utils.DevToolsUtils;
import com.renlavex.sapioutils.server.plugin.DefaultGenericPlugin;
import com.renlavex.sapioutils.shared.enums.PluginOrder;
import com.renlavex.sapioutils.shared.managers.DataRecordUtilManager;
import com.renlavex.sapioutils.shared.utilities.ResourceLoader;
import com.renlavex.sapioutils.tags.TaskKey;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The morph task plugin allows the user to change a task to show a different set of forms.
 * It shows available forms of the data type they want to work with.
 */
public class MorphTask extends DefaultGenericPlugin {

    private static final TaskKey TASK_KEY = new TaskKey(Pattern.compile("MorphTask"), new String[]{"MorphTask"});
    DataRecordUtilManager drum = null;
    boolean pluginResult = true;

    public MorphTask() {
        this.setTaskToolbar(true);
        this.setLine1Text("Morph Task");
        this.setUserGroupList(DevToolsStaticStrings.GROUP_ARRAY);
        this.setIcon(ResourceLoader.getIcon(this.getClass(), "com/renlavex/devplugins/resources/toolkit_24.gif"));
        this.setOrder(PluginOrder.LAST.getOrder() + 23);
    }

    /**
     * Always true, so the plugin is offered no matter which tags the task carries.
     */
    @Override
    protected boolean shouldRun() throws Throwable {
        return true;
    }

    @Override
    protected PluginResult run() throws Throwable {
        ActiveTask selectedTask = new DevToolsUtils(managerContext).getTaskSelectionFromUser("Select a Task!");
        if (selectedTask == null) {
            return new PluginResult();
        }

        // Get the attached records and the list of datatype names/ form names.
        List<DataRecord> records = selectedTask.getAllAttachedDataRecords(user);
        // HashMultimap keeps a set per data type. Duplicate form names collapse, and the form
        // order from the definition is not kept.
        Multimap<String, String> dataTypeAndFormNames = HashMultimap.create();
        for (DataRecord record : records) {
            String dataTypeName = record.getDataTypeName();
            // Only the first record of each type triggers the form lookup. A type with no forms
            // never becomes a key, so it is looked up again for each of its records and never
            // offered.
            if (dataTypeAndFormNames.containsKey(dataTypeName)) {
                continue;
            }

            // Get the list of form names for the specified data type.
            List<String> formNames = Arrays.asList(dataMgmtServer.getDataFieldDefManager(user)
                    .getDataFieldDefinitionsWithExtensionFields(dataTypeName, user).getDataFormNameList(false));
            dataTypeAndFormNames.putAll(dataTypeName, formNames);
        }

        // Select the data type to show.
        List<String> results = clientCallback.showListDialog("Select Data Type to Show",
                new ArrayList<>(dataTypeAndFormNames.keySet()), false, user);
        // Exactly one data type must be chosen. Dismissing or an empty choice stops without
        // changes.
        if (results == null || results.size() != 1) {
            return new PluginResult(false);
        }

        String dataTypeToShow = results.get(0);
        // Copied into a list because the dialog takes a List; the order follows the set's
        // iteration.
        List formNames = new ArrayList<>(dataTypeAndFormNames.get(dataTypeToShow));

        // Select form(s) to show
        results = clientCallback.showListDialog("Select Forms to Show",
                formNames, true, user);
        // At least one form is required, so the task is never left with its forms removed and none
        // added.
        if (results == null || results.size() == 0) {
            return new PluginResult(false);
        }

        morphTask(selectedTask, dataTypeToShow, results);

        PluginDirective pd = new ActiveTaskDirective(selectedTask);
        return new PluginResult(true, pd);
    }

    /**
     * Alter the task to show the desired forms.
     * @param theActiveTask the task to change
     * @param dataTypeName the data type of the forms
     * @param formNames the forms to show, in order
     * @throws RemoteException
     * @throws ServerException 
     */
    private void morphTask(ActiveTask theActiveTask, String dataTypeName, List<String> formNames) 
            throws RemoteException, ServerException {
        // Remove any existing forms to show.
        theActiveTask.getTask().removeAllTaskDataForms();

        // Index of each form on the task: forms ["A", "B"] get 0 and 1, in the order the user's
        // selection returned them.
        int count = 0;

        // For each form they chose, add it to the task data forms to show.
        for (String formName : formNames) {
            // Each call uses the current count, then increments it, so the indexes run 0, 1, 2
            // without gaps.
            theActiveTask.getTask().addTaskDataForm(dataTypeName, formName, count++);
        }

        // Save the data.
        theActiveTask.getTask().commitChanges(user);
    }
}
