/*
 * Gives internal users a toolbar action that removes the data types, workflows and pick lists they
 * select from the server. run shows a form with three checkboxes, then calls deleteDataTypes,
 * deleteWorkflows and deletePickLists in that fixed order. Each of those lists candidates in a
 * table dialog, deletes the checked rows and reports progress through clientCallback. A step
 * returns false when its table dialog comes back null or empty, or when the user aborts, and that
 * false skips the later steps and the final "Done". The form builders use the same string
 * constants that are used to read the dialog results back, so a key renamed in one place must be
 * renamed in the other.
 */
package com.renlavex.devplugins.tools.maintoolbar.internal;

import com.renlavex.api.datafielddefinition.DataFieldDefinition;
import com.renlavex.api.datafielddefinition.DataFieldDefinitions;
import com.renlavex.api.datafielddefinition.PickListFieldDefinition;
import com.renlavex.api.datafielddefinition.SelectionFieldDefinition;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.report.CustomReport;
import com.renlavex.api.report.CustomReportManager;
import com.renlavex.api.servermanager.DataTypeManager;
import com.renlavex.api.servermanager.PickListConfig;
import com.renlavex.api.servermanager.PickListManager;
import com.renlavex.api.util.ServerException;
import com.renlavex.api.workflow.ActiveWorkflowData;
import com.renlavex.api.workflow.Task;
import com.renlavex.api.workflow.Workflow;
import com.renlavex.api.workflowmanager.WorkflowManager;
import com.renlavex.devplugins.ToolType;
import com.renlavex.devplugins.buttons.DefaultButtonPlugin;
import com.renlavex.sapioutils.shared.managers.ManagerContext;
import com.renlavex.sapioutils.shared.utilities.FormBuilder;
import com.renlavex.sapioutils.shared.utilities.FormBuilder.FieldDefinitionValues;
import com.renlavex.sapioutils.shared.utilities.StringUtil;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * clientCallback, dataMgmtServer, user and managerContext are not declared here and come from
 * DefaultButtonPlugin; every step uses the same user for its server calls.
 */
public class ResetSystemButton extends DefaultButtonPlugin {
	/**
	 * Keys of the three Boolean fields in the first dialog; run reads userSelections with these
	 * same keys, so a key changed in getInitialForm must also change here.
	 */
	private static final String FIELD_DELETE_DATA_TYPES = "DeleteDataRecordsField";
	private static final String FIELD_DELETE_WORKFLOWS = "DeleteActiveWorkflowsField";
	private static final String FIELD_DELETE_LISTS = "DeletePickLists";

	/**
	 * Column keys of the table dialogs. FIELD_DELETE is the checkbox column in all three tables,
	 * and the other keys carry the name shown in each row and read back after the dialog.
	 */
	private static final String FIELD_DELETE = "Delete";
	private static final String FIELD_DATA_TYPE_NAME = "DataTypeName";
	private static final String FIELD_DATA_TYPE_DISPLAY_NAME = "DataTypeDisplayName";

	private static final String FIELD_WORKFLOW_NAME = "WorkflowName";
	private static final String FIELD_WORKFLOW_VERSION = "WorkflowVersion";

	private static final String FIELD_PICKLIST_NAME = "PicklistName";

	/**
	 * Data type names taken out of the candidate list in deleteDataTypes, so they are never
	 * offered for deletion.
	 */
	private static final List<String> SYSTEM_DATATYPES = Arrays.asList("Directory", "EnbAttachmentThumbnail",
			"ELNExperiment", "ELNExperimentDetail", "ELNSampleDetail", "ExemplarLabNotebookPDF", "VeloxDepartment",
			"VeloxLocation", "NotebookDirectory");

	public ResetSystemButton(ManagerContext managerContext) {
		super(managerContext);
	}

	@Override
	public String getToolName() {
		return "Delete Data Types, Workflows, Picklists";
	}

	@Override
	public ToolType getToolType() {
		return ToolType.MAIN_TOOLBAR_FOR_INTERNAL_USERS;
	}

