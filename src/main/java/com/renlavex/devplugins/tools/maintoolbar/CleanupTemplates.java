/*
 * Deletes notebook experiment templates through two table dialogs followed by a yes/no
 * confirmation. Every active template is loaded with full details, and the first dialog shows one
 * row per template name so the user can tick names. The second dialog then lists every loaded
 * version of the ticked names, sorted by name and newest version first, with all but the two
 * newest versions of each name ticked in advance. Ticked rows are mapped back by template id to
 * their TemplateExperiment objects, deleted through the notebook manager, and committed.
 * Cancelling either dialog throws UserRequestedCancelServerException, while answering no to the
 * confirmation returns a normal result.
 */
package com.renlavex.devplugins.tools.maintoolbar;

import com.renlavex.api.datatype.TemporaryDataType;
import com.renlavex.api.datatype.fielddefinition.VeloxBooleanFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxDateFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxIntegerFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxLongFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxStringFieldDefinition;
import com.renlavex.api.eln.notebookexperiment.TemplateExperiment;
import com.renlavex.api.eln.notebookexperiment.TemplateExperimentInfo;
import com.renlavex.api.eln.notebookmanager.NotebookExperimentManager;
import com.renlavex.api.exception.recoverability.serverexception.UserRequestedCancelServerException;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.util.PopupType;
import com.renlavex.api.util.ServerException;
import com.renlavex.devplugins.ToolType;
import com.renlavex.devplugins.buttons.DefaultButtonPlugin;
import com.renlavex.sapio.commons.exemplar.definition.form.FormBuilder;
import com.renlavex.sapioutils.shared.managers.ManagerContext;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <b> Main Toolbar Button -> Cleanup Templates</b>
 * <p>
 * Displays a filterable popup with a list of experiment templates, allows the user to multi-select templates to delete
 */
