/*
 * Copies permissions from one user group to one or more other groups, driven by a toolbar button.
 * run() checks that at least two groups exist and shows a form built by prompt(). It then builds a
 * GroupPermissionMerger for each target group and calls its system-privilege, toolbar, data-type
 * and data-field merges for the categories ticked. GroupSelector fills the two group pick lists
 * from a hidden field that holds every group name joined by "|||", leaving out whatever is chosen
 * in the other list. With Override ticked a category is replaced from the source group; otherwise
 * grants are only added, never removed.
 */
package com.renlavex.devplugins.tools.maintoolbar.settoolbarfunctionaccess;

import com.renlavex.api.access.DataFieldAccess;
import com.renlavex.api.access.DataTypeAccess;
import com.renlavex.api.datatype.fielddefinition.FieldDefinitionPosition;
import com.renlavex.api.datatype.fielddefinition.VeloxBooleanFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxSelectionFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxStringFieldDefinition;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.plugin.invocation.SelectionListPlugin;
import com.renlavex.api.plugin.invocation.context.SelectionListContext;
import com.renlavex.api.servermanager.DataTypeManager;
import com.renlavex.api.system.SystemPrivilege;
import com.renlavex.api.system.SystemPrivileges;
import com.renlavex.api.user.UserGroup;
import com.renlavex.api.user.UserGroupFunction;
import com.renlavex.api.user.UserGroupManager;
import com.renlavex.api.util.PopupType;
import com.renlavex.devplugins.ToolType;
import com.renlavex.devplugins.buttons.DefaultButtonPlugin;
import com.renlavex.sapio.commons.collection.iterable.IterableUtil;
import com.renlavex.sapio.commons.comparator.AlphaIntegerStringComparator;
import com.renlavex.sapio.commons.exemplar.context.ExemplarContext;
import com.renlavex.sapio.commons.exemplar.context.ManagerBase;
import com.renlavex.sapio.commons.exemplar.definition.form.FormBuilder;
import com.renlavex.sapio.commons.string.StringUtil;
import com.renlavex.sapioutils.shared.managers.ManagerContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

public class CopyGroupPermissions extends DefaultButtonPlugin
{
	/**
	 * Serves as both the form name and its temporary data type name; GroupSelector matches on it
	 * to know the pick-list request comes from this form.
	 */
	private final static String FORM_NAME = "Copy Toolbar Functions";
	
	/**
	 * All of these labels double as the form's data field names, so they are also the keys of the
	 * map the dialog returns.
	 */
	private final static String ALL = "All Permissions";
	private final static String TOOLBAR = "Toolbar Permissions?";
	private final static String SYSTEM_PRIV = "System Privileges?";
	private final static String DATA_TYPE = "Data Type Permissions?";
	private final static String DATA_FIELD = "Data Field Permissions?";
	
	private final static String FROM_GROUP = "From Group";
	private final static String TO_GROUPS = "To Groups";
	
	/**
	 * Name of a hidden form field that carries every group name joined by "|||"; GroupSelector
	 * splits it back apart.
	 */
	private final static String GROUPS = "Groups";
	private final static String OVERRIDE = "Override?";

	public CopyGroupPermissions(ManagerContext managerContext)
	{
		super(managerContext);
	}
	
	@Override
	public String getToolName()
	{
		return "Copy Group Permissions";
	}
		
	@Override
	public ToolType getToolType()
	{
		return ToolType.MAIN_TOOLBAR;
	}