	@Override
	public PluginResult run() throws Throwable {
		// The dialog returns a map from field key to entered value; a null or empty map is treated
		// as the user backing out.
		final Map<String, Object> userSelections = clientCallback.showFieldEntryDialog("Clear System Choices",
				"Please select choices below to be executed upon submission. Once selected, you will be presented with a set of popups that will gather additional details for items to be deleted.",
				getInitialForm());

		if (userSelections != null && !userSelections.isEmpty()) {
			// Boolean.TRUE.equals gives false for a missing key or a null value, so an unanswered
			// checkbox counts as not selected.
			final boolean deleteDataTypes = Boolean.TRUE.equals(userSelections.get(FIELD_DELETE_DATA_TYPES));
			final boolean deleteWorkflows = Boolean.TRUE.equals(userSelections.get(FIELD_DELETE_WORKFLOWS));
			final boolean deleteLists = Boolean.TRUE.equals(userSelections.get(FIELD_DELETE_LISTS));
			// Starts true so that a step the user did not select never blocks the steps after it.
			// Each selected step overwrites it, and a false result skips every later step and the
			// "Done" message.
			boolean shouldContinue = true;
			if (deleteDataTypes) {
				shouldContinue = deleteDataTypes();
			}
			if (shouldContinue && deleteWorkflows) {
				shouldContinue = deleteWorkflows();
			}
			if (shouldContinue && deleteLists) {
				shouldContinue = deletePickLists();
			}
			if ( shouldContinue ) {
				clientCallback.updateMessage("Done");
				displayInfo("Done");
			}

			// The result carries shouldContinue, so it is false when a step was cancelled or
			// aborted.
			return new PluginResult(shouldContinue);
		}

		// User did not make any selections. Return back a PluginResult with default
		// value.
		return new PluginResult();
	}

