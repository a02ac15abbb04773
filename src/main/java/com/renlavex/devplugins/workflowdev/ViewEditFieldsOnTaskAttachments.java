/*
 * Lets the user pick a task, then one data type among the records attached to it, and edit field
 * values on those records through TempDataTypeUtil's dialog. Attached records are grouped by data
 * type name only to build the choice list. The records actually edited are fetched again from the
 * task for the chosen type. Changes are committed through the record manager only when the dialog
 * reports success.
 */
package com.renlavex.devplugins.workflowdev;

import com.renlavex.api.datarecord.DataRecord;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.workflow.ActiveTask;
import com.renlavex.devplugins.staticstrings.DevToolsStaticStrings;
import com.renlavex.devplugins.utils.DevToolsUtils;
import com.renlavex.devplugins.utils.TempDataTypeUtil;
import com.renlavex.sapioutils.server.plugin.DefaultGenericPlugin;
import com.renlavex.sapioutils.shared.enums.PluginOrder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ViewEditFieldsOnTaskAttachments extends DefaultGenericPlugin {

    public ViewEditFieldsOnTaskAttachments() {

        this.setTaskToolbar(true);
        this.setLine1Text("Change Field Values");
        this.setLine2Text("On Task Attachments");
        this.setUserGroupList(DevToolsStaticStrings.GROUP_ARRAY);
        this.setIcon("com/renlavex/devplugins/resources/toolkit_24.gif");
        this.setOrder(PluginOrder.LAST.getOrder() + 27);

    }

    @Override
    protected PluginResult run() throws Throwable {

        ActiveTask selectedTask = new DevToolsUtils(managerContext).getTaskSelectionFromUser("Select a Task!");
        if (selectedTask == null) { return new PluginResult(); }

        List<DataRecord> attachedRecords = selectedTask.getAllAttachedDataRecords(user);
        Map<String, List<DataRecord>> nameToRecordList = new HashMap<>();

        // Groups records by data type name; the keys become the entries of the selection dialog,
        // each listed once however many records share it.
        for (DataRecord record: attachedRecords) {
            String dataType = record.getDataTypeName();
            if (!nameToRecordList.containsKey(dataType)) { nameToRecordList.put(dataType, new ArrayList<>()); }
            nameToRecordList.get(dataType).add(record);
        }

        List<Object> selectedDataTypeList = clientCallback.showListDialog("Select a data type.", new ArrayList<>(nameToRecordList.keySet()),
                false, user);
        // A null or empty selection ends the plugin without changes.
        if (selectedDataTypeList == null || selectedDataTypeList.isEmpty()) { return new PluginResult(); }

        // Only the first selected entry is used.
        String selectedDataType = (String)selectedDataTypeList.get(0);
        List<DataRecord> dataRecordList = selectedTask.getAttachedDataRecords(selectedDataType, user);

        TempDataTypeUtil tempDataTypeUtil = (TempDataTypeUtil) getManager(TempDataTypeUtil.class);
        boolean success = tempDataTypeUtil.showDialogToChangeFields("Change Field Values", "Change Field Value for this data type", dataRecordList);

        // When the dialog reports failure nothing is committed and the plugin returns a failed
        // result.
        if (!success) { return new PluginResult(false); }

        // Stores and commits the record manager's pending changes under this message, so values
        // changed on the records are saved.
        dataRecordManager.storeAndCommit("Updated fields using a development tool button \"Change Field Values\".", clientCallback.getClientCallbackRMI(), user);
        return new PluginResult(true);

    }

}
