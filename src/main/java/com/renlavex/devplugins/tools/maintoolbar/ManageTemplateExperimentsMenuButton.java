/*
 * A main-toolbar button lets a user with the ENotebook admin privilege view and edit all latest
 * template experiments in one table dialog. run() first loads each template into a field map keyed
 * by the label constants, skipping any that fail. It sorts the rows by template name and then by
 * descending version, and builds a temporary form type whose data field names match those keys. It
 * then shows the table entry dialog and applies each returned row back to its template: delete it,
 * or optionally create a new version, then overwrite its settings and store it. The ID column
 * links each returned row to the loaded object in idToTemplateExperiment.
 */
package com.renlavex.devplugins.tools.maintoolbar;

import com.renlavex.api.datatype.fielddefinition.VeloxBooleanFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxDateFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxIntegerFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxLongFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxSelectionFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxStringFieldDefinition;
import com.renlavex.api.eln.notebookexperiment.TemplateExperiment;
import com.renlavex.api.eln.notebookexperiment.TemplateExperimentInfo;
import com.renlavex.api.eln.notebookmanager.NotebookExperimentManager;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.system.SystemPrivilege;
import com.renlavex.api.user.UserGroup;
import com.renlavex.api.user.UserGroupInfo;
import com.renlavex.api.user.UserGroupManager;
import com.renlavex.devplugins.ToolType;
import com.renlavex.devplugins.buttons.DefaultButtonPlugin;
import com.renlavex.sapio.commons.collection.iterable.IterableUtil;
import com.renlavex.sapio.commons.comparator.AlphaIntegerStringComparator;
import com.renlavex.sapio.commons.exemplar.definition.form.FormBuilder;
import com.renlavex.sapioutils.shared.managers.ManagerContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.CompareToBuilder;

//----------------------------------------------------------------------------
//Will display a Sapio ELN popup allowing an user with the ENotebook Admin
//privileges to update the Template Experiments within Sapio ELN.
//----------------------------------------------------------------------------
public class ManageTemplateExperimentsMenuButton extends DefaultButtonPlugin {
	//------------------------------------------------------------------------
	private final String CREATED_BY = "Created By";
	/**
	 * Each label constant serves as three things at once: the key in the row field maps, the
	 * form's data field name and the form's display name. Renaming one changes all three together,
	 * but any value already read or written under the old text would no longer match.
	 */
	private final String DATE_CREATED = "Date Created";
	private final String DISPLAY_NAME = "Display Name";
	private final String TEMPLATE_DESCRIPTION = "Template Description";
	private final String TEMPLATE_ID = "ID";
	private final String TEMPLATE_NAME = "Template Name";
	private final String TEMPLATE_VERSION = "Version";
	//------------------------------------------------------------------------
	private final String ACTIVE = "Is Active?";
	/**
	 * The editable template settings; their values are copied from the template into each row and
	 * read back from the dialog result.
	 */
	private final String CLASSIC_DISPLAY = "Use Classic Display?";
	private final String ENTRIES_ADDABLE = "Can Add Entries?";
	private final String MODIFIABLE = "Is Modifiable?";
	private final String ASSIGNED_USER_GROUPS = "Assigned Groups";
	private final String PUBLIC = "Is Public?";
	//------------------------------------------------------------------------
	private final String DELETE = "Delete?";
	/**
	 * The action flags appear only in the form, never in the initial row maps, so their starting
	 * value comes from the field's false default.
	 */
	private final String NEW_VERSION = "New Version?";
	private final String DEACTIVATE_THIS_TEMPLATES = "Deactivate This Template?";

	//========================================================================
	// Main constructor.
	//========================================================================
	public ManageTemplateExperimentsMenuButton(ManagerContext managerContext) {
		// Holds nothing of its own; the context is handled by the parent button class.
		super(managerContext);
	}

	//------------------------------------------------------------------------
	@Override
	public String getToolName() {
		return "Manage Template Experiments";
	}

	@Override
	public ToolType getToolType() {
		return ToolType.MAIN_TOOLBAR;
	}