	/**
	 * Lists every non-system data type with its display name and lets the user check the ones to
	 * remove. It counts each checked type's records with a custom report so that the progress bar
	 * is weighted by records, then deletes the type definitions one by one. Returns true when it
	 * finishes or when nothing was checked, and false when the table dialog is dismissed or the
	 * user aborts.
	 */
	private boolean deleteDataTypes() throws Exception {
		DataTypeManager dataTypeManager = dataMgmtServer.getDataTypeManager(user);
		List<String> allDataTypes = dataTypeManager.getDataTypeNameList();
		// Removes the names in SYSTEM_DATATYPES from the list returned by the manager before any
		// rows are built.
		allDataTypes.removeAll(SYSTEM_DATATYPES);

		// Populate a list so that the user can make additional selections on the data
		// types to be deleted.
		List<Map<String, Object>> displayFieldsAndValues = new ArrayList<Map<String, Object>>();
		for (String dataType : allDataTypes) {
			Map<String, Object> displayValueMap = new HashMap<String, Object>();
			displayFieldsAndValues.add(displayValueMap);

			// Each row starts unchecked, so only rows the user ticks are deleted.
			displayValueMap.put(FIELD_DELETE, false);
			displayValueMap.put(FIELD_DATA_TYPE_NAME, dataType);
			displayValueMap.put(FIELD_DATA_TYPE_DISPLAY_NAME, dataTypeManager.getDisplayName(dataType));
		}

		// The dialog returns the edited rows; only the FIELD_DELETE and FIELD_DATA_TYPE_NAME
		// values are read back.
		final List<Map<String, Object>> userChoices = clientCallback.showTableEntryDialog("Data Types To Delete",
				"Please select data types to delete from the system.", getFormForDataTypesToDelete(),
				displayFieldsAndValues);
		if (userChoices != null && !userChoices.isEmpty()) {
			List<String> dataTypesToDelete = new ArrayList<String>();
			for (Map<String, Object> userChoice : userChoices) {
				if (Boolean.TRUE.equals(userChoice.get(FIELD_DELETE))) {
					dataTypesToDelete.add((String) userChoice.get(FIELD_DATA_TYPE_NAME));
				}
			}
			// A submitted table with nothing checked still returns true, so the workflow and pick
			// list steps still run.
			if (dataTypesToDelete.isEmpty()) {
				return true;
			}
			
			// Count the records of each data type so the progress bar can be weighted by
			// records; each data type itself counts as one more item.
			
			Map<String, Integer> dataTypeToNumOfRecords = new HashMap<String, Integer>();
			// Kept as a Double so the later percentage is computed in floating point and not
			// truncated by integer division.
			Double totalNumOfItemsToDelete = 0d;
			
			int totalNumOfRecordsToDelete = 0;
			CustomReportManager customReportManager = dataMgmtServer.getCustomReportManager(user);
			
			for(String dataType : dataTypesToDelete) {
				//For each data type, run a custom report to get RecordId column for the datatype
				CustomReport report = new CustomReport();
				// The report has one RecordId column and a single term; only its row count is
				// used, as the record count of the type.
				report.addColumn(dataType, "RecordId");
				report.addTerm(dataType, "RecordId", 3, "0");
				customReportManager.runCustomReport(user, report);
				
				//Write to map of dataType: record count using report.getRowCount();
				dataTypeToNumOfRecords.put(dataType, report.getRowCount());
				
				//Sum up the record counts.
				totalNumOfItemsToDelete += report.getRowCount() + 1;
				totalNumOfRecordsToDelete += report.getRowCount();
			}

			final String message = "Deleting data types";
			displayInfo(
					"Deleting a total number of " + dataTypesToDelete.size() + " data types with " + totalNumOfRecordsToDelete + " records from the system.");
			
			Double totalDeleted = 0d;
			// The abort check runs before each type, so types already deleted stay deleted and
			// false stops the remaining steps.
			for (String dataType : dataTypesToDelete) {
				if (clientCallback.isAborted()) {
					// the user aborted the plugin by clicking on the stop button.
					displayInfo("Aborted");
					return false;
				}
				displayInfo("Deleting '" + dataType + "' data type with " + dataTypeToNumOfRecords.get(dataType) + " records.");
				// A failed delete is shown to the user and the loop carries on, so one bad type
				// does not stop the others.
				try {
					dataTypeManager.deleteDataTypeDefinition(user, dataTypeManager.getDataTypeDefinition(dataType));
				} catch (Exception err) {
					clientCallback.displayError(err.getMessage());
				}

				//Add record count corresponding to current data type + the 1 => totalDeleted. 
				totalDeleted += dataTypeToNumOfRecords.get(dataType) + 1;
				
				// Update progress with the share of items deleted so far.
				clientCallback.updateStatus(message, (totalDeleted / totalNumOfItemsToDelete) * 100);
			}
			// Forces the bar to 100, covering any rounding left in the last ratio.
			clientCallback.updateStatus(message, 100.0D);
			displayInfo("Completed deletion of " + dataTypesToDelete.size() + " data types with " + totalNumOfRecordsToDelete + " records.");
			return true;
		}
		// Reached only when the table dialog returned null or no rows; run then skips the
		// remaining steps.
		return false;
	}

