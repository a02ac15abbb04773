/*
 * Exports chosen workflow definitions to a text file on the client. run fetches every workflow,
 * turns each into a row map with a Select flag, name and version, and sorts the rows by name then
 * version. It shows them in a table dialog whose columns come from getDefs. Checked rows are
 * mapped back to workflows through a "name:::version" key, sorted the same way, and written as an
 * indented report of descriptions, workflow options and each task's type, data types and options.
 * The report is sent to the client as WorkflowInfoExport.txt.
 */
package com.renlavex.devplugins.tools.maintoolbar;

import com.renlavex.api.datafielddefinition.DataFieldDefinitions;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.util.ServerException;
import com.renlavex.api.workflow.Task;
import com.renlavex.api.workflow.TaskDataForm;
import com.renlavex.api.workflow.Workflow;
import com.renlavex.devplugins.ToolType;
import com.renlavex.devplugins.buttons.DefaultButtonPlugin;
import com.renlavex.sapioutils.shared.managers.ManagerContext;
import com.renlavex.sapioutils.shared.utilities.FormBuilder;
import com.renlavex.sapioutils.shared.utilities.comparator.NumberAwareStringComparator;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * A main toolbar tool that exports workflow definition information to a text file
 */
public class SaveWorkflowInfo extends DefaultButtonPlugin
{
	/**
	 * Row-map keys; getDefs registers its fields under the same keys so the table columns bind to
	 * these values.
	 */
	private static final String SELECT = "Select";
	private static final String WORKFLOW_NAME = "WorkflowName";
	private static final String WORKFLOW_VERSION = "WorkflowVersion";
	
	public SaveWorkflowInfo(ManagerContext managerContext)
	{
		super(managerContext);
	}
	
	/** {@inheritDoc} */
	@Override
	public String getToolName()
	{
		return "Save Workflow Information to Text File";
	}
	
	/** {@inheritDoc} */
	@Override
	public ToolType getToolType()
	{
		return ToolType.MAIN_TOOLBAR;
	}
	
	/** {@inheritDoc} */
	@Override
	public boolean shouldPromptForConfirmation()
	{
		return false;
	}
	
