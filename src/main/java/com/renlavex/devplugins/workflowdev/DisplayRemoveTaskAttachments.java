/*
 * Shows a task's attachments grouped by data type and removes the ones the user picks after a
 * confirmation. run chooses a task, groups its attached records by type name, and asks for one
 * type and then records of that type. It builds a confirmation message, and if the user confirms
 * it removes the records through TaskUtilManager and commits both the task and the active
 * workflow. Every cancelled or empty step returns an empty PluginResult with no change.
 */
package com.renlavex.devplugins.workflowdev;

import com.renlavex.api.datarecord.DataRecord;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.plugin.directive.ActiveTaskDirective;
import com.renlavex.api.util.ServerException;
import com.renlavex.api.workflow.ActiveTask;
import com.renlavex.devplugins.staticstrings.DevToolsStaticStrings;
import com.renlavex.devplugins.utils.DevToolsUtils;
import com.renlavex.sapioutils.server.plugin.DefaultGenericPlugin;
import com.renlavex.sapioutils.shared.enums.PluginOrder;
import com.renlavex.sapioutils.shared.managers.TaskUtilManager;
import com.renlavex.sapioutils.shared.utilities.ResourceLoader;
import com.renlavex.sapioutils.shared.utilities.StringUtil;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DisplayRemoveTaskAttachments extends DefaultGenericPlugin {

    public DisplayRemoveTaskAttachments() {
        this.setTaskToolbar(true);
        this.setLine1Text("Display / Remove");
        this.setLine2Text("Task Attachments");
        this.setUserGroupList(DevToolsStaticStrings.GROUP_ARRAY);
        this.setIcon(ResourceLoader.getIcon(this.getClass(), "com/renlavex/devplugins/resources/toolkit_24.gif"));
        this.setOrder(PluginOrder.LAST.getOrder() + 22);
    }

    @Override
    public PluginResult run() throws ServerException, RemoteException {

        ActiveTask selectedTask = new DevToolsUtils(managerContext).getTaskSelectionFromUser("Select a Task!");
        if (selectedTask == null) {
            return new PluginResult();
        }

        // Get the attached records
        List<DataRecord> attachedRecords = selectedTask.getAllAttachedDataRecords(user);

        // Map the attachments to their data type.
        Map<String, List<DataRecord>> nameToRecordList = new HashMap<>();
        // Each type name maps to its records in the order the task returned them; e.g. A (Sample),
        // B (Plate), C (Sample) give Sample to [A, C] and Plate to [B].
        for (DataRecord record : attachedRecords) {
            String dataType = record.getDataTypeName();
            if (!nameToRecordList.containsKey(dataType)) {
                nameToRecordList.put(dataType, new ArrayList<>());
            }
            nameToRecordList.get(dataType).add(record);
        }

        // Get the data type(s) from the user.
        List<String> selectedDataTypeList = clientCallback.showListDialog("Select a data type.", new ArrayList<>(nameToRecordList.keySet()), false, user);
        if (selectedDataTypeList == null || selectedDataTypeList.isEmpty()) {
            return new PluginResult();
        }

        // Single selection, so only the first entry is read.
        String selectedDataType = selectedDataTypeList.get(0);
        List<DataRecord> recordsToRemove = new DevToolsUtils(managerContext)
                .getRecordSelectionFromUser(nameToRecordList.get(selectedDataType));
        if (recordsToRemove == null || recordsToRemove.isEmpty()) {
            return new PluginResult();
        }

        String msg = null;
        // Up to five records are listed by name as bullets; e.g. 3 picked records show their three
        // names. Six or more show only the count, as in "remove 8 attachments".
        if (recordsToRemove.size() < 6) {
            msg = "Are you certain you wish to remove following attachments from task '"
                    + selectedTask.getTask().getTaskName() + "'?\n\n"
                    + StringUtil.getListWithBullets(dataRecordManager.getValueList(recordsToRemove, "DataRecordName", user));
        } else {
            msg = "Are you certain you wish to remove " + recordsToRemove.size() + " attachments from task '"
                    + selectedTask.getTask().getTaskName() + "'?";
        }
        // The last argument, 1, marks the Cancel button as the default, and the returned Integer
        // is the index of the button clicked.
        Integer removeAttachments = clientCallback.showOptionDialog("Remove Attachments?",
                msg, new String[]{"Remove Attachments", "Cancel"}, 1);

        // Only index 0, "Remove Attachments", goes ahead. A null result from a closed dialog and 1
        // for Cancel both take the no-change branch.
        if (removeAttachments != null && removeAttachments != 1) {
            TaskUtilManager.removeRecordsFromTask(selectedTask, recordsToRemove);
            selectedTask.commitChanges(user);
            // The workflow is committed after the task, so the removal is saved on both.
            activeWorkflow.commitChanges(user);
            return new PluginResult(true, new ActiveTaskDirective(activeTask));
        } else {
            return new PluginResult();
        }
    }
}