	/**
	 * Offers every workflow version for deletion. For each checked one it gathers the tasks and
	 * the matching active workflows, then deletes the active workflows, the workflow and its tasks
	 * in that order, with progress weighted by the item count. Unlike the other steps, a submitted
	 * table with nothing checked leaves the map empty, skips both loops and returns true.
	 */
	private boolean deleteWorkflows() throws Exception {
		WorkflowManager wfMngr = dataMgmtServer.getWorkflowManager(user);

		// Fetched once before the dialog, so active workflows started while the dialog is open are
		// not matched.
		List<ActiveWorkflowData> activeWorkflowList = wfMngr.getActiveWorkflowDataList(user);

		List<Workflow> workflowList = wfMngr.getWorkflowList(user);
		List<Map<String, Object>> displayFieldsAndValues = new ArrayList<Map<String, Object>>();
		Map<String, Workflow> idToWorkflow = new HashMap<String, Workflow>();
		for (Workflow workflow : workflowList) {
			Map<String, Object> workflowDisplayFields = new HashMap<String, Object>();
			displayFieldsAndValues.add(workflowDisplayFields);

			workflowDisplayFields.put(FIELD_DELETE, false);
			workflowDisplayFields.put(FIELD_WORKFLOW_NAME, workflow.getWorkflowName());
			workflowDisplayFields.put(FIELD_WORKFLOW_VERSION, workflow.getVersion());
			// The key is "name:version". It is rebuilt from each returned table row and from each
			// active workflow, so all three must format the version the same way.
			idToWorkflow.put(workflow.getWorkflowName() + ":" + workflow.getVersion(), workflow);
		}
		final List<Map<String, Object>> userChoices = clientCallback.showTableEntryDialog("Workflows To Delete",
				"Please select workflows to delete from the system.", getFormToDeleteWorkflows(),
				displayFieldsAndValues);
		if (userChoices != null && !userChoices.isEmpty()) {
			//Create Map<Workflow, WorkflowDetails> workflowToDetails. WorkflowDetails is helper class with List<ActiveWorkflowData> activeWorkflows; List<Task> tasksForWorkflow.
			Map<Workflow, WorkflowDetails> workflowToDetails = new HashMap<Workflow, WorkflowDetails>();
			for (Map<String, Object> userChoice : userChoices) {
				if (Boolean.TRUE.equals(userChoice.get(FIELD_DELETE))) {
					// Rebuilt from the row's name and version columns; this relies on the table
					// returning the values that were placed in displayFieldsAndValues.
					Workflow workflow = idToWorkflow
							.get(userChoice.get(FIELD_WORKFLOW_NAME) + ":" + userChoice.get(FIELD_WORKFLOW_VERSION));
					WorkflowDetails workflowDetails = new WorkflowDetails();
					//Add Tasks belonging to Workflow to list of all tasks for workflow
					
					workflowDetails.tasksForWorkflow.addAll(workflow.getTaskList(user));
					workflowToDetails.put(workflow, workflowDetails);
				}
			}
			
			//For each activeWorkflow, get its name and version. Concatenate using : and retrieve 
			//Workflow corresponding to concatenation from idToWorkflow map. If it is one of the
			//workflows to delete, add the active workflow. Otherwise, continue
			for(ActiveWorkflowData activeWorkflow : activeWorkflowList) {
				String id = activeWorkflow.getWorkflowName() + ":" + activeWorkflow.getVersion(); 
				// An active workflow is attached only when its name:version matches a known
				// workflow that the user checked.
				if(idToWorkflow.containsKey(id) && workflowToDetails.containsKey(idToWorkflow.get(id))){
					workflowToDetails.get(idToWorkflow.get(id)).activeWorkflows.add(activeWorkflow);
				}
			}
			
			//Go through all workflows to delete. Get the active workflow size for each workflow and the number of tasks that belong
			//to each workflow. Add each to totalToDelete and add one for each workflow as well
			
			Double totalToDelete = 0d;
			// Each workflow counts as one plus its active workflows plus its tasks. Example: 2
			// active workflows and 3 tasks give 1 + 2 + 3 = 6.
			for(Workflow workflow : workflowToDetails.keySet()) {
				totalToDelete += 1d;
				totalToDelete += workflowToDetails.get(workflow).activeWorkflows.size();
				totalToDelete += workflowToDetails.get(workflow).tasksForWorkflow.size();
			}

			final String message = "Deleting workflows";
			clientCallback.updateMessage(message);
			
			// Iterates the keys of a HashMap, so the workflows are processed in no set order.
			double totalDeleted = 0;
			for (Workflow workflow : workflowToDetails.keySet()) {
				if (clientCallback.isAborted()) {
					// the user aborted the plugin by clicking on the stop button.
					displayInfo("Aborted");
					return false;
				}
				
				int activeWorkflowSize = workflowToDetails.get(workflow).activeWorkflows.size();
				int taskSize = workflowToDetails.get(workflow).tasksForWorkflow.size();
				
				// Added before the deletions, so progress reflects items attempted, not items that
				// succeeded.
				totalDeleted += activeWorkflowSize + taskSize + 1d;
				
				displayInfo("Deleting workflow '" + workflow.getWorkflowName() + " v" + workflow.getVersion()
						+ "' with " + activeWorkflowSize + " active workflows and " + taskSize+ " tasks.");
				
				//Get all active workflows for workflow. For each active workflow, call delete active workflow
				
				for(ActiveWorkflowData activeWorkflow : workflowToDetails.get(workflow).activeWorkflows) {
					Long activeWorkflowId = activeWorkflow.getActiveWorkflowId();
					try {
						wfMngr.deleteActiveWorkflow(user, wfMngr.getActiveWorkflow(user, activeWorkflowId));
					}
					catch(Exception e) {
						displayInfo("Failed to delete active workflow " + activeWorkflow.getActiveWorkflowName());
					}
				}
				
				try {
					// Tasks are deleted only after deleteWorkflow succeeds. If it throws, the
					// outer catch skips every task of that workflow, and a failing task does not
					// stop the other tasks.
					wfMngr.deleteWorkflow(user, workflow);
					for (Task task : workflowToDetails.get(workflow).tasksForWorkflow) {
						try {
							wfMngr.deleteTask(user, task);
						} catch (Exception e) {
							displayInfo("Failed to delete task '" + task.getTaskName() + "' under workflow "
									+ workflow.getWorkflowName() + " v" + workflow.getVersion());
							logError("Failed to delete task '" + task.getTaskName() + "' under workflow "
									+ workflow.getWorkflowName() + " v" + workflow.getVersion(), e);
						}
					}
				} catch (Exception e) {
					displayInfo("Failed to delete workflow: " + workflow.getWorkflowName() + " v" + workflow.getVersion());
					logError("Failed to delete workflow: " + workflow.getWorkflowName() + " v" + workflow.getVersion(), e);
				}
				
				clientCallback.updateStatus(message, (totalDeleted/totalToDelete) * 100);
			}
			// Sets the status to "Completed" at 100 whether or not individual deletions failed.
			clientCallback.updateStatus("Completed", 100.0D);
			displayInfo("Completed deletion of " + workflowToDetails.size() + " workflows.");
			return true;
		}
		return false;
	}

