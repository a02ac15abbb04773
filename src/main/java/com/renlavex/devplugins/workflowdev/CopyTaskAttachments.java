/*
 * Copies chosen attachments of one workflow task onto another task. run asks for a source task,
 * groups its attached records by data type name, and has the user pick one type and then records
 * of that type. It then asks for a target task, adds those records to it by record id and commits
 * the target. Any cancelled or empty dialog ends the run with an empty PluginResult and no change.
 * The source task's attachments are only read, not removed.
 */
package com.renlavex.devplugins.workflowdev;

import com.renlavex.api.datarecord.DataRecord;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.plugin.directive.ActiveTaskDirective;
import com.renlavex.api.workflow.ActiveTask;
import com.renlavex.devplugins.staticstrings.DevToolsStaticStrings;
import com.renlavex.devplugins.utils.DevToolsUtils;
import com.renlavex.sapioutils.server.plugin.DefaultGenericPlugin;
import com.renlavex.sapioutils.shared.enums.PluginOrder;
import com.renlavex.sapioutils.shared.managers.DataRecordUtilManager;
import com.renlavex.sapioutils.shared.utilities.ResourceLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CopyTaskAttachments extends DefaultGenericPlugin {

    public CopyTaskAttachments() {
        this.setTaskToolbar(true);
        this.setLine1Text("Copy Task");
        this.setLine2Text("Attachments");
        this.setUserGroupList(DevToolsStaticStrings.GROUP_ARRAY);
        this.setIcon(ResourceLoader.getIcon(this.getClass(), "com/renlavex/devplugins/resources/toolkit_24.gif"));
        this.setOrder(PluginOrder.LAST.getOrder() + 26);
    }

    @Override
    protected PluginResult run() throws Throwable {
        logInfo("Running Plugin: AddAttachments");
        ActiveTask selectedTask = new DevToolsUtils(managerContext).getTaskSelectionFromUser("Select a Task from which to copy attachments!");
        if (selectedTask == null) {
            return new PluginResult();
        }

        // Get the attached records
        List<DataRecord> attachedRecords = selectedTask.getAllAttachedDataRecords(user);

        // Map the attachments to their data type.
        Map<String, List<DataRecord>> nameToRecordList = new HashMap<>();
        // Grouping keeps the order in which the task returned its records; e.g. attachments A
        // (Sample), B (Plate), C (Sample) give Sample to [A, C] and Plate to [B]. With no
        // attachments the map stays empty and the type dialog gets an empty list.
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

        // Show the records to pick.
        String selectedDataType = selectedDataTypeList.get(0);
        // The list passed holds only records of the one chosen type, so a single run copies one
        // type.
        List<DataRecord> recordsToAttach = new DevToolsUtils(managerContext)
                .getRecordSelectionFromUser(nameToRecordList.get(selectedDataType));
        if (recordsToAttach == null || recordsToAttach.isEmpty()) {
            return new PluginResult();
        }

        // Change active task
        selectedTask = new DevToolsUtils(managerContext).getTaskSelectionFromUser("Select a Task to which attachments should be copied to!");
        if (selectedTask == null) {
            return new PluginResult();
        }

        // Add records.
        displayInfo("Copying " + recordsToAttach.size() + " attachments to task " + selectedTask.getTask().getTaskName() + ".");
        // Attachments are added by record id, taken from the chosen records through
        // DataRecordUtilManager.getRecordIds. The commit on the next line saves them on the
        // target.
        selectedTask.addTaskAttachments(DataRecordUtilManager.getRecordIds(recordsToAttach));
        selectedTask.commitChanges(user);

        return new PluginResult(true, new ActiveTaskDirective(activeTask));
    }
}