public class CleanupTemplates
		extends DefaultButtonPlugin
{
	private static Map<String, String> userNameToPassowrd = new HashMap<>();
	private boolean shouldExit = false;
	private boolean shouldReloadClientPlugins = false;

	public CleanupTemplates(ManagerContext context)
	{
		super(context);
	}

	@Override
	public String getToolName()
	{
		return "Cleanup Older Templates";
	}

	@Override
	public ToolType getToolType()
	{
		return ToolType.MAIN_TOOLBAR;
	}

	@Override
	public boolean shouldPromptForConfirmation()
	{
		return true;
	}

	@Override
	public PluginResult run() throws Throwable
	{
		// 1.) Get all the active experiment templates
		List<TemplateExperiment> allExperimentTemplates = getAllExperimentTemplates();

		// Template names already given a row; only the first template seen under a name is kept,
		// so the first dialog shows that template's version and details, not necessarily the
		// newest.
		Set<String> templateSet = new HashSet<>();
		List<TemplateExperiment> uniqueExperimentTemplates = new ArrayList<>();
		for (TemplateExperiment experiment : allExperimentTemplates)
		{
			if (templateSet.contains(experiment.getTemplateName()))
			{
				continue;
			}
			else
			{
				
				templateSet.add(experiment.getTemplateName());
				uniqueExperimentTemplates.add(experiment);
			}
		}
		// Each name has a single row here, so the pre-tick pass never reaches index 2 and every
		// checkbox in this first dialog starts unticked.
		ExperimentTemplatePromptPojo filterPromptPojo = new ExperimentTemplatePromptPojo(uniqueExperimentTemplates);
		List<Map<String, Object>> filterPrompt = clientCallback.showTableEntryDialog("Templates to cleanup",
				"Please select templates to cleanup, you will next be prompted for the versions to delete",
				filterPromptPojo.getTemporaryDataType(), filterPromptPojo.getPromptData());
		// A null result means the dialog was cancelled, which ends in the cancel exception in the
		// outer else branch.
		if (filterPrompt != null)
		{
			Set<String> setOfSelectedTemplates = new HashSet<>();
			for (Map<String, Object> userSelection : filterPrompt)
			{
				// The checkbox is read from each returned row by the same field name the pojo used
				// to build the row.
				if (userSelection.get(ExperimentTemplatePromptPojo.DELETE_CHECKBOX_DATA_FIELD_NAME).equals(true))
				{
					setOfSelectedTemplates.add(userSelection.get(ExperimentTemplatePromptPojo.TEMPLATE_NAME_DATA_FIELD_NAME).toString());
				}
			}

			List<TemplateExperiment> narrowedTemplates = new ArrayList<>();
			// Walks the full list rather than the unique list, so every loaded version of a ticked
			// name goes into the second dialog.
			for (TemplateExperiment experiment : allExperimentTemplates)
			{
				if (setOfSelectedTemplates.contains(experiment.getTemplateName()))
				{
					setOfSelectedTemplates.add(experiment.getTemplateName());
					narrowedTemplates.add(experiment);
				}
			}

			// Uses the pojo to build a prompt
			ExperimentTemplatePromptPojo experimentTemplatePromptPojo = new ExperimentTemplatePromptPojo(
					narrowedTemplates);

			List<Map<String, Object>> promptResult = clientCallback.showTableEntryDialog("Template versions to delete",
					"Please select which versions you would like to delete",
					experimentTemplatePromptPojo.getTemporaryDataType(), experimentTemplatePromptPojo.getPromptData());

			if (promptResult != null)
			{
				// Ticked rows are turned back into TemplateExperiment objects through the hidden
				// template id, so rows are matched by id rather than by name.
				List<TemplateExperiment> templatesToDelete = experimentTemplatePromptPojo.processResults(promptResult);

				if (templatesToDelete == null || templatesToDelete.isEmpty())
				{
					clientCallback.displayInfo("No templates were selected to delete.");
				}
				else
				{
					// The count is the number of ticked version rows, for example 3 when versions
					// 1, 2 and 3 of one template stay ticked.
					Boolean userConfirms = clientCallback.showYesNoDialog("This will delete "
							+ templatesToDelete.size() + " templates, would you like to continue? ", "", false);
					if (!userConfirms)
					{
						// Declining still reports success, but nothing has been deleted or stored.
						return new PluginResult(true);
					}

					NotebookExperimentManager notebookMan = dataMgmtServer.getNotebookExperimentManager(user);
					for (TemplateExperiment template : templatesToDelete)
					{
						// Deletions are issued one template at a time; an exception stops the loop
						// before the store and commit below run.
						notebookMan.deleteTemplateExperiment(template, user);

					}
					// Pending model changes are stored first, then the data record manager commits
					// with the description shown in the audit trail.
					recModelMan.storeChanges();
					dataRecordManager.storeAndCommit(
							"Deleted Notebook Experiment Templates",
							clientCallback.getClientCallbackRMI(),
							user
							);

					// Reports the same count that was confirmed, not a count returned by the
					// server.
					clientCallback.displayPopup("Successfully deleted " + templatesToDelete.size() + " templates!", "",
							PopupType.Success);

				}
			}
			else
			{
				throw new UserRequestedCancelServerException();
			}
		}
		else
		{
			throw new UserRequestedCancelServerException();
		}
		return new PluginResult(true);
	}
	
	/**
	 * Makes one getTemplateExperiment call per active template info, keeping the info list's
	 * order; with no active templates it returns an empty list and both dialogs show no rows.
	 */
	private List<TemplateExperiment> getAllExperimentTemplates() throws Exception
	{
		NotebookExperimentManager notebookMan = dataMgmtServer.getNotebookExperimentManager(user);
		List<TemplateExperimentInfo> allTemplateExperimentInfos = notebookMan.getActiveTemplateExperimentInfo(user);
		List<TemplateExperiment> templateExperiments = new ArrayList<>(allTemplateExperimentInfos.size());
		for (TemplateExperimentInfo templateInfo : allTemplateExperimentInfos)
		{
			TemplateExperiment templateExperiment = notebookMan.getTemplateExperiment(templateInfo.getTemplateId(), user);
			templateExperiments.add(templateExperiment);
			
		}
		return templateExperiments;
	}

	/**
	 * Wrapper for the template experiment metadata and the prompt metadata for easy lookup and conversion when
	 * necessary
	 */
	private static class ExperimentTemplatePromptPojo
	{
		// Prompt data type metadata fields

		private static final String DATA_TYPE_NAME = "ExperimentTemplatePrompt";
		/**
		 * Each constant is both a field name in the temporary data type and a key in every row
		 * map, so a row value only appears in the column whose field name matches.
		 */
		private static final String DELETE_CHECKBOX_DATA_FIELD_NAME = "deleteCheckbox";
		private static final String TEMPLATE_NAME_DATA_FIELD_NAME = "templateName";
		private static final String TEMPLATE_ID_DATA_FIELD_NAME = "templateId";
		private static final String VERSION_DATA_FIELD_NAME = "version";
		private static final String DESCRIPTION_DATA_FIELD_NAME = "description";
		private static final String TEMPLATE_DISPLAY_NAME_FIELD_NAME = "templateDisplayName";
		private static final String LAST_MODIFIED_BY = "lastModifiedBy";
		private static final String LAST_MODIFIED_DATE = "lastModifiedDate";
		private static final String CREATED_BY = "createdBy";
		private static final String DATE_CREATED = "dateCreated";
		private static final String IS_PUBLIC = "isPublic";
		private static final String IS_ACTIVE = "isActive";
		private static final String IS_MODIFIABLE = "isModifiable";

		// Prompt data type fields
		private TemporaryDataType temporaryDataType;
		/**
		 * This same list is handed to the dialog, and its order after sorting is the order shown.
		 */
		private List<Map<String, Object>> promptData;

		// Template data

		private Map<Long, TemplateExperiment> templateIdToExperimentMap = new HashMap<>();

		/**
		 * The id map is filled from every template passed in, including inactive ones, while rows
		 * are built only for active templates.
		 */
		public ExperimentTemplatePromptPojo(Collection<TemplateExperiment> templates)
				throws RemoteException, ServerException
		{
			for (TemplateExperiment template : templates)
			{
				templateIdToExperimentMap.put(template.getTemplateId(), template);
			}
			// Builds the temporary data type
			temporaryDataType = buildTemporaryDataType();

			// Builds the template data
			promptData = new ArrayList<>(templates.size());
			for (TemplateExperiment template : templates)
			{
				// Inactive templates get no row and so can never be ticked or returned by
				// processResults.
				if (!template.isActive())
				{
					continue;
				}
				Map<String, Object> row = new HashMap<>();
				row.put(TEMPLATE_NAME_DATA_FIELD_NAME, template.getTemplateName());
				row.put(VERSION_DATA_FIELD_NAME, template.getTemplateVersion());
				row.put(DESCRIPTION_DATA_FIELD_NAME, template.getTemplateDescription());
				row.put(TEMPLATE_ID_DATA_FIELD_NAME, template.getTemplateId());
				row.put(TEMPLATE_DISPLAY_NAME_FIELD_NAME, template.getDisplayName());
				row.put(LAST_MODIFIED_BY, template.getLastModifiedBy());
				row.put(LAST_MODIFIED_DATE, template.getLastModifiedDate());
				row.put(CREATED_BY, template.getCreatedBy());
				row.put(DATE_CREATED, template.getDateCreated());
				// Public access is compared by enum name, so the row holds a plain boolean for the
				// checkbox column.
				row.put(IS_PUBLIC, TemplateExperiment.AccessLevel.Public.name().equals(template.getTemplateAccessLevel().name()));
				row.put(IS_ACTIVE, template.isActive());
				row.put(IS_MODIFIABLE, template.isModifiable());
				// The key is put here, unticked, so the later replace call finds an existing entry
				// to overwrite.
				row.put(DELETE_CHECKBOX_DATA_FIELD_NAME, false);

				promptData.add(row);
			}
			// Sorts by name with case-sensitive String ordering, then by version descending; for
			// example A v1, B v2, A v3 becomes A v3, A v1, B v2.
			promptData.sort((first, second) ->
			{
				String template1TemplateName = (String) first.get(TEMPLATE_NAME_DATA_FIELD_NAME);
				String template2TemplateName = (String) second.get(TEMPLATE_NAME_DATA_FIELD_NAME);

				int result = template1TemplateName.compareTo(template2TemplateName);

				if (result != 0)
				{
					return result;
				}

				// descending order -- compare 2 to 1
				Integer version1 = (Integer) first.get(VERSION_DATA_FIELD_NAME);
				Integer version2 = (Integer) second.get(VERSION_DATA_FIELD_NAME);
				// Version values were put from getTemplateVersion and are cast to Integer here;
				// the comparison is reversed so the newest version comes first.
				return version2.compareTo(version1);

			});
			// Pre-check every version beyond the two most recent of each template
			int recentIndex = 0;
			String lastTemplateName = "";
			for (Map<String, Object> promptRow : promptData)
			{
				// Runs are detected by template name, the same key used for sorting, over the sorted order.
				// recentIndex is the row's position within its run, with the newest version at 0.
				String templateName = promptRow.get(TEMPLATE_NAME_DATA_FIELD_NAME).toString();
				if (!templateName.equals(lastTemplateName))
				{
					recentIndex = 0;
					lastTemplateName = templateName;
				}
				else {
					recentIndex++;
				}
				// For a template with versions 5, 4, 3 and 2, the indexes are 0, 1, 2 and 3, so
				// versions 3 and 2 start ticked and 5 and 4 stay unticked.
				if (recentIndex >=2)
				{
					promptRow.replace(DELETE_CHECKBOX_DATA_FIELD_NAME, true);
				}
			}
		}


		/**
		 * Builds one field per row key, all under DATA_TYPE_NAME; only the Delete checkbox is
		 * editable, and the other fields display values the user cannot change.
		 */
		private TemporaryDataType buildTemporaryDataType() throws ServerException, RemoteException
		{
			FormBuilder form = new FormBuilder();
			
			VeloxBooleanFieldDefinition checkbox = new VeloxBooleanFieldDefinition();
			checkbox.setDataTypeName(DATA_TYPE_NAME);
			checkbox.setDataFieldName(DELETE_CHECKBOX_DATA_FIELD_NAME);
			checkbox.setDisplayName("Delete?");
			// The checkbox is required with a default of false, so each returned row carries a
			// boolean for it.
			checkbox.setRequired(true);
			checkbox.setDefaultValue(false);
			checkbox.setEditable(true);
			checkbox.setVisible(true);
			form.addField(checkbox);
			
			VeloxStringFieldDefinition templateName = new VeloxStringFieldDefinition();
			templateName.setDataTypeName(DATA_TYPE_NAME);
			templateName.setDataFieldName(TEMPLATE_NAME_DATA_FIELD_NAME);
			templateName.setDisplayName("Template Name");
			templateName.setEditable(false);
			templateName.setVisible(true);
			form.addField(templateName);
			
			VeloxIntegerFieldDefinition templateVersion = new VeloxIntegerFieldDefinition();
			templateVersion.setDataTypeName(DATA_TYPE_NAME);
			templateVersion.setDataFieldName(VERSION_DATA_FIELD_NAME);
			templateVersion.setDisplayName("Version");
			templateVersion.setEditable(false);
			templateVersion.setVisible(true);
			form.addField(templateVersion);
			
			VeloxStringFieldDefinition description = new VeloxStringFieldDefinition();
			description.setDataTypeName(DATA_TYPE_NAME);
			description.setDataFieldName(DESCRIPTION_DATA_FIELD_NAME);
			description.setDisplayName("Description                                                               ");
			description.setEditable(false);
			description.setVisible(true);
			description.setHtmlEditor(true);
			form.addField(description);
			
			// The template id is hidden but is still part of each row, and processResults reads it
			// back to find the template to delete.
			VeloxLongFieldDefinition templateId = new VeloxLongFieldDefinition();
			templateId.setDataTypeName(DATA_TYPE_NAME);
			templateId.setDataFieldName(TEMPLATE_ID_DATA_FIELD_NAME);
			templateId.setDisplayName("Template Id");
			templateId.setVisible(false);
			templateId.setEditable(false);
			form.addField(templateId);
			
			VeloxStringFieldDefinition templateDisplayName = new VeloxStringFieldDefinition();
			templateDisplayName.setDataTypeName(DATA_TYPE_NAME);
			templateDisplayName.setDataFieldName(TEMPLATE_DISPLAY_NAME_FIELD_NAME);
			templateDisplayName.setDisplayName("Template Display Name");
			templateDisplayName.setEditable(false);
			templateDisplayName.setVisible(true);
			templateDisplayName.setHtmlEditor(true);
			form.addField(templateDisplayName);
			
			VeloxStringFieldDefinition lastModifiedBy = new VeloxStringFieldDefinition();
			lastModifiedBy.setDataTypeName(DATA_TYPE_NAME);
			lastModifiedBy.setDataFieldName(LAST_MODIFIED_BY);
			lastModifiedBy.setDisplayName("Last Modified By");
			lastModifiedBy.setEditable(false);
			lastModifiedBy.setVisible(true);
			lastModifiedBy.setHtmlEditor(true);
			form.addField(lastModifiedBy);
			
			VeloxDateFieldDefinition lastModifiedDate = new VeloxDateFieldDefinition();
			lastModifiedDate.setDataTypeName(DATA_TYPE_NAME);
			lastModifiedDate.setDataFieldName(LAST_MODIFIED_DATE);
			lastModifiedDate.setDisplayName("Last Modified Date");
			lastModifiedDate.setEditable(false);
			lastModifiedDate.setVisible(true);
			form.addField(lastModifiedDate);
			
			VeloxStringFieldDefinition createdBy = new VeloxStringFieldDefinition();
			createdBy.setDataTypeName(DATA_TYPE_NAME);
			createdBy.setDataFieldName(CREATED_BY);
			createdBy.setDisplayName("Created by");
			createdBy.setEditable(false);
			createdBy.setVisible(true);
			createdBy.setHtmlEditor(true);
			form.addField(createdBy);
			
			VeloxDateFieldDefinition dateCreated = new VeloxDateFieldDefinition();
			dateCreated.setDataTypeName(DATA_TYPE_NAME);
			dateCreated.setDataFieldName(DATE_CREATED);
			dateCreated.setDisplayName("Date Created");
			dateCreated.setEditable(false);
			dateCreated.setVisible(true);
			form.addField(dateCreated);
			
			VeloxBooleanFieldDefinition isPublic = new VeloxBooleanFieldDefinition();
			isPublic.setDataTypeName(DATA_TYPE_NAME);
			isPublic.setDataFieldName(IS_PUBLIC);
			isPublic.setDisplayName("Is Public");
			isPublic.setEditable(false);
			isPublic.setVisible(true);
			form.addField(isPublic);
			
			VeloxBooleanFieldDefinition isActive = new VeloxBooleanFieldDefinition();
			isActive.setDataTypeName(DATA_TYPE_NAME);
			isActive.setDataFieldName(IS_ACTIVE);
			isActive.setDisplayName("Is Active");
			isActive.setEditable(false);
			isActive.setVisible(true);
			form.addField(isActive);
			
			VeloxBooleanFieldDefinition isModifiable = new VeloxBooleanFieldDefinition();
			isModifiable.setDataTypeName(DATA_TYPE_NAME);
			isModifiable.setDataFieldName(IS_MODIFIABLE);
			isModifiable.setDisplayName("Is Modifiable");
			isModifiable.setEditable(false);
			isModifiable.setVisible(true);
			form.addField(isModifiable);

			// The form is completed after every field is added and before its temporary data type
			// is read.
			form.completeForm("Template Fields");
			return form.getTemporaryDataType();
		}

		/**
		 * @param promptResults
		 * @return templates that were designated with a check mark
		 */
		protected List<TemplateExperiment> processResults(List<Map<String, Object>> promptResults)
		{
			if (promptResults == null)
			{
				throw new IllegalStateException(
						"Unable to process prompt results. Please contact a System Administrator.");
			}

			List<TemplateExperiment> templatesToDelete = new ArrayList<>();
			for (Map<String, Object> promptResultRow : promptResults)
			{
				if (Boolean.TRUE.equals(promptResultRow.get(DELETE_CHECKBOX_DATA_FIELD_NAME)))
				{
					// The id is cast to Long to match the key type of the id map built in the
					// constructor.
					Long templateIdToDelete = (Long) promptResultRow.get(TEMPLATE_ID_DATA_FIELD_NAME);
					TemplateExperiment templateToDelete = templateIdToExperimentMap.get(templateIdToDelete);
					templatesToDelete.add(templateToDelete);
				}
			}
			return templatesToDelete;

		}

		public TemporaryDataType getTemporaryDataType()
		{
			return temporaryDataType;
		}

		public List<Map<String, Object>> getPromptData()
		{
			return promptData;
		}

		/**
		 * Returns the map itself, so changes made by the caller affect later lookups in
		 * processResults.
		 */
		public Map<Long, TemplateExperiment> getTemplateIdToExperimentMap()
		{
			return templateIdToExperimentMap;
		}

	}

}
