/*
 * Copies the field definitions of a chosen ELN field set onto a global data type. The user first
 * picks the field set through showObjectListDialog. A temporary one-field form then asks for a new
 * or existing data type name, and DataTypeSelectionListPicker fills its list by matching the two
 * constants declared here. A missing data type is created and stored first. Each field not already
 * on the type is then cloned onto it, and the type is stored once more.
 */
package com.renlavex.devplugins.tools.maintoolbar.internal;

import com.google.common.collect.Iterables;
import com.renlavex.api.datafielddefinition.EnbFieldSet;
import com.renlavex.api.datafielddefinition.EnbFieldSetInfo;
import com.renlavex.api.datatype.DataTypeDefinition;
import com.renlavex.api.datatype.TemporaryDataType;
import com.renlavex.api.datatype.datatypelayout.DataTypeLayout;
import com.renlavex.api.datatype.fielddefinition.VeloxFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxSelectionFieldDefinition;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.servermanager.DataTypeManager;
import com.renlavex.api.servermanager.EnbPredefinedFieldManager;
import com.renlavex.api.user.User;
import com.renlavex.api.util.ClientCallbackOperations;
import com.renlavex.api.util.PopupType;
import com.renlavex.api.util.ServerException;
import com.renlavex.api.util.ShowListDialogCriteria;
import com.renlavex.devplugins.ToolType;
import com.renlavex.devplugins.buttons.DefaultButtonPlugin;
import com.renlavex.sapio.commons.exemplar.context.ExemplarContext;
import com.renlavex.sapio.commons.exemplar.definition.datatype.layout.blueprint.DataTypeLayoutBlueprint;
import com.renlavex.sapioutils.shared.managers.ManagerContext;
import com.renlavex.util.CollectionHelper;
import com.renlavex.util.StringHelper;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.SerializationUtils;

/**
 * Allows copying a field set from ELN to global dt.
 */
public class CopyElnFieldSetToGlobalType extends DefaultButtonPlugin
{

	/**
	 * Names the temporary prompt data type. DataTypeSelectionListPicker compares against it,
	 * case-insensitively, to know when to supply data type names.
	 */
	static final String DATA_TYPE_NAME = "CopyElnFieldSetToGlobalType";

	/**
	 * The field on the temporary type that holds the chosen data type name. It is also the key
	 * read back from the dialog's result map.
	 */
	static final String DATA_TYPE_PICKER_FIELD_NAME = "GlobalDataTypeName";

	public CopyElnFieldSetToGlobalType(ManagerContext managerContext)
	{
		super(managerContext);
	}

	@Override
	public String getToolName()
	{
		return "Copy ELN Field Set to Global Type";
	}

	@Override
	public ToolType getToolType()
	{
		return ToolType.MAIN_TOOLBAR_FOR_INTERNAL_USERS;
	}

	/**
	 * Returns null for an empty selection, or the sole element when there is just one, without
	 * showing a dialog. Otherwise each item is shown under its String.valueOf text, with "~"
	 * appended until the key is unique. For example, two items that both print "A" are listed as
	 * "A" and "A~". Returns null when the user picks nothing.
	 */
	public static <T> T showObjectListDialog(String title, Iterable<T> selection, ExemplarContext exemplarContext)
			throws RemoteException, ServerException
	{
		if(Iterables.isEmpty(selection))
		{
			return null;
		}
		else if(Iterables.size(selection) == 1)
		{
			return selection.iterator().next();
		}
		Map<String, T> selectionByString = new HashMap<>();
		for(T obj : selection)
		{
			String key = String.valueOf(obj);
			// Append "~" until the display key is unique
			while(selectionByString.containsKey(key))
			{
				key += "~";
			}
			selectionByString.put(key, obj);
		}
		ClientCallbackOperations clientCallback = exemplarContext.getClientCallback();
		User user = exemplarContext.getUser();
		List<String> selectedKeys = clientCallback.showListDialog(title,
				ShowListDialogCriteria.builder().itemList(new ArrayList<>(selectionByString.keySet()))
						.multiSelect(false).build(), user);
		if(CollectionHelper.isBlank(selectedKeys))
		{
			return null;
		}
		String key = selectedKeys.iterator().next();
		return selectionByString.get(key);
	}

	/**
	 * Drops space characters and capitalises the first letter after each space, as well as the
	 * first letter overall. It lowercases every other letter, so "my Field set" becomes
	 * "MyFieldSet". The result is used as the suggested data type name.
	 */
	public String getUnderlyingName(String name)
	{
		StringBuilder retString = new StringBuilder();
		boolean uppercase = true;
		for(int i = 0; i < name.length(); i++ )
		{
			char c = name.charAt(i);
			if(Character.isSpaceChar(c))
			{
				uppercase = true;
				//Remove the space
			}
			else if(uppercase)
			{
				retString.append(Character.toUpperCase(c));
				uppercase = false;
			}
			else
			{
				retString.append(Character.toLowerCase(c));
			}
		}
		return retString.toString();
	}