	/**
	 * Per-workflow holder filled in deleteWorkflows: the active workflows matched by name:version
	 * and the tasks fetched from the workflow.
	 */
	private class WorkflowDetails {
		public WorkflowDetails() {
		}

		List<ActiveWorkflowData> activeWorkflows = new ArrayList<ActiveWorkflowData>();
		List<Task> tasksForWorkflow = new ArrayList<Task>();
	}

	/**
	 * Lists every pick list and pre-checks those that no data field references. It deletes the
	 * ones left checked, with progress counted per pick list. Returns true when it finishes or
	 * nothing is checked, and false when the dialog is dismissed or the user aborts.
	 */
	private boolean deletePickLists() throws Exception {
		PickListManager pickListMngr = dataMgmtServer.getPickListManager(user);
		List<PickListConfig> pickListConfigList = pickListMngr.getPickListConfigList();
		List<Map<String, Object>> displayFieldsAndValues = new ArrayList<Map<String, Object>>();

		// Configure the map to select all Pick Lists that are not currently referenced
		// by a data definition. The user has the option to modify and delete any other
		// Pick Lists.
		Map<String, PickListConfig> pickListNameToConfig = new HashMap<String, PickListConfig>();
		for (PickListConfig pickList : pickListConfigList) {
			String pickListName = pickList.getPickListName();

			boolean isReferenced = false;

			// The data type list and each type's field definitions are fetched again for every
			// pick list, so the server calls grow with pick lists times data types.
			for (String dataType : dataMgmtServer.getDataTypeManager(user).getDataTypeNameList()) {

				for (DataFieldDefinition field : dataMgmtServer.getDataFieldDefManager(user)
						.getDataFieldDefinitions(dataType).getDataFieldDefinitionList()) {
					// Fields with type code 13 are read through a PickListFieldDefinition cast and
					// compare its pickListName field; StringUtils.equals treats two nulls as equal
					// and one null as unequal.
					if (13 == field.dataFieldType) {

						if (StringUtils.equals(pickListName,
								((PickListFieldDefinition) (Object) field).pickListName)) {
							isReferenced = true;
							break;
						}

					}

					else if (10 == field.dataFieldType) {
						if (StringUtils.equals(pickListName,
								((SelectionFieldDefinition) field).getPickList())) {
							isReferenced = true;
							break;
						}

					}
				}
				// The inner break leaves only the field loop; this one also stops scanning data
				// types once a reference is found.
				if (isReferenced) {
					break;
				}

			}
			Map<String, Object> displayMap = new HashMap<String, Object>();
			displayFieldsAndValues.add(displayMap);

			// Unreferenced pick lists start checked and referenced ones start unchecked, though
			// the user can change either.
			displayMap.put(FIELD_DELETE, isReferenced ? false : true);
			displayMap.put(FIELD_PICKLIST_NAME, pickList.getPickListName());

			// Maps each name to its config so a checked row's name can be turned back into the
			// config to delete; with duplicate names the last config wins.
			pickListNameToConfig.put(pickList.getPickListName(), pickList);
		}

		final List<Map<String, Object>> userChoices = clientCallback.showTableEntryDialog("Picklists To Delete",
				"Please select picklists to delete from the system. Note, the pre-selected pick lists are the ones that are not referenced by any data types in the system.", getFormToDeletePicklists(),
				displayFieldsAndValues);
		if (userChoices != null && !userChoices.isEmpty()) {
			List<String> pickListNamesToDelete = new ArrayList<String>();
			for (Map<String, Object> userChoice : userChoices) {
				if (Boolean.TRUE.equals(userChoice.get(FIELD_DELETE))) {
					pickListNamesToDelete.add((String) userChoice.get(FIELD_PICKLIST_NAME));
				}
			}
			// Nothing checked still returns true, so run shows "Done".
			if(pickListNamesToDelete.isEmpty()) {
				return true;
			}
			final String message = "Deleting picklists.";
			clientCallback.updateMessage(message);
			Double totalNumOfPicklists = (double) pickListNamesToDelete.size();
			Double numberDeleted = 0d;
			for (String pickListName : pickListNamesToDelete) {
				// Aborts without a message, unlike the other two steps, and returns false.
				if (clientCallback.isAborted()) {
					// the user aborted the plugin by clicking on the stop button.
					return false;
				}
				displayInfo("Deleting picklist: " + pickListName);
				// Not wrapped in try, so a delete that throws ends the loop and propagates out of
				// run.
				pickListMngr.deletePickListConfig(user, (pickListNameToConfig.get(pickListName)));
				numberDeleted += 1d;
				// Example: with 4 pick lists, progress reads 25, 50, 75 and 100.
				clientCallback.updateStatus(message, (numberDeleted/totalNumOfPicklists) * 100);
			}
			clientCallback.updateStatus("Completed", 100.0D);
			displayInfo("Completed deletion of " + totalNumOfPicklists.intValue() + " picklists.");
			return true;
		}
		return false;
	}