	@Override
	public PluginResult run() throws Throwable
	{
		// At least two groups are needed because a group is never copied onto itself.
		UserGroupManager groupMan = getManager(UserGroupManager.class);
		List<UserGroup> groupList = groupMan.getUserGroupList(user);
		if (IterableUtil.isBlank(groupList))
		{
			displayInfo("There are no groups currently defined in the system. Please add at least 2 groups before using this function.");
			return new PluginResult(false);
		}
		else if (groupList.size() < 2)
		{
			displayInfo("There is only 1 group defined in the system. Please add at least 1 more group before using this function.");
			return new PluginResult(false);
		}
		
		// Keyed by display name, so if two groups share a name the one listed later wins.
		Map<String, UserGroup> nameToGroup = new HashMap<>();
		for (UserGroup group : groupList)
		{
			nameToGroup.put(group.getGroupName(), group);
		}
		
		// A null or empty result means the dialog was closed without submitting, and the plugin
		// ends without copying.
		Map<String, Object> userFields = prompt(nameToGroup.keySet().stream().sorted(AlphaIntegerStringComparator.ALPHA_INTEGER).collect(Collectors.toList()));
		if (MapUtils.isEmpty(userFields))
		{
			return new PluginResult(false);
		}
		
		UserGroup fromGroup = nameToGroup.get(userFields.get(FROM_GROUP));
		List<UserGroup> toGroups = new ArrayList<>();
		// The target field comes back as one comma-separated string, which getToGroups splits into
		// names.
		for (String toGroupName : getToGroups((String)userFields.get(TO_GROUPS)))
		{
			UserGroup toGroup = nameToGroup.get(toGroupName);
			// Drops the source group from the targets by id, so choosing only the source as a
			// target ends in the "same groups" popup below.
			if (fromGroup.getGroupId() != toGroup.getGroupId())
			{
				toGroups.add(toGroup);
			}
		}
		
		if (toGroups.isEmpty())
		{
			clientCallback.displayPopup("Nothing Copied", "The selected groups were the same.", PopupType.Info);
			return new PluginResult(false);
		}
		
		// A missing Override value counts as false, so the merges add grants and never remove
		// them.
		boolean override = Boolean.TRUE.equals(userFields.get(OVERRIDE));
		boolean anyCopied = false;
		for (UserGroup toGroup : toGroups)
		{
			// One merger per target group; each constructor call also reloads the data type name
			// list.
			GroupPermissionMerger groupCopier = new GroupPermissionMerger(fromGroup, toGroup, override, getExemplarContext());
			// Forcing the four flags true here means All takes effect even if the form did not
			// tick the dependent boxes itself.
			if (Boolean.TRUE.equals(userFields.get(ALL)))
			{
				userFields.put(TOOLBAR, true);
				userFields.put(DATA_TYPE, true);
				userFields.put(DATA_FIELD, true);
				userFields.put(SYSTEM_PRIV, true);
			}
			
			// Tells "nothing was ticked" apart from "everything ticked was already present in this
			// target".
			boolean triedToCopy = false;
			List<String> permissionsCopied = new ArrayList<>();
			if (Boolean.TRUE.equals(userFields.get(SYSTEM_PRIV)))
			{
				triedToCopy = true;
				if (groupCopier.mergeSystemPrivileges())
				{
					permissionsCopied.add("System");
				}
			}
			
			if (Boolean.TRUE.equals(userFields.get(TOOLBAR)))
			{
				triedToCopy = true;
				if (groupCopier.mergeToolbarPermissions())
				{
					permissionsCopied.add("Toolbar");
				}
			}
			
			if (Boolean.TRUE.equals(userFields.get(DATA_TYPE)))
			{
				triedToCopy = true;
				if (groupCopier.mergeDataTypePermissions())
				{
					permissionsCopied.add("Data Type");
				}
			}
			
			if (Boolean.TRUE.equals(userFields.get(DATA_FIELD)))
			{
				triedToCopy = true;
				if (groupCopier.mergeDataFieldPermissions())
				{
					permissionsCopied.add("Data Field");
				}
			}
			
			// A target group that gets nothing copied is reported and skipped. The loop stops
			// only when nothing was selected to copy.
			if (permissionsCopied.isEmpty())
			{
				if (triedToCopy)
				{
					clientCallback.displayPopup("Nothing Copied", "Nothing needed to be copied.", PopupType.Info);
					continue;
				}
				else
				{
					clientCallback.displayPopup("Nothing Copied", "Nothing was selected to copy.", PopupType.Info);
				}
				// Reached only when no category was ticked, which holds for every target alike, so
				// the whole run stops at the first one.
				return new PluginResult(false);
			}
			
			anyCopied = true;
			displayInfo("The selected permissions have been copied from '" + fromGroup.getGroupName()
					+ "' to '" + toGroup.getGroupName() + "':\r\n" + StringUtil.getListWithBullets(permissionsCopied));
		}
		
		// True only if at least one target group actually changed.
		return new PluginResult(anyCopied);
	}
	