	@Override
	public PluginResult run() throws Throwable {
		// Verify the current user has the proper privilege.
		if (!user.hasSystemPrivilege(SystemPrivilege.ENOTEBOOKADMIN)) {
			// The privilege is checked before any manager call, so a user without it gets only a
			// warning and a false result.
			this.displayWarning("It is required to have '" + SystemPrivilege.ENOTEBOOKADMIN.getDisplayName()
					+ "' to manage Template Experiments.");
			return new PluginResult(false);
		}

		// Retrieve the Template Experiments.
		NotebookExperimentManager experimentManager = this.dataMgmtServer.getNotebookExperimentManager(this.user);
		// Only the latest version of each template is loaded, so older versions never show up as
		// rows in the dialog.
		List<TemplateExperimentInfo> templateExperimentInfoList = experimentManager
				.getLatestTemplateExperimentInfoList(this.user);
		// A null or empty list ends the run with a warning, before any dialog is shown.
		if (IterableUtil.isBlank(templateExperimentInfoList)) {
			this.displayWarning("There are no Template Experiments in the system to manage.");
			return new PluginResult(false);
		}

		// Generate a field map for each Template Experiment.
		Map<Long, TemplateExperiment> idToTemplateExperiment = new HashMap<>();
		List<Map<String, Object>> templateExperimentFieldMaps = new ArrayList<>();
		for (TemplateExperimentInfo templateExperimentInfo : templateExperimentInfoList) {
			// Null entries in the info list are skipped silently instead of producing a row.
			if (templateExperimentInfo == null) {
				continue;
			}
			// The template ID is fetched outside the try block so that the failure warning below
			// can still name it.
			long templateId = templateExperimentInfo.getTemplateId();
			try {
				// Each template is loaded in its own try block. If any getter throws, that
				// template is dropped with a warning and the remaining templates still load.
				TemplateExperiment templateExperiment = experimentManager.getTemplateExperiment(templateId, this.user);
				Map<String, Object> templateExperimentFieldMap = new HashMap<>();
				templateExperimentFieldMap.put(this.TEMPLATE_ID, templateId);
				templateExperimentFieldMap.put(this.CREATED_BY, templateExperiment.getCreatedBy());
				templateExperimentFieldMap.put(this.TEMPLATE_VERSION, templateExperiment.getTemplateVersion());
				// The creation date is stored as epoch milliseconds for the date field; a null
				// date throws here and falls into the catch below.
				templateExperimentFieldMap.put(this.DATE_CREATED, templateExperiment.getDateCreated().getTime());
				templateExperimentFieldMap.put(this.ACTIVE, templateExperiment.isActive());
				templateExperimentFieldMap.put(this.MODIFIABLE, templateExperiment.isModifiable());
				templateExperimentFieldMap.put(this.DISPLAY_NAME, templateExperiment.getDisplayName());
				templateExperimentFieldMap.put(this.TEMPLATE_NAME, templateExperiment.getTemplateName());
				templateExperimentFieldMap.put(this.ENTRIES_ADDABLE, templateExperiment.isEntryAddable());
				templateExperimentFieldMap.put(this.CLASSIC_DISPLAY, templateExperiment.isClassicDisplay());
				templateExperimentFieldMap.put(this.TEMPLATE_DESCRIPTION, templateExperiment.getTemplateDescription());
				// Any access level other than Public, including null, maps to false.
				templateExperimentFieldMap.put(this.PUBLIC, TemplateExperiment.AccessLevel.Public
						.equals(templateExperiment.getTemplateAccessLevel()));
				List<UserGroup> userGroupList = templateExperiment.getAssignedUserGroupList(this.user);
				// The groups key is set only when the template has at least one group; otherwise
				// the selection field starts empty. Names are sorted by the alpha-integer
				// comparator and joined with a bare comma, so the groups "Lab 10" and "Lab 2"
				// become "Lab 2,Lab 10".
				if (!IterableUtil.isBlank(userGroupList)) {
					templateExperimentFieldMap.put(this.ASSIGNED_USER_GROUPS,
							userGroupList.stream().map(IterableUtil.throwingFunctionWrapper(UserGroup::getGroupName))
									.sorted(AlphaIntegerStringComparator.ALPHA_INTEGER)
									.collect(Collectors.joining(",")));
				}
				// A template goes into the lookup map only after its row map was fully built, so
				// the update loop can reach only templates that loaded without error.
				idToTemplateExperiment.put(templateId, templateExperiment);
				templateExperimentFieldMaps.add(templateExperimentFieldMap);
			} catch (Throwable t) {
				this.displayWarning("Failed to parse Template Experiment '" + templateId + "': " + t.getMessage());
				this.logError(t);
			}
		}
		// The list is empty here only when every non-null template failed to load.
		if (templateExperimentFieldMaps.isEmpty()) {
			this.displayWarning("There are no Template Experiments in the system to manage that were parsable.");
			return new PluginResult(false);
		}

		// Sort the Template Experiments.
		templateExperimentFieldMaps.sort((first, second) -> new CompareToBuilder().append(
				first.get(ManageTemplateExperimentsMenuButton.this.TEMPLATE_NAME),
				second.get(ManageTemplateExperimentsMenuButton.this.TEMPLATE_NAME),
				AlphaIntegerStringComparator.ALPHA_INTEGER)
				.append(second.get(ManageTemplateExperimentsMenuButton.this.TEMPLATE_VERSION),
						first.get(ManageTemplateExperimentsMenuButton.this.TEMPLATE_VERSION))
				.build());

		// Generate a 'Form' layout for all of the Template Experiments.
		FormBuilder fb = new FormBuilder("Template Experiments", "Template Experiments");

		// Add the 'Delete?' field.
		VeloxBooleanFieldDefinition deleteField = fb
				.addField(VeloxFieldDefinition.booleanFieldBuilder().dataFieldName(this.DELETE)
						.displayName(this.DELETE).required(true).defaultValue(false).build())
				.getKey();
		// Links the action, naming and settings fields to Delete? being true. The update loop also
		// skips every other field for a row whose Delete? is true, whatever the form does.
		deleteField.addDependentFieldList(true, Arrays.asList(this.NEW_VERSION, this.DEACTIVATE_THIS_TEMPLATES,
				this.TEMPLATE_NAME, this.DISPLAY_NAME, this.TEMPLATE_DESCRIPTION, this.PUBLIC, this.ACTIVE,
				this.MODIFIABLE, this.ENTRIES_ADDABLE, this.CLASSIC_DISPLAY, this.ASSIGNED_USER_GROUPS));

		// Add the 'New Version?' field.
		VeloxBooleanFieldDefinition newVersionField =
				fb.addField(VeloxFieldDefinition.booleanFieldBuilder().dataFieldName(this.NEW_VERSION)
						.displayName(this.NEW_VERSION).required(true).defaultValue(false).build())
						.getKey();
		// New Version? is linked to Delete? when true and to the deactivate flag when false. The
		// update loop reads the deactivate flag only when New Version? is true.
		newVersionField.addDependentField(true, this.DELETE);
		newVersionField.addDependentField(false, this.DEACTIVATE_THIS_TEMPLATES);
		// Deactivate This Template? applies to the version loaded in the row, not to the new
		// version created from it.
		fb.addField(VeloxFieldDefinition.booleanFieldBuilder().dataFieldName(this.DEACTIVATE_THIS_TEMPLATES)
				.displayName(this.DEACTIVATE_THIS_TEMPLATES).required(true).defaultValue(false).build());

		// Add the 'Template Name' field.
		fb.addField(VeloxFieldDefinition.stringFieldBuilder().dataFieldName(this.TEMPLATE_NAME)
				.displayName(this.TEMPLATE_NAME).required(true).build());

		// Add the 'Display Name' field.
		fb.addField(VeloxFieldDefinition.stringFieldBuilder().dataFieldName(this.DISPLAY_NAME)
				.displayName(this.DISPLAY_NAME).required(true).build());

		// Add the 'Template Version' field.
		fb.addField(VeloxFieldDefinition.integerFieldBuilder().dataFieldName(this.TEMPLATE_VERSION)
				.displayName(this.TEMPLATE_VERSION).editable(false).build());

		// Add the 'Template Description' field.
		fb.addField(VeloxFieldDefinition.stringFieldBuilder().dataFieldName(this.TEMPLATE_DESCRIPTION)
				.displayName(this.TEMPLATE_DESCRIPTION).htmlEditor(true).build());

		// Add the 'Is Public?' field.
		fb.addField(VeloxFieldDefinition.booleanFieldBuilder().dataFieldName(this.PUBLIC).displayName(this.PUBLIC)
				.required(true).defaultValue(false).build());

		// Add the 'Is Active?' field.
		fb.addField(VeloxFieldDefinition.booleanFieldBuilder().dataFieldName(this.ACTIVE).displayName(this.ACTIVE)
				.required(true).defaultValue(false).build());

		// Add the 'Is Modifiable?' field.
		fb.addField(VeloxFieldDefinition.booleanFieldBuilder().dataFieldName(this.MODIFIABLE).displayName(this.MODIFIABLE)
				.required(true).defaultValue(false).build());

		// Add the 'Can Add Entries?' field.
		fb.addField(VeloxFieldDefinition.booleanFieldBuilder().dataFieldName(this.ENTRIES_ADDABLE)
				.displayName(this.ENTRIES_ADDABLE).required(true).defaultValue(false).build());

		// Add the 'Use Classic Display?' field.
		fb.addField(VeloxFieldDefinition.booleanFieldBuilder().dataFieldName(this.CLASSIC_DISPLAY)
				.displayName(this.CLASSIC_DISPLAY).required(true).defaultValue(false).build());

		// Add the 'Assigned Groups' field.
		fb.addField(VeloxFieldDefinition.selectionFieldBuilder().dataFieldName(this.ASSIGNED_USER_GROUPS)
				.displayName(this.ASSIGNED_USER_GROUPS).listMode("[UserGroups]").build());

		// Add the 'Template ID' field.
		fb.addField(VeloxFieldDefinition.longFieldBuilder().dataFieldName(this.TEMPLATE_ID).displayName(this.TEMPLATE_ID)
				.editable(false).build());

		// Add the 'Created By' field.
		fb.addField(VeloxFieldDefinition.stringFieldBuilder().dataFieldName(this.CREATED_BY)
				.displayName(this.CREATED_BY).editable(false).build());

		// Add the 'Date Created' field.
		fb.addField(VeloxFieldDefinition.dateFieldBuilder().dataFieldName(this.DATE_CREATED)
				.displayName(this.DATE_CREATED).editable(false).dateTimeFormat("MMM dd, yyyy HH:mm:ss").build());

		// Display the dialog.
		List<Map<String, Object>> userFieldMaps = this.clientCallback.showTableEntryDialog(
				"Manage Template Experiments", "Manage the Template Experiments in the system.",
				fb.completeForm("Template Experiment Details").getTemporaryDataType(), templateExperimentFieldMaps);
		// A null or empty result, such as a cancelled dialog, ends the run with a false result and
		// changes nothing.
		if (IterableUtil.isBlank(userFieldMaps)) {
			return new PluginResult(false);
		}

		// Create the group name to ID map.
		Map<String, Integer> groupNameToId = new HashMap<>();
		// Maps group names back to IDs for parsing the Assigned Groups text. If two groups share a
		// name, the later one in the list wins.
		for (UserGroupInfo userGroupInfo : this.getInstance(UserGroupManager.class).getUserGroupInfoList(this.user)) {
			groupNameToId.put(userGroupInfo.getUserGroupName(), userGroupInfo.getUserGroupId());
		}

		// Update the Template Experiments.
		for (Map<String, Object> userFieldMap : userFieldMaps) {
			// getLongValue yields 0 when the ID is missing or unparseable, so the check below
			// skips such rows.
			long templateId = MapUtils.getLongValue(userFieldMap, this.TEMPLATE_ID);
			if (templateId < 1) {
				continue;
			}
			TemplateExperiment templateExperiment = idToTemplateExperiment.get(templateId);
			// Skips rows whose ID does not match a template loaded in this run.
			if (templateExperiment == null) {
				continue;
			}

			// Delete the Template Experiment?
			boolean delete = MapUtils.getBooleanValue(userFieldMap, this.DELETE);
			// A deleted template gets no further updates, so every other value in its row is
			// ignored.
			if (delete) {
				experimentManager.deleteTemplateExperiment(templateExperiment, this.user);
				continue;
			}

			// Create a new Template Experiment version?
			boolean newVersion = MapUtils.getBooleanValue(userFieldMap, this.NEW_VERSION);
			if (newVersion) {
				// The edits below go to the new version. The old version is stored again only if
				// it is being deactivated.
				TemplateExperiment newTemplateExperiment =
						experimentManager.createNewTemplateVersion(templateExperiment, this.user);

				// Deactivate the old template?
				boolean deactive = MapUtils.getBooleanValue(userFieldMap, this.DEACTIVATE_THIS_TEMPLATES);
				// Deactivating happens before the new version's settings are applied, and it is
				// stored right away.
				if (deactive) {
					templateExperiment.setIsActive(false, this.user);
					experimentManager.storeTemplateExperiment(templateExperiment, this.user);
				}

				// Address the new Template Experiment.
				templateExperiment = newTemplateExperiment;
			}

			// Grab the values entered by the user.
			boolean isPublic = MapUtils.getBoolean(userFieldMap, this.PUBLIC);
			// getBooleanValue yields false for a missing or null value, so an empty checkbox
			// clears the setting.
			boolean active = MapUtils.getBooleanValue(userFieldMap, this.ACTIVE);
			boolean modifiable = MapUtils.getBooleanValue(userFieldMap, this.MODIFIABLE);
			boolean entriesAddable = MapUtils.getBooleanValue(userFieldMap, this.ENTRIES_ADDABLE);
			boolean classicDisplay = MapUtils.getBooleanValue(userFieldMap, this.CLASSIC_DISPLAY);
			String displayName = MapUtils.getString(userFieldMap, this.DISPLAY_NAME);
			String templateName = MapUtils.getString(userFieldMap, this.TEMPLATE_NAME);
			String templateDescription = MapUtils.getString(userFieldMap, this.TEMPLATE_DESCRIPTION);
			String assignedUserGroupsString = MapUtils.getString(userFieldMap, this.ASSIGNED_USER_GROUPS);
			Set<Integer> groupIds = new HashSet<>();
			// Example: " Lab 2 , Lab 10 " is trimmed and then split on commas with surrounding
			// spaces to give "Lab 2" and "Lab 10". Names missing from groupNameToId are dropped
			// without a warning, and blank text leaves the ID set empty.
			if (StringUtils.isNotBlank(assignedUserGroupsString)) {
				for (String assignedUserGroup : assignedUserGroupsString.trim().split("\\s*,\\s*")) {
					Integer groupId = groupNameToId.get(assignedUserGroup);
					if (groupId != null) {
						groupIds.add(groupId);
					}
				}
			}

			// Update the Template Experiment.
			try {
				// Make the Template Experiment private temporarily before applying the updates.
				if (TemplateExperiment.AccessLevel.Public.equals(templateExperiment.getTemplateAccessLevel())) {
					// A public template is made private and stored before the other settings
					// change. Its final access level is set again from the Is Public? value
					// further down.
					templateExperiment.setTemplateAccessLevel(TemplateExperiment.AccessLevel.Private, this.user);
					experimentManager.storeTemplateExperiment(templateExperiment, this.user);
				}

				// Update the Template Experiment.
				templateExperiment.setIsActive(active, this.user);
				templateExperiment.setModifiable(modifiable, this.user);
				templateExperiment.setEntryAddable(entriesAddable, this.user);
				templateExperiment.setClassicDisplay(classicDisplay, this.user);
				templateExperiment.setDisplayName(displayName, this.user);
				templateExperiment.setTemplateName(templateName, this.user);
				templateExperiment.setTemplateDescription(templateDescription, this.user);
				// The group set is replaced as a whole, so an empty Assigned Groups field removes
				// every group from the template.
				templateExperiment.setGroupIdSet(groupIds, this.user);
				// The access level is always set from Is Public?, whatever the template held
				// before; false means Private.
				if (isPublic) {
					templateExperiment.setTemplateAccessLevel(TemplateExperiment.AccessLevel.Public, this.user);
				} else {
					templateExperiment.setTemplateAccessLevel(TemplateExperiment.AccessLevel.Private, this.user);
				}

				// Save the changes to the Template Experiment.
				experimentManager.storeTemplateExperiment(templateExperiment, this.user);
			} catch (Throwable t) {
				// A failure on one row shows a warning and the loop moves on. Any store already
				// done for that row, such as the switch to private, stays in place.
				this.displayWarning("Failed to manage Template Experiment '" + templateId + "': " + t.getMessage());
				this.logError(t);
			}
		}

		// The result is true once the dialog returned rows, even if some rows were skipped or
		// failed.
		return new PluginResult(true);
	}

	//------------------------------------------------------------------------
	@Override
	public boolean shouldPromptForConfirmation() {
		// No extra confirmation is asked for before run() starts, because the dialog itself is
		// where the user confirms changes.
		return false;
	}
}