	/** {@inheritDoc} */
	@Override
	public PluginResult run() throws Exception
	{
		List<Workflow> workflowList = dataMgmtServer.getWorkflowManager(user).getWorkflowList(user);
		
		List<Map<String, Object>> workflowDisplayMapList = new ArrayList<>(workflowList.size());
		Map<String, Workflow> idToWorkflow = new HashMap<>(workflowList.size());
		
		for (Workflow workflow : workflowList)
		{
			Map<String, Object> displayMap = new HashMap<>();
			workflowDisplayMapList.add(displayMap);
			
			// Rows start unchecked; only rows the user ticks are exported.
			displayMap.put(SELECT, false);
			displayMap.put(WORKFLOW_NAME, workflow.getWorkflowName());
			displayMap.put(WORKFLOW_VERSION, workflow.getVersion());
			
			// Key each workflow by "name:::version"
			idToWorkflow.put(workflow.getWorkflowName() + ":::" + workflow.getVersion(), workflow);
		}
		
		// Names are compared with NumberAwareStringComparator and ties fall back to ascending
		// version, so all versions of one workflow sit together.
		Collections.sort(workflowDisplayMapList, new Comparator<Map<String, Object>>()
		{
			@Override
			public int compare(Map<String, Object> o1, Map<String, Object> o2)
			{
				int nameOrder = new NumberAwareStringComparator().compare(
					 (String) o1.get(WORKFLOW_NAME),
					 (String) o2.get(WORKFLOW_NAME));
				
				if (nameOrder == 0)
				{
					return Long.compare((Long) o1.get(WORKFLOW_VERSION),
						 (Long) o2.get(WORKFLOW_VERSION));
				}
				
				return nameOrder;
			}
		});
		
		// The dialog returns the edited rows; null or empty ends the tool without output.
		workflowDisplayMapList = clientCallback.showTableEntryDialog(
			 "Select Workflows", null, getDefs(), workflowDisplayMapList);
		
		if (workflowDisplayMapList == null || workflowDisplayMapList.isEmpty()) return new PluginResult();
		
		List<Workflow> workflowsToExport = new ArrayList<>();
		
		for (Map<String, Object> displayMap : workflowDisplayMapList)
		{
			if (Boolean.TRUE.equals(displayMap.get(SELECT)))
			{
				// The key is rebuilt from the row's name and version, so name Intake with version
				// 3 gives "Intake:::3". It matches the key stored earlier because those columns
				// are not editable.
				workflowsToExport.add(idToWorkflow.get(
					 (displayMap.get(WORKFLOW_NAME) + ":::" + displayMap.get(WORKFLOW_VERSION))));
			}
		}
		
		if (workflowsToExport.isEmpty()) return new PluginResult();
		
		// Same order as the table; any exception while reading names or versions makes the pair
		// compare equal.
		Collections.sort(workflowsToExport, new Comparator<Workflow>() {
			@Override
			public int compare(Workflow o1, Workflow o2)
			{
				try
				{
					int nameOrder = new NumberAwareStringComparator().compare(
						 o1.getWorkflowName(), o2.getWorkflowName());
					if (nameOrder != 0) return nameOrder;
					
					return Long.compare(o1.getVersion(), o2.getVersion());
				}
				catch (Throwable e)
				{
				}
				return 0;
			}
		});
		
		StringBuilder workflowInfo = new StringBuilder();
		
		for (Workflow workflow : workflowsToExport)
		{
			// Workflows after the first are separated by a blank line.
			if (workflowInfo.length() > 0)
				workflowInfo.append("\r\n\n");
			
			workflowInfo.append(workflow.getWorkflowName() + " (v" + workflow.getVersion() + ")\n");

			workflowInfo.append("Short Description:" +
				(StringUtils.isBlank(workflow.getShortDesc()) ? " N/A" :
				"\n\t" + workflow.getShortDesc()) + "\r\n");
			// Each line of the long description is tab-indented under its heading.
			workflowInfo.append("Long Description: " + (StringUtils.isBlank(workflow.getLongDesc()) ? " N/A" :
					"\n\t" + StringUtils.join(workflow.getLongDesc().split("\n"), "\n\t")) + "\r\n");
			
			workflowInfo.append("Workflow Options:");
			// A line break follows the heading only once the first non-blank option is found; if
			// none is found, the heading ends with N/A.
			boolean optionExists = false;
			for (Map.Entry<String, String> option : workflow.getWorkflowOptions().entrySet())
			{
				if (StringUtils.isBlank(option.getKey())) continue;
				if (!optionExists)
				{
					optionExists = true;
					workflowInfo.append("\r\n");
				}
				workflowInfo.append("\t" + option.getKey());
				if (StringUtils.isNotBlank(option.getValue()))
				{
					workflowInfo.append(" ::: " + option.getValue());
				}
				workflowInfo.append("\r\n");
			}
			if (!optionExists) workflowInfo.append(" N/A\r\n");
			
			workflowInfo.append("Workflow Tasks:\n");
			int taskOrder = 1;
			for (Task task : workflow.getTaskList(user))
			{
				workflowInfo.append("\t" + (taskOrder++) + ". " + task.getFullName()).append("\r\n");
				
				// Type 1 is labelled Action, and type 2 is labelled Data Collection with its table
				// flag and forms; other types get no type line.
				switch (task.getType())
				{
					case 1:
						workflowInfo.append("\t\tTask Type: Action\r\n");
						break;
					case 2:
						workflowInfo.append("\t\tTask Type: Data Collection\r\n");
						// Display type 1 prints Y; anything else prints N.
						char displayAsTable = (task.getDisplayType() == 1 ? 'Y' : 'N');
						workflowInfo.append("\t\tDisplay as Table: ").append(displayAsTable).append("\r\n");
						workflowInfo.append("\t\tTask Data Form List:\r\n");
						for (TaskDataForm taskDataForm : task.getTaskDataFormList())
						{
							workflowInfo.append("\t\t\t").append(taskDataForm.getFullName()).append("\r\n");
						}
						break;
				}
				
				workflowInfo.append("\t\tInput Data Type: ").append(task.getInputDataTypeName()).append("\r\n");
				workflowInfo.append("\t\tOutput Data Type: ").append(task.getDataTypeName()).append("\r\n");
				workflowInfo.append("\t\tTask Options:\r\n");
				for (Map.Entry<String, String> taskOption : task.getTaskOptions().entrySet())
				{
					workflowInfo.append("\t\t\t").append(taskOption.getKey());
					// The value after ::: is written only when it is non-empty.
					if (!StringUtils.isEmpty(taskOption.getValue()))
					{
						workflowInfo.append(" ::: ").append(taskOption.getValue());
					}
					workflowInfo.append("\r\n");
				}
			}
		}
		
		// getBytes uses the platform default charset.
		clientCallback.writeBytes(workflowInfo.toString().getBytes(), "WorkflowInfoExport.txt");
		
		return new PluginResult();
	}
	
	/**
	 * Builds the table column definitions: an editable, required Boolean Select column and
	 * read-only Workflow Name and Version columns, ordered 0, 1, 2 by count.
	 */
	private DataFieldDefinitions getDefs() throws RemoteException, ServerException
	{
		FormBuilder formBuilder = new FormBuilder(this.managerContext);
		Map<String, FormBuilder.FieldDefinitionValues> fields = new HashMap<>();
		
		int count = 0;
		
		FormBuilder.FieldDefinitionValues select = formBuilder.new FieldDefinitionValues("Select?");
		select.setEditable(true);
		select.setFieldType("Boolean");
		select.setFormCol(0);
		select.setFormColSpan(4);
		select.setFormOrder(count++);
		select.setRequired(true);
		fields.put(SELECT, select);
		
		FormBuilder.FieldDefinitionValues workflowName = formBuilder.new FieldDefinitionValues("Workflow Name" +
			 "                          ");
		workflowName.setEditable(false);
		workflowName.setFieldType("String");
		workflowName.setFormCol(0);
		workflowName.setFormColSpan(4);
		workflowName.setFormOrder(count++);
		fields.put(WORKFLOW_NAME, workflowName);
		
		
		FormBuilder.FieldDefinitionValues version = formBuilder.new FieldDefinitionValues("Version");
		version.setEditable(false);
		version.setFieldType("Long");
		version.setFormCol(0);
		version.setFormColSpan(4);
		version.setFormOrder(count++);
		fields.put(WORKFLOW_VERSION, version);
		
		formBuilder.addFieldDefinitions(fields, "Select a Workflow");
		
		return formBuilder.getDataFieldDefinitions();
	}
	
}