	/**
	 * Builds a four-column form and returns the values entered, keyed by field name. Rows: All and
	 * Override, then the four category boxes, then the source and target pick lists.
	 */
	private Map<String, Object> prompt(List<String> groups) throws Throwable
	{
		int order = 0;
		FormBuilder fb = new FormBuilder(FORM_NAME, FORM_NAME);
		// Both pick lists name GroupSelector as their list plugin, so their choices come from its
		// runPlugin.
		String pluginName = GroupSelector.class.getName();
		Pair<VeloxBooleanFieldDefinition, FieldDefinitionPosition> allPair = fb.addField(
			VeloxFieldDefinition.booleanFieldBuilder()
				.dataFieldName(ALL)
				.displayName(ALL)
				.required(true)
				.defaultValue(false)
				.build());
		// Registers the four category fields as dependent on All being true.
		allPair.getKey().addDependentFieldList(true, Arrays.asList(SYSTEM_PRIV, TOOLBAR, DATA_TYPE, DATA_FIELD));
		allPair.getValue().setOrder(order++);
		allPair.getValue().setFormColumn(0);
		allPair.getValue().setFormColumnSpan(1);
		
		Pair<VeloxBooleanFieldDefinition, FieldDefinitionPosition> overridePair = fb.addField(
			VeloxFieldDefinition.booleanFieldBuilder()
				.dataFieldName(OVERRIDE)
				.displayName(OVERRIDE)
				.required(true)
				.defaultValue(false)
				.build());
		overridePair.getValue().setOrder(order++);
		overridePair.getValue().setFormColumn(1);
		overridePair.getValue().setFormColumnSpan(3);
		
		FieldDefinitionPosition pos = fb.addField(
			VeloxFieldDefinition.booleanFieldBuilder()
				.dataFieldName(SYSTEM_PRIV)
				.displayName(SYSTEM_PRIV)
				.required(true)
				.defaultValue(false)
				.build()).getValue();
		pos.setOrder(order++);
		pos.setFormColumn(0);
		pos.setFormColumnSpan(1);
				
		pos = fb.addField(
			VeloxFieldDefinition.booleanFieldBuilder()
				.dataFieldName(TOOLBAR)
				.displayName(TOOLBAR)
				.required(true)
				.defaultValue(false)
				.build()).getValue();
		pos.setOrder(order++);
		pos.setFormColumn(1);
		pos.setFormColumnSpan(1);
				
		pos = fb.addField(
			VeloxFieldDefinition.booleanFieldBuilder()
				.dataFieldName(DATA_TYPE)
				.displayName(DATA_TYPE)
				.required(true)
				.defaultValue(false)
				.build()).getValue();
		pos.setOrder(order++);
		pos.setFormColumn(2);
		pos.setFormColumnSpan(1);
				
		pos = fb.addField(
			VeloxFieldDefinition.booleanFieldBuilder()
				.dataFieldName(DATA_FIELD)
				.displayName(DATA_FIELD)
				.required(true)
				.defaultValue(false)
				.build()).getValue();
		pos.setOrder(order++);
		pos.setFormColumn(3);
		pos.setFormColumnSpan(1);
				
		Pair<VeloxSelectionFieldDefinition, FieldDefinitionPosition> fromPair = fb.addField(
			VeloxFieldDefinition.selectionFieldBuilder()
				.dataFieldName(FROM_GROUP)
				.displayName(FROM_GROUP)
				.required(true)
				.multiSelect(false)
				.autoSort(true)
				.listMode("[Plugin]")
				.isForPluginUseOnly(true)
				.build());
		fromPair.getKey().setPlugin(pluginName);
		fromPair.getValue().setOrder(order++);
		fromPair.getValue().setFormColumn(0);
		fromPair.getValue().setFormColumnSpan(2);
		
		Pair<VeloxSelectionFieldDefinition, FieldDefinitionPosition> toPair = fb.addField(
			VeloxFieldDefinition.selectionFieldBuilder()
				.dataFieldName(TO_GROUPS)
				.displayName(TO_GROUPS)
				.required(true)
				.multiSelect(true)
				.autoSort(true)
				.listMode("[Plugin]")
				.isForPluginUseOnly(true)
				.build());
		toPair.getKey().setPlugin(pluginName);
		toPair.getValue().setOrder(order++);
		toPair.getValue().setFormColumn(2);
		toPair.getValue().setFormColumnSpan(2);
		
		// The sorted group names travel inside the form itself so GroupSelector, which has no
		// access to this instance, can rebuild the list.
		fb.addField(
			VeloxFieldDefinition.stringFieldBuilder()
				.dataFieldName(GROUPS)
				.displayName(GROUPS)
				.visible(false)
				.editable(false)
				.maxLength(20000)
				.defaultValue(groups.stream().collect(Collectors.joining("|||")))
				.build());
		
		return clientCallback.showFieldEntryDialog(
			FORM_NAME, 
			"Select the permissions you wish to copy, the group to copy from, and the group to copy the permissions to.", 
			fb.completeForm(FORM_NAME, 4).getTemporaryDataType(), 
			user);
	}
	
