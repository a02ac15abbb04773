/*
 * Rearranges the "System Fields" form of each chosen data type so four system fields come first,
 * in a fixed order and two per row. run lets the user pick types or a select-all entry, loads
 * their definitions through getFieldDefinitions, and reformats each with formatFields while it
 * updates progress. formatFields edits field definitions and the layout in memory and hands them
 * back to the DataTypeDefinition. The changes are stored in a single storeDataTypeDefinitions call
 * after the loop.
 */
package com.renlavex.devplugins.tools.maintoolbar;

import com.renlavex.api.datatype.DataTypeDefinition;
import com.renlavex.api.datatype.datatypelayout.DataFormComponent;
import com.renlavex.api.datatype.datatypelayout.DataTypeLayout;
import com.renlavex.api.datatype.datatypelayout.DataTypeTabDefinition;
import com.renlavex.api.datatype.fielddefinition.FieldDefinitionPosition;
import com.renlavex.api.datatype.fielddefinition.VeloxFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxParentLinkFieldDefinition;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.servermanager.DataTypeManager;
import com.renlavex.api.util.ServerException;
import com.renlavex.devplugins.ToolType;
import com.renlavex.devplugins.buttons.DefaultButtonPlugin;
import com.renlavex.sapioutils.shared.exceptions.CancelException;
import com.renlavex.sapioutils.shared.managers.ManagerContext;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class SystemFieldsFormatter extends DefaultButtonPlugin {

	/**
	 * Fields that lead the form, in this order; each is made visible and placed at orders 0 to 3.
	 */
	private static List<String> SYSTEM_FIELDS_ORDER = Arrays.asList("DataRecordName", "RecordId", "DateCreated", "CreatedBy");
	
	/**
	 * Set at the start of run and used by getFieldDefinitions and by the final store.
	 */
	private DataTypeManager dataTypeMan;
	
	public SystemFieldsFormatter(ManagerContext managerContext) {
		super(managerContext);
	}

	@Override
	public String getToolName() {
		return "Format System Fields to Match Best Practices";
	}

	@Override
	public ToolType getToolType() {
		return ToolType.MAIN_TOOLBAR;
	}

	@Override
	public PluginResult run() throws Throwable {
		dataTypeMan = dataMgmtServer.getDataTypeManager(user);
		
		// A select-all sentinel is listed first, and "Directory" is never offered.
		List<String> defNames = new ArrayList<>(Arrays.asList("*** SELECT ALL ***"));
		defNames.addAll(dataTypeMan.getDataTypeNameList());
		defNames.remove("Directory");
		
		List<?> selectedDataTypeNames = clientCallback.showListDialog("Select DataTypes to Format", new ArrayList<>(defNames), true, user);
		if (selectedDataTypeNames == null) {
			throw new CancelException();
		}
		// If the sentinel is picked, every listed type except Directory is formatted, whatever
		// else was picked.
		boolean allSelected = selectedDataTypeNames.contains("*** SELECT ALL ***");
		defNames.remove("*** SELECT ALL ***");
		List<DataTypeDefinition> formatDefs = allSelected ? getFieldDefinitions(defNames) : getFieldDefinitions(selectedDataTypeNames);
		
		int defNumber = 0;
		for (DataTypeDefinition dataType : formatDefs) {
			++defNumber;
			clientCallback.updateMessage("Updating def: " + dataType.getDataTypeName());
			// Integer percentage, e.g. the 3rd of 8 types gives 300 / 8 = 37.
			clientCallback.updatePercentComplete(defNumber * 100 / formatDefs.size());
			
			formatFields(dataType);
		}
		
		dataTypeMan.storeDataTypeDefinitions(user);
		
		Thread.sleep(1000);
		
		return new PluginResult(true);
	}

	/**
	 * The names arrive as an untyped list from the dialog and are cast to String.
	 */
	private List<DataTypeDefinition> getFieldDefinitions(List<?> dataTypeNames) throws RemoteException, ServerException {
		List<DataTypeDefinition> retDefs = new ArrayList<>();
		
		for (Object dataTypeName : dataTypeNames) {
			retDefs.add(dataTypeMan.getDataTypeDefinition((String) dataTypeName));
		}
		
		return retDefs;
	}

	private void formatFields(DataTypeDefinition dataType) throws Throwable {
		Map<String, VeloxFieldDefinition<?>> veloxFieldDefMap = dataType.getVeloxFieldDefinitionMap(user);
		
		DataTypeLayout layout = dataType.getDefaultDataTypeLayout(user);
		// Only this first tab is set back on the layout at the end.
		DataTypeTabDefinition tab = layout.getDataTypeTabDefinitionList().get(0);
		
		DataFormComponent systemFieldsForm = (DataFormComponent) layout.getDataTypeLayoutComponent("System Fields");
		if (systemFieldsForm == null) {
			// A type whose layout has no component named "System Fields" is left unchanged.
			return;
		}
		systemFieldsForm.setColumn(0);
		systemFieldsForm.setColumnSpan(4);
		// Positions keyed by data field name; later steps edit these same position objects in
		// place.
		Map<String, FieldDefinitionPosition> dataFieldNameToPosition = systemFieldsForm.getFieldDefinitionPositionList().stream().collect(Collectors.toMap(FieldDefinitionPosition::getDataFieldName, position -> position));
		
		List<VeloxFieldDefinition<?>> existingDefs = new ArrayList<>();
		systemFieldsForm.getFieldDefinitionPositionList().forEach(position -> existingDefs.add(veloxFieldDefMap.get(position.getDataFieldName())));
		
		List<VeloxFieldDefinition<?>> nonStandardDefs = new ArrayList<>();
		for (VeloxFieldDefinition<?> existingDef : existingDefs) {
			// A field counts as non-standard when it is neither one of the four leading fields nor
			// of type index 11. Index-11 fields are gathered from the whole type further down.
			if (existingDef.getDataFieldType().getIndex() != 11 && !SYSTEM_FIELDS_ORDER.contains(existingDef.getDataFieldName())) {
				nonStandardDefs.add(existingDef);
			}
		}
		// Keeps the existing relative order among the remaining fields.
		Collections.sort(nonStandardDefs, new Comparator<VeloxFieldDefinition<?>>() {
			@Override
			public int compare(VeloxFieldDefinition<?> o1, VeloxFieldDefinition<?> o2) {
				return Integer.compare(dataFieldNameToPosition.get(o1.getDataFieldName()).getOrder(), dataFieldNameToPosition.get(o2.getDataFieldName()).getOrder());
			}
		});
		
		
		// One order counter runs through all three placement loops, so the leading, remaining and
		// index-11 fields get consecutive orders.
		int currentOrder = 0;
		Set<FieldDefinitionPosition> positions = new HashSet<>();
		for (int i = 0; i < SYSTEM_FIELDS_ORDER.size(); ++i) {
			VeloxFieldDefinition<?> def = veloxFieldDefMap.get(SYSTEM_FIELDS_ORDER.get(i));
			def.setVisible(true);
			// i % 2 * 2 alternates columns 0 and 2, each with span 2. This puts DataRecordName and
			// RecordId on one row and DateCreated and CreatedBy on the next.
			FieldDefinitionPosition position = def.fieldPositionBuilder().formColumn(i % 2 * 2).formColumnSpan(2).order(currentOrder++).build();
			positions.add(position);
		}
		
		// The columns restart at 0 here, which lines up because the leading group has an even
		// count; five extra fields get columns 0, 2, 0, 2, 0 and orders 4 to 8.
		for (int i = 0; i < nonStandardDefs.size(); ++i) {
			VeloxFieldDefinition<?> def = nonStandardDefs.get(i);
			FieldDefinitionPosition position = dataFieldNameToPosition.get(def.getDataFieldName());
			position.setFormColumnSpan(2);
			position.setFormColumn(i % 2 * 2);
			position.setOrder(currentOrder++);
			positions.add(position);
		}
		// With an odd count, the last field sits alone at column 0, so its span is widened from 2
		// to 4; with five fields, the one at order 8 gets span 4.
		if (nonStandardDefs.size() % 2 == 1) {
			FieldDefinitionPosition position = dataFieldNameToPosition.get(nonStandardDefs.get(nonStandardDefs.size() - 1).getDataFieldName());
			position.setFormColumnSpan(4);
			positions.add(position);
		}
		
		// Index-11 fields come from the whole type, not just this form. They are appended after
		// the rest, sorted by display name, with columns alternating from 0.
		List<VeloxParentLinkFieldDefinition> parentLinkDefs = getParentLinkDefs(new ArrayList<>(veloxFieldDefMap.values()));
		Collections.sort(parentLinkDefs, new Comparator<VeloxParentLinkFieldDefinition>() {
			@Override
			public int compare(VeloxParentLinkFieldDefinition o1, VeloxParentLinkFieldDefinition o2) {
				return o1.getDisplayName().compareTo(o2.getDisplayName());
			}
		});
		for (int i = 0; i < parentLinkDefs.size(); ++i) {
			VeloxParentLinkFieldDefinition def = parentLinkDefs.get(i);
			def.setVisible(true);
			FieldDefinitionPosition position = def.fieldPositionBuilder().formColumn(i % 2 * 2).formColumnSpan(2).order(currentOrder++).build();
			positions.add(position);
		}
		
		// The visibility changes are written back to the definition before the layout is replaced.
		dataType.setVeloxFieldDefinitionList(new ArrayList<>(veloxFieldDefMap.values()), user);
		
		// The list is built from a HashSet, so its iteration order is arbitrary; placement depends
		// on each position's order value, not on list order.
		systemFieldsForm.setFieldDefinitionPositionList(new ArrayList<>(positions));
		tab.setDataTypeLayoutComponent(systemFieldsForm);
		layout.setDataTypeTabDefinition(tab);
		dataType.setDataTypeLayout(layout, user);
	}
	
	/**
	 * Returns the fields whose type index is 11, cast to parent-link definitions.
	 */
	private List<VeloxParentLinkFieldDefinition> getParentLinkDefs(List<VeloxFieldDefinition<?>> defs) {
		List<VeloxParentLinkFieldDefinition> retList = new ArrayList<>();
		
		for (VeloxFieldDefinition<?> def : defs) {
			if (def.getDataFieldType().getIndex() == 11) {
				retList.add((VeloxParentLinkFieldDefinition) def);
			}
		}
		
		return retList;
	}

	@Override
	public boolean shouldPromptForConfirmation() {
		return false;
	}

}