	@Override
	public boolean shouldPromptForConfirmation() {
		return true;
	}

	/**
	 * Builds the first dialog: three required Boolean fields, defaulting to false, stacked in form
	 * order 0 to 2, with keys that match the constants run reads. The form is registered under the
	 * name "Clear System Choices", and the same name is then used to look it up and widen it to
	 * two columns, so the two strings must match.
	 */
	private DataFieldDefinitions getInitialForm() throws RemoteException, ServerException {
		FormBuilder formBuilder = new FormBuilder(managerContext);
		Map<String, FieldDefinitionValues> formFields = new HashMap<String, FieldDefinitionValues>();

		FieldDefinitionValues deleteDataRecordsField = formBuilder.new FieldDefinitionValues("Delete Data Types?");
		deleteDataRecordsField.setDefaultValue(false);
		deleteDataRecordsField.setDescription(
				"Delete data records from the system that do not have a data type defined in a pick list named \"Records to Preserve\".");
		deleteDataRecordsField.setEditable(true);
		deleteDataRecordsField.setFieldType("Boolean");
		deleteDataRecordsField.setFormCol(0);
		deleteDataRecordsField.setFormColSpan(2);
		deleteDataRecordsField.setFormOrder(0);
		deleteDataRecordsField.setRequired(true);
		formFields.put(FIELD_DELETE_DATA_TYPES, deleteDataRecordsField);

		FieldDefinitionValues deleteActiveWorkflowsField = formBuilder.new FieldDefinitionValues("Delete Workflows?");
		deleteActiveWorkflowsField.setDefaultValue(false);
		deleteActiveWorkflowsField.setDescription("Delete active workflows from the system.");
		deleteActiveWorkflowsField.setEditable(true);
		deleteActiveWorkflowsField.setFieldType("Boolean");
		deleteActiveWorkflowsField.setFormCol(0);
		deleteActiveWorkflowsField.setFormColSpan(2);
		deleteActiveWorkflowsField.setFormOrder(1);
		deleteActiveWorkflowsField.setRequired(true);
		formFields.put(FIELD_DELETE_WORKFLOWS, deleteActiveWorkflowsField);

		FieldDefinitionValues deleteListsField = formBuilder.new FieldDefinitionValues("Delete Pick Lists?");
		deleteListsField.setDefaultValue(false);
		deleteListsField.setDescription("Delete pick lists from the system.");
		deleteListsField.setEditable(true);
		deleteListsField.setFieldType("Boolean");
		deleteListsField.setFormCol(0);
		deleteListsField.setFormColSpan(2);
		deleteListsField.setFormOrder(2);
		deleteListsField.setRequired(true);
		formFields.put(FIELD_DELETE_LISTS, deleteListsField);

		formBuilder.addFieldDefinitions(formFields, "Clear System Choices");
		DataFieldDefinitions fieldDefs = formBuilder.getDataFieldDefinitions();
		fieldDefs.getDataForm("Clear System Choices").setColumnSpan(2);

		return fieldDefs;
	}