	@Override
	public boolean shouldPromptForConfirmation()
	{
		return false;
	}
	
	/**
	 * Applies one source group's permissions to one target group. Each merge method returns
	 * whether it changed or overwrote the target, and commits the target group itself.
	 */
	private final class GroupPermissionMerger extends ManagerBase
	{
		private final boolean override;
		private final UserGroup fromGroup;
		private final UserGroup toGroup;
		private DataTypeManager dtMan;
		private UserGroupManager groupMan;
		private List<String> dataTypeNameList;
		
		private GroupPermissionMerger(UserGroup fromGroup, UserGroup toGroup, boolean override, ExemplarContext exemplarContext) throws Throwable
		{
			this.override = override;
			this.fromGroup = fromGroup;
			this.toGroup = toGroup;
			setExemplarContext(exemplarContext);
			dtMan = getInstance(DataTypeManager.class);
			groupMan = getInstance(UserGroupManager.class);
			// Read once here so mergeDataFieldPermissions can visit every data type.
			dataTypeNameList = dtMan.getDataTypeNameList();
		}
		
		public boolean mergeSystemPrivileges() throws Throwable
		{
			boolean storeChanges = false;
			SystemPrivileges toPrivs = toGroup.getSystemPrivileges();
			SystemPrivileges fromPrivs = fromGroup.getSystemPrivileges();
			// Override replaces the whole privilege set and reports true even when both groups
			// already matched.
			if (override)
			{
				toGroup.setSystemPrivileges(fromPrivs, user);
				groupMan.commitChanges(toGroup, user);
				return true;
			}
			else
			{
				// Additive path: only privileges missing from the target are granted, and a commit
				// happens only if at least one was added.
				for (SystemPrivilege fromPriv : fromPrivs.getGrantedPrivilegeSet())
				{
					if (!toPrivs.hasPrivilege(fromPriv))
					{
						storeChanges = true;
						toPrivs.grantPrivilege(fromPriv);
					}
				}
				
				if (storeChanges)
				{
					toGroup.setSystemPrivileges(toPrivs, user);
					groupMan.commitChanges(toGroup, user);
				}
			}
			
			return storeChanges;
		}
		