	@Override
	public PluginResult run() throws Throwable
	{
		EnbPredefinedFieldManager predefinedFieldManager = getManager(EnbPredefinedFieldManager.class);
		List<EnbFieldSetInfo> fieldSetInfoList = predefinedFieldManager.getEnbFieldSetInfoList(user);
		EnbFieldSetInfo selectedFieldSetInfo = showObjectListDialog("Select ENB field set to copy fields from",
				fieldSetInfoList, exemplarContext);
		// A cancelled field set choice ends the tool with a false result. Other early exits below
		// return true.
		if(selectedFieldSetInfo == null)
		{
			return new PluginResult(false);
		}

		EnbFieldSet selectedFieldSet = predefinedFieldManager.getEnbFieldSet(selectedFieldSetInfo.getFieldSetId(),
				user);
		if(selectedFieldSet == null)
		{
			throw new IllegalStateException(
					"Failed to find field set by id " + selectedFieldSetInfo.getFieldSetId());
		}
		List<VeloxFieldDefinition<?>> fieldDefinitions = selectedFieldSet.getVeloxFieldDefinitionList();
		if(CollectionHelper.isBlank(fieldDefinitions))
		{
			clientCallback.displayPopup("No fields on selected field set to copy", "", PopupType.Warning);
			return new PluginResult(true);
		}

		// Temporary data type with a single field to prompt for the destination data type name
		TemporaryDataType temporaryDataType = new TemporaryDataType(DATA_TYPE_NAME, "Pick A Data Type",
				"Pick A Data Type");
		// The "[Plugin]" list mode together with setPlugin lets DataTypeSelectionListPicker
		// provide the existing type names. Direct edit lets the user type a name that is not in
		// the list.
		VeloxSelectionFieldDefinition selectionField = VeloxSelectionFieldDefinition.builder()
			.dataFieldName(DATA_TYPE_PICKER_FIELD_NAME)
			.listMode("[Plugin]")
			.displayName("New Or Existing Data Type Name")
			.directEdit(true)
			.multiSelect(false)
			.visible(true)
			.defaultValue(getUnderlyingName(selectedFieldSetInfo.getFieldSetDisplayName())).build();
		selectionField.setPlugin(DataTypeSelectionListPicker.class.getName());
		temporaryDataType.setVeloxFieldDefinition(selectionField);
		DataTypeLayout temporaryLayout = DataTypeLayoutBlueprint.plan().beginTab().beginForm()
			.beginPosition(selectionField).endPosition().endForm().endTab().constructLayout();
		temporaryDataType.setDataTypeLayout(temporaryLayout);

		Map<String, Object> enteredFieldMap = clientCallback.showFieldEntryDialog("Pick A Data Type", "",
				temporaryDataType, user);
		// An empty or missing result map is treated as the user backing out of the dialog.
		if(CollectionHelper.isBlank(enteredFieldMap))
		{
			return new PluginResult(true);
		}

		String selectedDataTypeName = (String) enteredFieldMap.get(DATA_TYPE_PICKER_FIELD_NAME);
		if(StringHelper.isBlank(selectedDataTypeName))
		{
			clientCallback.displayPopup("No data type provided", "", PopupType.Warning);
			return new PluginResult(true);
		}

		DataTypeDefinition destDataType = getManager(DataTypeManager.class)
				.getDataTypeDefinition(selectedDataTypeName);
		if(destDataType == null)
		{
			// A new type takes the field set's display name for both its singular and plural
			// names. It is stored right away, before any fields are added to it.
			destDataType = getManager(DataTypeManager.class).createDataTypeDefinition(user,
					selectedDataTypeName);
			destDataType.setDisplayName(selectedFieldSetInfo.getFieldSetDisplayName(), user);
			destDataType.setPluralDisplayName(selectedFieldSetInfo.getFieldSetDisplayName(), user);
			getManager(DataTypeManager.class).storeDataTypeDefinitions(user);
		}
		for(VeloxFieldDefinition<?> fieldDef : selectedFieldSet.getVeloxFieldDefinitionList())
		{
			// Fields whose name already exists on the destination are skipped rather than
			// overwritten.
			if(destDataType.getAnyVeloxFieldDefinition(fieldDef.getDataFieldName(), user) != null)
			{
				displayInfo("Skipping field " + fieldDef.getDataFieldName() + " as it already exists");
				continue;
			}
			// The definition is deep-copied by serialization, so changing the copy's data type
			// name does not alter the field set's own definition.
			VeloxFieldDefinition<?> destField = SerializationUtils.clone(fieldDef);

			destField.setDataTypeName(destDataType.getDataTypeName());
			destDataType.setVeloxFieldDefinition(destField, user);
		}
		// All the added fields are stored in a single call after the loop.
		getManager(DataTypeManager.class).storeDataTypeDefinitions(user);
		return new PluginResult(true);
	}

	@Override
	public boolean shouldPromptForConfirmation()
	{
		return false;
	}

}