	/**
	 * Builds the table layout for deleteDataTypes. The checkbox column defaults to false, and the
	 * name and display-name columns are set non-editable. Keys match the ones used to fill and
	 * read the rows.
	 */
	private DataFieldDefinitions getFormForDataTypesToDelete() throws RemoteException, ServerException {
		FormBuilder formBuilder = new FormBuilder(managerContext);
		Map<String, FieldDefinitionValues> fieldMap = new HashMap<String, FormBuilder.FieldDefinitionValues>();

		FieldDefinitionValues deleteRecordsField = formBuilder.new FieldDefinitionValues("Delete?");
		deleteRecordsField.setFieldType("Boolean");
		deleteRecordsField.setDefaultValue(false);
		deleteRecordsField.setDescription(
				"Select to delete data records corresponding to the data type associated with the selected field.");
		deleteRecordsField.setRequired(true);
		deleteRecordsField.setFormCol(0);
		deleteRecordsField.setFormColSpan(4);
		deleteRecordsField.setFormOrder(0);
		deleteRecordsField.setVisible(true);
		fieldMap.put(FIELD_DELETE, deleteRecordsField);

		FieldDefinitionValues dataTypeNameField = formBuilder.new FieldDefinitionValues("Data Type Name      ");
		dataTypeNameField.setFieldType("String");
		dataTypeNameField.setDescription("Internal / system name of this data type.");
		dataTypeNameField.setEditable(false);
		dataTypeNameField.setFormCol(0);
		dataTypeNameField.setFormColSpan(4);
		dataTypeNameField.setFormOrder(1);
		dataTypeNameField.setVisible(true);
		fieldMap.put(FIELD_DATA_TYPE_NAME, dataTypeNameField);

		FieldDefinitionValues dataTypeDisplayName = formBuilder.new FieldDefinitionValues(
				"Data Type Display Name                    ");
		dataTypeDisplayName.setFieldType("String");
		dataTypeDisplayName.setDescription("Display name of this data type.");
		dataTypeDisplayName.setEditable(false);
		dataTypeDisplayName.setFormCol(0);
		dataTypeDisplayName.setFormColSpan(4);
		dataTypeDisplayName.setFormOrder(2);
		dataTypeDisplayName.setVisible(true);
		fieldMap.put(FIELD_DATA_TYPE_DISPLAY_NAME, dataTypeDisplayName);

		formBuilder.addFieldDefinitions(fieldMap, "Select Data Types To Delete");

		return formBuilder.getDataFieldDefinitions();
	}