		/**
		 * Merges toolbar function rights keyed by category id and then function id. In the
		 * additive path, entries the source grants but the target lacks are added, existing target
		 * entries gain access and overflow display, and nothing is ever turned off.
		 */
		private boolean mergeToolbarPermissions() throws Throwable
		{
			boolean storeChanges = false;
			Map<String, Map<String, UserGroupFunction>> categoryToFunctionToToolbar = new HashMap<>();
			int toGroupId = toGroup.getGroupId();
			List<UserGroupFunction> toToolbarList = toGroup.getFunctionList();
			for (UserGroupFunction toToolbar : toToolbarList)
			{
				// computeIfAbsent keeps the first entry per category and function, so duplicate
				// target entries collapse to one when the list is rebuilt.
				categoryToFunctionToToolbar
					.computeIfAbsent(toToolbar.getCategoryId(), k -> new HashMap<>())
					.computeIfAbsent(toToolbar.getFunctionId(), k -> toToolbar);
			}
			
			List<UserGroupFunction> fromToolbarList = fromGroup.getFunctionList();
			if (override)
			{
				// Override hands the source group's function list straight to the target and
				// always reports a change.
				toGroup.setUserGroupFunctionList(user, fromToolbarList);
				groupMan.commitChanges(toGroup, user);
				return true;
			}
			else
			{
				for (UserGroupFunction fromToolbar : fromToolbarList)
				{
					// Source entries without access add nothing, so they are skipped rather than
					// copied as denials.
					if (!fromToolbar.hasAccess())
					{
						continue;
					}
					
					String category = fromToolbar.getCategoryId();
					String function = fromToolbar.getFunctionId();
					Map<String, UserGroupFunction> functionToToolbar;
					if (   (functionToToolbar = categoryToFunctionToToolbar.get(category)) == null
						|| !functionToToolbar.containsKey(function))
					{
						storeChanges = true;
						if (functionToToolbar == null)
						{
							functionToToolbar = new HashMap<>();
							categoryToFunctionToToolbar.put(category, functionToToolbar);
						}
						
						functionToToolbar.put(function, fromToolbar);
						// The source group's own function object is reused for the target, so its
						// group id is pointed at the target before it goes into the stored list.
						fromToolbar.setGroupId(toGroupId);
					}
					else
					{
						UserGroupFunction toToolbar = functionToToolbar.get(function);
						if (!toToolbar.hasAccess())
						{
							storeChanges = true;
							toToolbar.setAccess(true);
						}
						
						// Overflow display is only switched on, never off. Example: target false
						// or null and source true sets it true; target true and source false stays
						// true.
						if (   !Boolean.TRUE.equals(toToolbar.getShowInOverflow())
							&&  Boolean.TRUE.equals(fromToolbar.getShowInOverflow()))
						{
							storeChanges = true;
							toToolbar.setShowInOverflow(true);
						}
					}
				}
				
				if (storeChanges)
				{
					// The full target list is rebuilt from the map, old entries plus added ones,
					// because setUserGroupFunctionList takes the complete list.
					List<UserGroupFunction> userGroupFunctionList = new ArrayList<>();
					for (Map<String, UserGroupFunction> functionToToolbar : categoryToFunctionToToolbar.values())
					{
						userGroupFunctionList.addAll(functionToToolbar.values());
					}
					toGroup.setUserGroupFunctionList(user, userGroupFunctionList);
					groupMan.commitChanges(toGroup, user);
				}
			}
			
			return storeChanges;
		}
		
