/*
 * Lets a user pick data types, then records of those types from anywhere in the system, optionally
 * adds each record's children, and attaches the result to one or more tasks of the current
 * workflow. The constructor puts the plugin on the task toolbar for the groups in
 * DevToolsStaticStrings.GROUP_ARRAY. run walks a fixed chain of dialogs where each step feeds the
 * next: display label to type name, chosen types to records, records to records plus children,
 * then records to chosen tasks. A blank type or task pick throws CancelException, while an empty
 * record pick ends with an info popup and a false result.
 */
package com.renlavex.devplugins.workflowdev;

import com.renlavex.api.datarecord.DataRecord;
import com.renlavex.api.datatype.DataTypeDefinition;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.util.PopupType;
import com.renlavex.api.workflow.ActiveTask;
import com.renlavex.devplugins.staticstrings.DevToolsStaticStrings;
import com.renlavex.devplugins.utils.DevToolsUtils;
import com.renlavex.sapio.commons.exemplar.recordmodel.main.RecordModelManager;
import com.renlavex.sapio.commons.exemplar.recordmodel.record.RecordModelInstanceManager;
import com.renlavex.sapio.commons.exemplar.recordmodel.relationship.RecordModelRelationshipManager;
import com.renlavex.sapio.commons.exemplar.recordmodel.util.RecordModelUtil;
import com.renlavex.sapioutils.server.plugin.DefaultGenericPlugin;
import com.renlavex.sapioutils.shared.enums.PluginOrder;
import com.renlavex.sapioutils.shared.exceptions.CancelException;
import com.renlavex.sapioutils.shared.utilities.ListUtils;
import com.renlavex.sapioutils.shared.utilities.ResourceLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class AttachRecordsOutsideWorkflow extends DefaultGenericPlugin {

    public AttachRecordsOutsideWorkflow() {
        this.setTaskToolbar(true);
        this.setLine1Text("Attach Records");
        this.setLine2Text("Outside Workflow");
        this.setDescription("Attach records that are outside this workflow.");
        this.setIcon(ResourceLoader.getIcon(this.getClass(), "com/renlavex/devplugins/resources/toolkit_24.gif"));
        this.setOrder(PluginOrder.LAST.getOrder() + 23);
        this.setUserGroupList(DevToolsStaticStrings.GROUP_ARRAY);
    }

    @Override
    protected PluginResult run() throws Throwable {
        // Load the display name - data type name map.
        Map<String, String> displayToDataType = new HashMap<>();
        for (DataTypeDefinition dataTypeDef : dataMgmtServer.getDataTypeManager(user).getDataTypeDefinitionList()) {
            // The label is "Display Name (TypeName)", so two types with the same display name
            // still get distinct keys; e.g. type Sample shown as "Sample" gives the key "Sample
            // (Sample)". The map turns each chosen label back into its type name.
            displayToDataType.put(dataTypeDef.getDisplayName(user) + " (" + dataTypeDef.getDataTypeName() + ")", dataTypeDef.getDataTypeName());
        }

        // Prompt users to choose data types they want to look over.
        List<String> displayNames = clientCallback.showListDialog("Choose data type(s) to query.",
                displayToDataType.keySet().stream().sorted().collect(Collectors.toList()), true, user);

        // A null or empty list counts as a cancel.
        if (ListUtils.isBlank(displayNames))
            throw new CancelException();

        // Prompt the user to choose the records to attach.
        List<DataRecord> recordsToAttach = new ArrayList<>();
        for (String displayName : displayNames) {
            // Each chosen type gets its own selection dialog over records of that type. A type
            // where nothing is picked is skipped, and records picked for the other types are kept.
            List<DataRecord> records = clientCallback.showInputSelectionDialog(displayToDataType.get(displayName), "Choose records to attach.", user);
            if (!ListUtils.isBlank(records))
                recordsToAttach.addAll(records);
        }

        // Reached only when every type dialog returned nothing.
        if (ListUtils.isBlank(recordsToAttach)) {
            clientCallback.displayPopup("No Records", "No records have been selected.", PopupType.Info);
            return new PluginResult(false);
        }

        // Check if they wish to attach the children of the records as well.
        boolean getKids = clientCallback.showYesNoDialog("Attach Children", "Attach children of the selected records?");
        if (getKids) {
            RecordModelManager recModelMan = (RecordModelManager) getManager(RecordModelManager.class);
            RecordModelInstanceManager instanceMan = recModelMan.getInstanceManager();
            RecordModelRelationshipManager relationMan = recModelMan.getRelationshipManager();

            // Wraps the chosen records in the instance manager and loads their children into that
            // same manager.
            relationMan.loadAllChildren(instanceMan.addExistingRecords(recordsToAttach));
            // getAllKnownRecords returns everything the instance manager now holds, so the list
            // becomes the chosen records plus the children loaded on the previous line.
            recordsToAttach = RecordModelUtil.getDataRecordList(instanceMan.getAllKnownRecords());
        }

        // Prompt the user to choose the task(s) to attach to.
        List<ActiveTask> tasksToAdd = new DevToolsUtils(managerContext).getTaskSelectionsFromUser("Choose the task(s) to add the selected records to.");

        if (ListUtils.isBlank(tasksToAdd))
            throw new CancelException();

        // Attach records.
        for (ActiveTask task : tasksToAdd) {
            // Every selected task gets the same full list, and commitChanges runs inside the loop,
            // so each task is saved one at a time.
            task.addAttachedDataRecords(recordsToAttach);
            task.commitChanges(user);
        }

        clientCallback.displayPopup("Records Attached", "Records have been successfully attached to the task(s)", PopupType.Info);
        return new PluginResult(true);
    }
}
