/*
 * Asks for a data type name and reports, one message each, every place in the system whose text
 * mentions it, then gives a total count. It searches workflow and task descriptions, task data
 * types and task option keys and values first, then other data types' descriptions and their
 * fields' descriptions and tags. The matching is case-sensitive. Progress runs from 0 to 50
 * percent over the workflows and from 50 to 100 percent over the data types.
 */
package com.renlavex.devplugins.tools.maintoolbar;

import com.renlavex.api.datafielddefinition.DataFieldDefinition;
import com.renlavex.api.datatype.DataTypeDefinition;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.workflow.Task;
import com.renlavex.api.workflow.Workflow;
import com.renlavex.devplugins.ToolType;
import com.renlavex.devplugins.buttons.DefaultButtonPlugin;
import com.renlavex.sapioutils.shared.managers.ManagerContext;

import java.util.HashSet;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Searches workflows, tasks, data types and data fields and prints a list of all references to the data type in question.
 * Does case-sensitive searching.
 */
public class FindDataTypeReferencesInSystem extends DefaultButtonPlugin{

	public FindDataTypeReferencesInSystem(ManagerContext managerContext) {
		super(managerContext);
	}

	@Override
	public String getToolName() {
		return "Find Data Type References in System";
	}

	@Override
	public ToolType getToolType() {
		return ToolType.MAIN_TOOLBAR;
	}

	@Override
	public PluginResult run() throws Throwable {
		String dataTypeToSearch = clientCallback.showInputDialog("Enter data type name.");
		// A blank or all-whitespace entry ends the run without searching; any other entry is
		// trimmed before it is used, so stray spaces around a name still match.
		if (StringUtils.isBlank(dataTypeToSearch)) {
			return new PluginResult();
		}
		
		clientCallback.updateMessage("Searching through workflows ...");
		dataTypeToSearch = dataTypeToSearch.trim();
		int referenceCounter = 0;
		List<Workflow> workflows = dataMgmtServer.getWorkflowManager(user).getWorkflowList(user);
		// A double so the progress division is not integer division. For example, with 4
		// workflows, finishing the first reports 1.0 / 4 * 50 = 12.5 percent.
		double counter = 0;
		for (Workflow workflow : workflows) {
			clientCallback.updateMessage("Searching through workflows: " + workflow.getWorkflowName());
			String workflowRef = "[Workflow: " + workflow.getWorkflowName() + " v" + workflow.getVersion() + "] ";

			// Descriptions match on a substring, so any text containing the name counts as a
			// reference.
			if (StringUtils.isNotBlank(workflow.getLongDesc()) && StringUtils.contains(workflow.getLongDesc(), dataTypeToSearch)) {
				clientCallback.displayInfo(workflowRef + "Workflow description");
				referenceCounter++;
			}
			
			for (Task task : workflow.getTaskList(user)) {
				String taskRef = workflowRef + "(Task: " + task.getTaskName() + ") ";
				
				if (StringUtils.isNotBlank(task.getLongDesc()) && StringUtils.contains(task.getLongDesc(), dataTypeToSearch)) {
					clientCallback.displayInfo(taskRef + "Task description");
					referenceCounter++;
				}
				
				// A task's own data type must equal the name exactly, not just contain it.
				if (StringUtils.equals(task.getDataTypeName(), dataTypeToSearch)) {
					clientCallback.displayInfo(taskRef + "Task data type");
					referenceCounter++;
				}
				
				
				// Tasks with no option map are walked as an empty set, so they add no references.
				for (String taskKey : (task.getTaskOptions() == null ? new HashSet<String>() : task.getTaskOptions().keySet())) {
					if (StringUtils.contains(taskKey, dataTypeToSearch)) {
						clientCallback.displayInfo(taskRef + "Task option key: " + taskKey);
						referenceCounter++;
					}
					
					// Keys and values are checked separately, so one option can add two references
					// if both its key and its value contain the name.
					if (StringUtils.isNotBlank(task.getTaskOptions().get(taskKey)) && StringUtils.contains(task.getTaskOptions().get(taskKey), dataTypeToSearch)) {
						clientCallback.displayInfo(taskRef + "Task option value: " + taskKey + ":::" + task.getTaskOptions().get(taskKey));
						referenceCounter++;
					}
				}
				
			}
			
			// Workflows fill the first half of the progress bar.
			clientCallback.updatePercentComplete(((counter += 1.0) / workflows.size()) * 50.0);
			
		}
		
		clientCallback.updateMessage("Searching through data types ...");
		List<DataTypeDefinition> dataTypeDefs = dataMgmtServer.getDataTypeManager(user).getDataTypeDefinitionList();
		counter = 0.0;
		for (DataTypeDefinition dataTypeDef : dataTypeDefs) {
			// The searched data type itself is skipped, so its own description and fields are not
			// reported as references to it.
			if (StringUtils.equals(dataTypeDef.getDataTypeName(), dataTypeToSearch)) {
				continue;
			}
			
			clientCallback.updateMessage("Searching through data types: " + dataTypeDef.getDataTypeName());
			String dataTypeRef = "[Data Type: " + dataTypeDef.getDataTypeName() + "] ";
			
			if (StringUtils.contains(dataTypeDef.getDescription(), dataTypeToSearch)) {
				clientCallback.displayInfo(dataTypeRef + "Data type description");
				referenceCounter++;
			}
			
			for (DataFieldDefinition fieldDef : dataMgmtServer.getDataFieldDefManager(user).getDataFieldDefinitions(dataTypeDef.getDataTypeName()).getDataFieldDefinitionList()) {
				String fieldRef = dataTypeRef + "(Field: " + fieldDef.dataFieldName + ") ";
				
				if (StringUtils.contains(fieldDef.description, dataTypeToSearch)) {
					clientCallback.displayInfo(fieldRef + "Field description");
					referenceCounter++;
				}
				
				if (StringUtils.contains(fieldDef.tag, dataTypeToSearch)) {
					clientCallback.displayInfo(fieldRef + "Field tag: " + fieldDef.tag);
					referenceCounter++;
				}
			}
			
			// Data types fill the second half of the progress bar, offset by 50. A skipped
			// matching type does not advance the counter, so this phase can end just under 100.
			clientCallback.updatePercentComplete((((counter += 1.0) / dataTypeDefs.size()) * 50.0) + 50.0);
		}
		
		// This is set to 100 here regardless of where the loops left the bar.
		clientCallback.updateStatus("Done", 100);
		if (referenceCounter == 0) {
			clientCallback.displayInfo("Did not find any references to data type '" + dataTypeToSearch + "' in system.");
		} else {
			clientCallback.displayInfo("Found " + referenceCounter + " references to data type '" + dataTypeToSearch + "' in system.");
		}
		
		return new PluginResult();
	}
	
	@Override
	public boolean shouldPromptForConfirmation() {
		return false;
	}
}