		@SuppressWarnings("deprecation")
		private boolean mergeDataTypePermissions() throws Throwable
		{
			boolean storeChanges = false;
			// Target access by data type name, used to tell types the target already has from new
			// ones.
			Map<String, DataTypeAccess> dataTypeToAccess = new HashMap<>();
			List<DataTypeAccess> toAccessList = toGroup.getDataTypeAccessList();
			for (DataTypeAccess toAccess : toAccessList)
			{
				dataTypeToAccess.put(toAccess.getDataTypeName(), toAccess);
			}

			List<DataTypeAccess> fromAccessList = fromGroup.getDataTypeAccessList();
			// Override makes each data type the source lists match the source: missing types are
			// granted, extra ones revoked. Data types the target has but the source does not list
			// are left alone. The group is always committed and the method reports true.
			if (override)
			{
				for (DataTypeAccess fromAccess : fromAccessList)
				{
					String dataType = fromAccess.getDataTypeName();
					// access type 0 is the base access that every other access type requires
					if (!fromAccess.hasAccess(0))
					{
						toGroup.revokeDataTypeAccess(user, dataType, 0);
					}
					else if (!dataTypeToAccess.containsKey(dataType))
					{
						// The target has no entry for this type, so each access the source holds
						// is granted together with what it depends on.
						storeChanges = true;

						for (int accessTypeId : DataTypeAccess.ACCESS_TYPE_SET)
						{
							if (!toGroup.hasDataTypeAccess(dataType, accessTypeId)
							  && fromAccess.hasAccess(accessTypeId))
							{
								grantDataTypeAccess(dataType, accessTypeId);
							}
						}
					}
					else
					{
						DataTypeAccess toAccess = dataTypeToAccess.get(dataType);
						// Both groups list the type, so each access type is brought into line with
						// the source, granting or revoking one by one.
						for (int accessTypeId : DataTypeAccess.ACCESS_TYPE_SET)
						{
							if (   !toAccess.hasAccess(accessTypeId)
								&&  fromAccess.hasAccess(accessTypeId))
							{
								storeChanges = true;
								grantDataTypeAccess(dataType, accessTypeId);
							}
							else if (   toAccess.hasAccess(accessTypeId)
									&& !fromAccess.hasAccess(accessTypeId))
							{
								storeChanges = true;
								toGroup.revokeDataTypeAccess(user, dataType, accessTypeId);
							}
						}
					}
				}
				
				groupMan.commitChanges(toGroup, user);
				return true;
			}
			else
			{
				// Additive path: source types without base access 0 are skipped, so nothing is
				// granted from a type the source cannot use.
				for (DataTypeAccess fromAccess : fromAccessList)
				{
					if (!fromAccess.hasAccess(0))
					{
						continue;
					}

					String dataType = fromAccess.getDataTypeName();
					if (!dataTypeToAccess.containsKey(dataType))
					{
						storeChanges = true;
						
						for (int accessTypeId : DataTypeAccess.ACCESS_TYPE_SET)
						{
							if (   !toGroup.hasDataTypeAccess(dataType, accessTypeId)
									&&  fromAccess.hasAccess(accessTypeId))
							{
								grantDataTypeAccess(dataType, accessTypeId);
							}
						}
					}
					else
					{
						DataTypeAccess toAccess = dataTypeToAccess.get(dataType);
						for (int accessTypeId : DataTypeAccess.ACCESS_TYPE_SET)
						{
							if (    !toAccess.hasAccess(accessTypeId)
								&&   fromAccess.hasAccess(accessTypeId))
							{
								storeChanges = true;
								grantDataTypeAccess(dataType, accessTypeId);
							}
						}
					}
				}
				
				if (storeChanges)
				{
					groupMan.commitChanges(toGroup, user);
				}
			}
			
			return storeChanges;
		}
		
		// grants the access type together with the access types it depends on
		private void grantDataTypeAccess(String dataType, int accessTypeId) throws Throwable
		{
			// Every access type other than 0 needs base access first. Example: granting 4 grants
			// 0, then 1, then 4; granting 0 grants only 0.
			if (0 != accessTypeId)
			{
				toGroup.grantDataTypeAccess(user, dataType, 0);
			}
			
			// Access types 2, 4 and 7 also need type 1, which is granted before the type asked
			// for.
			if (   2 == accessTypeId
				|| 4 == accessTypeId
				|| 7 == accessTypeId)
			{
				toGroup.grantDataTypeAccess(user, dataType, 1);
			}
			
			toGroup.grantDataTypeAccess(user, dataType,  accessTypeId);
		}
		