	/**
	 * Builds the workflow table layout. The version column is typed Long, and the name and version
	 * columns are set non-editable because deleteWorkflows reads them back to rebuild the
	 * name:version key.
	 */
	private DataFieldDefinitions getFormToDeleteWorkflows() throws Exception {

		FormBuilder formBuilder = new FormBuilder(managerContext);
		Map<String, FieldDefinitionValues> fieldMap = new HashMap<String, FormBuilder.FieldDefinitionValues>();

		FieldDefinitionValues deleteWorkflowField = formBuilder.new FieldDefinitionValues("Delete?");
		deleteWorkflowField.setFieldType("Boolean");
		deleteWorkflowField.setDefaultValue(false);
		deleteWorkflowField.setDescription("Select to delete workflow associated with the selected field.");
		deleteWorkflowField.setRequired(true);
		deleteWorkflowField.setFormCol(0);
		deleteWorkflowField.setFormColSpan(4);
		deleteWorkflowField.setFormOrder(0);
		deleteWorkflowField.setVisible(true);
		fieldMap.put(FIELD_DELETE, deleteWorkflowField);

		FieldDefinitionValues workflowNameField = formBuilder.new FieldDefinitionValues(
				"Workflow Name                                ");
		workflowNameField.setFieldType("String");
		workflowNameField.setDescription("Workflow name.");
		workflowNameField.setEditable(false);
		workflowNameField.setFormCol(0);
		workflowNameField.setFormColSpan(4);
		workflowNameField.setFormOrder(1);
		workflowNameField.setVisible(true);
		fieldMap.put(FIELD_WORKFLOW_NAME, workflowNameField);

		FieldDefinitionValues workflowVersionField = formBuilder.new FieldDefinitionValues(
				"Version");
		workflowVersionField.setFieldType("Long");
		workflowVersionField.setDescription("Version number of this workflow.");
		workflowVersionField.setEditable(false);
		workflowVersionField.setFormCol(0);
		workflowVersionField.setFormColSpan(4);
		workflowVersionField.setFormOrder(2);
		workflowVersionField.setVisible(true);
		fieldMap.put(FIELD_WORKFLOW_VERSION, workflowVersionField);

		formBuilder.addFieldDefinitions(fieldMap, "Select Workflows To Delete");

		return formBuilder.getDataFieldDefinitions();
	}

	/**
	 * Builds the pick list table layout with a checkbox and a non-editable name column. The
	 * checkbox default of false here is replaced per row by the value deletePickLists puts in each
	 * row map.
	 */
	private DataFieldDefinitions getFormToDeletePicklists() throws Exception {
		FormBuilder formBuilder = new FormBuilder(managerContext);
		Map<String, FieldDefinitionValues> fieldMap = new HashMap<String, FormBuilder.FieldDefinitionValues>();

		FieldDefinitionValues deletePickListField = formBuilder.new FieldDefinitionValues("Delete?");
		deletePickListField.setFieldType("Boolean");
		deletePickListField.setDefaultValue(false);
		deletePickListField.setDescription("Select to delete picklist associated with the selected field.");
		deletePickListField.setRequired(true);
		deletePickListField.setFormCol(0);
		deletePickListField.setFormColSpan(4);
		deletePickListField.setFormOrder(0);
		deletePickListField.setVisible(true);
		fieldMap.put(FIELD_DELETE, deletePickListField);

		FieldDefinitionValues picklistName = formBuilder.new FieldDefinitionValues(
				"Picklist Name                                        ");
		picklistName.setFieldType("String");
		picklistName.setDescription("Workflow name.");
		picklistName.setEditable(false);
		picklistName.setFormCol(0);
		picklistName.setFormColSpan(4);
		picklistName.setFormOrder(1);
		picklistName.setVisible(true);
		fieldMap.put(FIELD_PICKLIST_NAME, picklistName);

		formBuilder.addFieldDefinitions(fieldMap, "Select Picklists To Delete");

		return formBuilder.getDataFieldDefinitions();
	}

	@Override
	protected void displayInfo(final String message) throws ServerException, RemoteException {
		final int messageLineLength = 70;
		super.displayInfo(StringUtil.formatDisplayMessage(message, messageLineLength));
	}
}
