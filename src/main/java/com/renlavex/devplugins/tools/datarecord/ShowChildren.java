/*
 * Lets the user browse the children of one selected record. The children are grouped by data type,
 * the user picks one type and then any of that type's children by name, and the matching records
 * open as a form when there is one or as a table when there are several. Selecting more than one
 * record, cancelling a dialog or choosing nothing ends with a bare PluginResult and opens nothing.
 */
package com.renlavex.devplugins.tools.datarecord;

import com.renlavex.api.datarecord.DataRecord;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.plugin.directive.DataRecordFormDirective;
import com.renlavex.api.plugin.directive.DataRecordTableDirective;
import com.renlavex.devplugins.ToolType;
import com.renlavex.devplugins.buttons.DefaultButtonPluginForDataRecords;
import com.renlavex.sapioutils.shared.managers.ManagerContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShowChildren extends DefaultButtonPluginForDataRecords {

	public ShowChildren(ManagerContext managerContext){
		super(managerContext);
	}
	@Override
	public String getToolName() {
		return "Display child records";
	}

	@Override
	public ToolType getToolType() {
		return ToolType.DATARECORD_TOOLBAR;
	}

	@Override
	public boolean shouldPromptForConfirmation() {
		return false;
	}

	@Override
	public boolean shouldShowOnFormToolbar() {
		return true;
	}

	@Override
	public boolean shouldShowOnTableToolbar() {
		return true;
	}

	@Override
	public PluginResult run() throws Throwable {
		logInfo("Running Plugin: ShowChildren");
		if (dataRecordList.size() > 1) {
			clientCallback.displayError("Please select only one data record.");
			return new PluginResult();
		}

		DataRecord[] childrenArray = dataRecord.getChildren(user);
		if (childrenArray.length == 0) {
			clientCallback.displayInfo("The selected data record does not contain any child records.");
			return new PluginResult();
		}

		// The children are grouped by data type name in a HashMap, so the order of types in the
		// first dialog is not fixed.
		Map<String, List<DataRecord>> dataTypeToRecordsMap = new HashMap<>();
		for (DataRecord child : childrenArray) {
			String dataType = child.getDataTypeName();
			if (!dataTypeToRecordsMap.containsKey(dataType)) {
				dataTypeToRecordsMap.put(dataType, new ArrayList<>());
			}
			dataTypeToRecordsMap.get(dataType).add(child);
		}

		List<String> selections = clientCallback.showListDialog("Select Data Type",
				new ArrayList(dataTypeToRecordsMap.keySet()),
				false,
				user);

		if (selections == null || selections.isEmpty()) {
			return new PluginResult();
		}

		// These are the names of the children of the chosen type, taken from the DataRecordName
		// field. The second dialog passes true, so several names can be picked.
		List<Object> recordNameList = dataRecordManager.getValueList(dataTypeToRecordsMap.get(selections.get(0)), "DataRecordName", user);

		List<Object> recordSelection = clientCallback.showListDialog("Children of type: " + selections.get(0),
				recordNameList,
				true,
				user);

		if (recordSelection == null || recordSelection.isEmpty()) {
			return new PluginResult();
		}

		List<DataRecord> recordsToDisplay = new ArrayList<>();
		// Picked names are matched back to records through getName, so if two children of the type
		// share a name, picking that name adds both.
		for (DataRecord record : dataTypeToRecordsMap.get(selections.get(0))) {
			if (recordSelection.contains(record.getName(user))) {
				recordsToDisplay.add(record);
			}
		}

		if (recordsToDisplay.isEmpty()) {
			return new PluginResult();
		}

		// One match opens as a form directive and more than one as a table directive; the true
		// flag marks the run as successful.
		if (recordsToDisplay.size() == 1) {
			return new PluginResult(true, new DataRecordFormDirective(recordsToDisplay.iterator().next()));
		} else {
			return new PluginResult(true, new DataRecordTableDirective(recordsToDisplay));
		}	
	}
}
