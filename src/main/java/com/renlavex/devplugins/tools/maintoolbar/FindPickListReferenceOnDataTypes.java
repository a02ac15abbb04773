/*
 * Lists every pick list name in sorted order and lets the user choose one. It then scans the
 * fields of each data type for pick list and selection fields that point to that list. Matches are
 * grouped under their data type name as a bulleted list, and the groups are shown in one message.
 */
package com.renlavex.devplugins.tools.maintoolbar;

import com.renlavex.api.datafielddefinition.DataFieldDefinition;
import com.renlavex.api.datafielddefinition.PickListFieldDefinition;
import com.renlavex.api.datafielddefinition.SelectionFieldDefinition;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.servermanager.DataTypeManager;
import com.renlavex.api.servermanager.PickListConfig;
import com.renlavex.devplugins.ToolType;
import com.renlavex.devplugins.buttons.DefaultButtonPlugin;
import com.renlavex.sapioutils.shared.managers.ManagerContext;
import com.renlavex.sapioutils.shared.utilities.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Searches for the pick list that the user selects and finds all data types that reference that pick list.
 */
public class FindPickListReferenceOnDataTypes extends DefaultButtonPlugin {

	public FindPickListReferenceOnDataTypes(ManagerContext managerContext) {
		super(managerContext);
	}

	@Override
	public String getToolName() {
		return "Find Pick List References On Data Types";
	}

	@Override
	public ToolType getToolType() {
		return ToolType.MAIN_TOOLBAR;
	}

	@Override
	public PluginResult run() throws Throwable {
		List<String> pickLists = new ArrayList<String>();
		for (PickListConfig pickList : dataMgmtServer.getPickListManager(user).getPickListConfigList()) {
			pickLists.add(pickList.getPickListName());
		}
		// The names are sorted so the dialog shows them alphabetically.
		Collections.sort(pickLists);
		
		List<String> selection = clientCallback.showListDialog("Select Pick List", pickLists, false, user);
		if (selection == null || selection.isEmpty()) {
			// Cancelling or choosing nothing returns a false result. A completed search returns
			// true even when no references are found.
			return new PluginResult(false);
		}
		
		// Multi-select is off, so only the first entry is read.
		String pickListName = selection.get(0);
		DataTypeManager dataTypeManager = dataMgmtServer.getDataTypeManager(user);
		StringBuilder message = new StringBuilder();
		
		for (String dataType : dataTypeManager.getDataTypeNameList()) {
			List<String> fields = new ArrayList<String>();
			
			for (DataFieldDefinition field : dataMgmtServer.getDataFieldDefManager(user).getDataFieldDefinitions(dataType).getDataFieldDefinitionList()) {
				// 13: pick list field, 10: selection field
				if (13 == field.dataFieldType) {
					// Pick list fields expose the list name as a field, while selection fields
					// expose it through a getter. Each branch therefore casts to its own
					// definition type before comparing.
					if (StringUtils.equals(pickListName, ((PickListFieldDefinition) (Object) field).pickListName)) {
						fields.add(field.dataFieldName);
					}
				} else if (10 == field.dataFieldType) {
					if (StringUtils.equals(pickListName, ((SelectionFieldDefinition) field).getPickList())) {
						fields.add(field.dataFieldName);
					}
				}
			}

			// Data types with no matching fields are left out, and groups after the first are
			// separated by a blank line.
			if (!fields.isEmpty()) {
				if (message.length() > 0) {
					message.append("\n\n");
				}
				message.append(dataType + "\n");
				message.append(StringUtil.getListWithBullets(fields));
			}
		}
		
		// An empty builder means no data type had a matching field.
		if (message.length() <= 0) {
			displayInfo(StringUtil.formatDisplayMessage("None of the data types have a reference to pick list '" + pickListName + "'.", 75));
		} else {
			displayInfo(StringUtil.formatDisplayMessage("Found following data type references to pick list '" + pickListName + "':", 75) + "\n" + message.toString());
		}
		
		return new PluginResult(true);
	}

	@Override
	public boolean shouldPromptForConfirmation() {
		return false;
	}
}
