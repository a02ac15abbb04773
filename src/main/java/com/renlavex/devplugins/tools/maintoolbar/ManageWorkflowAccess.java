/*
 * Lets a user review and change which user groups may use each workflow, all in one grid dialog.
 * run reads every group and workflow and builds a table of workflow name by group display name,
 * with a true or false cell for each pair. It hands that table to showTable, which turns it into a
 * form and rows, shows the table entry dialog and returns the edited checks keyed by group names
 * with spaces removed. run then matches those keys against its own map, keyed the same way, and
 * rewrites each returned workflow's group list and all-access flag before committing it.
 */
package com.renlavex.devplugins.tools.maintoolbar;

import com.google.common.collect.TreeBasedTable;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.user.UserGroup;
import com.renlavex.api.util.ServerException;
import com.renlavex.api.workflow.Workflow;
import com.renlavex.devplugins.ToolType;
import com.renlavex.devplugins.buttons.DefaultButtonPlugin;
import com.renlavex.sapioutils.shared.exceptions.CancelException;
import com.renlavex.sapioutils.shared.managers.ManagerContext;
import com.renlavex.sapioutils.shared.utilities.FormBuilder;
import com.renlavex.sapioutils.shared.utilities.FormBuilder.FieldDefinitionValues;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class ManageWorkflowAccess extends DefaultButtonPlugin {
	public ManageWorkflowAccess(ManagerContext managerContext) {
		super(managerContext);
	}

	@Override
	public String getToolName() {
		return "Manage Workflow Access";
	}

	@Override
	public ToolType getToolType() {
		return ToolType.MAIN_TOOLBAR;
	}

	@Override
	public PluginResult run() throws Throwable {
		// Group names are stored with spaces stripped because showTable uses the stripped name as
		// the dialog field key, so edited results can be matched back to IDs; for example "Lab
		// Techs" with ID 7 becomes key "LabTechs" mapped to 7.
		Map<String, Integer> groupNameToId = new HashMap<>();
		Map<Integer, String> idToGroupDisplayName = new HashMap<>();
		Set<String> workflowNames = new HashSet<>();
		// Rows are workflow names and columns are group display names; TreeBasedTable keeps both
		// sorted, which fixes the row and column order shown in the dialog.
		TreeBasedTable<String, String, Boolean> existingValues = TreeBasedTable.create();
		for (UserGroup group : dataMgmtServer.getUserGroupManager(user).getUserGroupList(user)) {
			groupNameToId.put(group.getGroupName().replaceAll(" ", ""), group.getGroupId());
			idToGroupDisplayName.put(group.getGroupId(), group.getGroupName());
		}
		List<Integer> allUserGroupIntegers = new ArrayList<>(idToGroupDisplayName.keySet());
		for (Workflow workflow : dataMgmtServer.getWorkflowManager(user).getWorkflowList(user)) {
			workflowNames.add(workflow.getWorkflowName());
			List<Integer> validUserGroups = workflow.getGroupIdList();
			// An all-access workflow gets a true cell for every known group, and its own group
			// list is not consulted.
			if (workflow.isAllAccess()) {
				// its all access set everything to true
				for (Integer userGroupId : allUserGroupIntegers) {
					String groupName = idToGroupDisplayName.get(userGroupId);
					existingValues.put(workflow.getWorkflowName(), groupName, true);
				}
			} else {
				// An ID with no known group is reported and left out of the table, so a save of
				// that workflow no longer includes it.
				for (Integer userGroupId : validUserGroups) {
					String groupName = idToGroupDisplayName.get(userGroupId);
					if (StringUtils.isBlank(groupName)) {
						displayInfo("Group with group ID '" + userGroupId + "' no longer exists.");
					} else {
						existingValues.put(workflow.getWorkflowName(), groupName, true);
					}
				}
			}
		}
		// Every workflow and every group gets a cell, so each appears in the dialog.
		for (String workflowName : workflowNames) {
			for (String groupName : idToGroupDisplayName.values()) {
				if (!existingValues.contains(workflowName, groupName)) {
					existingValues.put(workflowName, groupName, false);
				}
			}
		}
		TreeBasedTable<String, String, Boolean> newResults = showTable(existingValues);
		// Workflows are fetched again and matched to the results by name; a workflow with no row
		// in the results is left unchanged.
		for (Workflow workflow : dataMgmtServer.getWorkflowManager(user).getWorkflowList(user)) {
			if (!newResults.containsRow(workflow.getWorkflowName())) {
				continue;
			}
			workflow.setAllAccess(false);
			List<Integer> groupIdsToEnable = new ArrayList<>();
			// These stripped-name keys are the same as the column keys of newResults; a group
			// whose cell is missing or false is not added.
			for (String groupName : groupNameToId.keySet()) {
				if (Boolean.TRUE.equals(newResults.get(workflow.getWorkflowName(), groupName))) {
					groupIdsToEnable.add(groupNameToId.get(groupName));
				}
			}
			// Worked case: with groups 1, 2 and 3 all checked the list is [1, 2, 3], which holds
			// every known ID, so all access is turned on and the full list is still saved with it.
			if (groupIdsToEnable.containsAll(allUserGroupIntegers)) {
				workflow.setAllAccess(true);
			} else {
				workflow.setAllAccess(false);
			}
			workflow.setGroupIdList(groupIdsToEnable);
			workflow.commitChanges(user);
		}
		return new PluginResult(true);
	}

	private TreeBasedTable<String, String, Boolean> showTable(TreeBasedTable<String, String, Boolean> existingValues)
			throws ServerException, CancelException, RemoteException {

		// Field definitions are keyed by the name used in the row maps: "WorkflowName" for the
		// read-only first column and each group name without spaces for the check columns.
		Map<String, FieldDefinitionValues> fieldNamesToFieldDefValues = new HashMap<>();
		String formDataTypeName = "ManageWorkflowAccess";
		FormBuilder formBuilder = new FormBuilder(managerContext, formDataTypeName);
		// formOrder rises with each field, so the workflow name comes first and the groups follow
		// in the table's sorted column order.
		int formOrder = 0;
		FieldDefinitionValues workflowNameField;
		workflowNameField = formBuilder.new FieldDefinitionValues("Workflow Name                 ");
		workflowNameField.setVisible(true);
		workflowNameField.setRequired(true);
		workflowNameField.setEditable(false);
		workflowNameField.setDataType(formDataTypeName);
		workflowNameField.setDescription("The workflow to allow/deny access.");
		workflowNameField.setFieldType("String");
		workflowNameField.setFormOrder(formOrder++);
		fieldNamesToFieldDefValues.put("WorkflowName", workflowNameField);
		// Columns come only from cells that were put, so every group given a cell gets a column.
		for (String groupName : existingValues.columnKeySet()) {
			FieldDefinitionValues field = formBuilder.new FieldDefinitionValues(groupName);
			field.setVisible(true);
			field.setRequired(true);
			field.setEditable(true);
			field.setDataType(formDataTypeName);
			field.setDescription("User Group");
			field.setFieldType("Boolean");
			field.setFormOrder(formOrder++);
			String properGroupName = groupName.replace(" ", "");
			fieldNamesToFieldDefValues.put(properGroupName, field);
		}
		formBuilder.addFieldDefinitions(fieldNamesToFieldDefValues, formDataTypeName);

		// Now add the values
		List<Map<String, Object>> existingValuesForTable = new ArrayList<>();
		// One row per workflow, holding its name and a Boolean for every group column under the
		// space-free key; a cell missing from the table shows as false.
		for (String workflowName : existingValues.rowKeySet()) {
			Map<String, Object> row = new HashMap<>();
			row.put("WorkflowName", workflowName);
			for (String groupName : existingValues.columnKeySet()) {
				String groupNameFixed = groupName.replace(" ", "");
				Boolean value = existingValues.get(workflowName, groupName);
				if (value == null) {
					value = false;
				}
				row.put(groupNameFixed, value);
			}
			existingValuesForTable.add(row);
		}

		List<Map<String, Object>> results = clientCallback.showTableEntryDialog("Manage Workflow Access",
				"Enable or Disable access to the following workflows.", formBuilder.getDataFieldDefinitions(),
				existingValuesForTable);
		// A null result is treated as a cancel: it throws CancelException, so run commits nothing.
		if (results == null) {
			throw new CancelException();
		}
		// Every key in a returned row other than "WorkflowName" is taken as a space-free group
		// name, which is what lets run look it up in groupNameToId.
		TreeBasedTable<String, String, Boolean> newValues = TreeBasedTable.create();
		for (Map<String, Object> result : results) {
			String workflowName = (String) result.get("WorkflowName");
			for (String groupName : result.keySet()) {
				if ("WorkflowName".equals(groupName)) {
					continue;
				}
				Boolean permission = (Boolean) result.get(groupName);
				newValues.put(workflowName, groupName, permission);
			}
		}
		return newValues;
	}

	@Override
	public boolean shouldPromptForConfirmation() {
		return false;
	}

}