		/**
		 * Merges field-level access for every data type in the system, storing each data type's
		 * field list separately and committing the group once at the end. Returns false when no
		 * data type changed, and also in override mode if the data type list is empty.
		 */
		private boolean mergeDataFieldPermissions() throws Throwable
		{
			boolean storeAllChanges = false;
			for (String dataType : dataTypeNameList)
			{
				boolean storeChanges = false;
				Map<String, DataFieldAccess> dataFieldToAccess = new HashMap<>();
				List<DataFieldAccess> toAccessList = toGroup.getDataFieldAccessList(dataType);
				for (DataFieldAccess toAccess : toAccessList)
				{
					dataFieldToAccess.put(toAccess.getDataFieldName(), toAccess);
				}

				List<DataFieldAccess> fromAccessList = fromGroup.getDataFieldAccessList(dataType);
				if (override)
				{
					storeAllChanges = true;
					// Override stores the source's field list for this data type as is, whatever
					// the target held.
					groupMan.storeDataFieldAccess(toGroup, dataType, fromAccessList, user);
				}
				else
				{
					for (DataFieldAccess fromAccess : fromAccessList)
					{
						// Fields where the source lacks base access 0 add nothing and are skipped.
						if (!fromAccess.hasAccess(0))
						{
							continue;
						}
						
						String dataField = fromAccess.getDataFieldName();
						if (!dataFieldToAccess.containsKey(dataField))
						{
							storeChanges = true;
							// A field the target has no entry for takes the source's access object
							// whole.
							dataFieldToAccess.put(dataField, fromAccess);
						}
						else
						{
							DataFieldAccess toAccess = dataFieldToAccess.get(dataField);
							for (int accessTypeId : DataFieldAccess.ACCESS_TYPE_LIST)
							{
								if (    !toAccess.hasAccess(accessTypeId)
									&&   fromAccess.hasAccess(accessTypeId))
								{
									storeChanges = true;
									// Mirrors grantDataTypeAccess for fields: any access type
									// other than 0 also turns on access 0.
									if (0 != accessTypeId)
									{
										toAccess.setAccess(0, true);
									}
									toAccess.setAccess(accessTypeId, true);
								}
							}
						}
					}
					
					if (storeChanges)
					{
						storeAllChanges = true;
						// The stored list is every target field entry for this data type, old and
						// added, not just the changes.
						groupMan.storeDataFieldAccess(toGroup, dataType, new ArrayList<>(dataFieldToAccess.values()), user);
					}
				}
			}
			
			if (storeAllChanges)
			{
				groupMan.commitChanges(toGroup, user);
			}
			
			return storeAllChanges;
		}
	}
	
	/**
	 * Supplies the choices for the From Group and To Groups pick lists on this form. For any other
	 * form or field it returns an empty list.
	 */
	public static final class GroupSelector implements SelectionListPlugin
	{
		@Override
		public PluginResult runPlugin(SelectionListContext ctx) throws Throwable
		{
			List<Object> itemList = new ArrayList<>();
			if (   FORM_NAME.equalsIgnoreCase(ctx.getDataTypeName())
				&& StringUtils.equalsAnyIgnoreCase(ctx.getDataFieldName(), FROM_GROUP, TO_GROUPS))
			{
				// Reads the hidden "|||"-joined names that prompt() put on the form.
				String groups = (String)ctx.getFieldMap().get(GROUPS);
				if (StringUtils.isNotBlank(groups))
				{
					// Example: "Admin|||Lab A|||QC" gives Admin, Lab A and QC.
					itemList.addAll(Arrays.asList(groups.split("\\|\\|\\|")));
					// The source list hides every group already picked as a target, so the same
					// group cannot be picked on both sides.
					if (FROM_GROUP.equalsIgnoreCase(ctx.getDataFieldName())) // remove the 'toGroups'
					{
						String toGroups = (String)ctx.getFieldMap().get(TO_GROUPS);
						itemList.removeAll(getToGroups(toGroups));
					}
					else // remove the 'fromGroup'
					{
						// The target list hides the group picked as source; with no source picked,
						// remove(null) leaves the list unchanged.
						itemList.remove(ctx.getFieldMap().get(FROM_GROUP));
					}
				}
			}
			
			return new PluginResult(true, itemList);
		}
	}
	
	/**
	 * Splits the comma-separated target field into names, trimming spaces round each comma and
	 * dropping blank entries; null or blank input gives an empty list.
	 */
	private static List<String> getToGroups(String toGroups)
	{
		List<String> ret = new ArrayList<>();
		if (StringUtils.isBlank(toGroups))
		{
			return ret;
		}
		
		// Example: " A , B,,C " trims to "A , B,,C", splits into A, B, empty and C, and returns A,
		// B and C.
		for (String toGroup : toGroups.trim().split("\\s*,\\s*"))
		{
			if (StringUtils.isNotBlank(toGroup))
			{
				ret.add(toGroup);
			}
		}
		
		return ret;
	}
}
