/*
 * Presents data type definitions as table rows with a name, a display name and a Selected
 * checkbox, and turns the submitted rows back into the chosen definitions. Callers add definitions
 * with addDataTypes, the row maps and field definitions describe the table, and submitted fills
 * the list that getSelectedDataTypes returns. The name-to-definition map links rows back to
 * definitions, since each row carries only strings and a flag.
 */
package com.renlavex.devplugins.objects;

import com.renlavex.api.datafielddefinition.BooleanFieldDefinition;
import com.renlavex.api.datafielddefinition.DataFieldDefinition;
import com.renlavex.api.datafielddefinition.StringFieldDefinition;
import com.renlavex.api.datatype.DataTypeDefinition;
import com.renlavex.sapioutils.shared.managers.ManagerContext;
import com.renlavex.sapioutils.shared.utilities.comparator.FieldMapComparator;
import com.renlavex.sapioutils.shared.utilities.datadefinitions.TempFieldDefUtils;
import com.renlavex.sapioutils.shared.utilities.dataentry.DataEntryTableDisplay;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataTypeSelectionTable extends DataEntryTableDisplay {
	public DataTypeSelectionTable(ManagerContext managerContext) {
		super(managerContext);
	}

	/**
	 * Keyed by data type name. Adding a definition whose name is already present replaces the
	 * earlier one, so each name yields one row.
	 */
	private Map<String, DataTypeDefinition> dataTypesByName = new HashMap<>();

	/**
	 * Stays null until submitted runs, so a caller can tell a cancelled or unsubmitted table apart
	 * from a submission with nothing ticked, which gives an empty list.
	 */
	private List<DataTypeDefinition> selectedDataTypes = null;

	public void addDataTypes(List<DataTypeDefinition> dataTypes) throws RemoteException {
		for (DataTypeDefinition dataType : dataTypes) {
			dataTypesByName.put(dataType.getDataTypeName(), dataType);
		}
	}

	public List<DataTypeDefinition> getSelectedDataTypes() {
		return selectedDataTypes;
	}

	/**
	 * One row per stored definition, with Selected starting false. Rows are sorted by display name
	 * because HashMap iteration order is unspecified. The keys must match the field names in
	 * getInitialDataFieldDefinitions.
	 */
	public List<Map<String, Object>> getInitialFieldsList() throws Throwable {
		List<Map<String, Object>> initialFieldsList = new ArrayList<>();
		for (Map.Entry<String, DataTypeDefinition> dataTypeEntry : dataTypesByName.entrySet()) {
			Map<String, Object> fields = new HashMap<>();
			fields.put("DataTypeName", dataTypeEntry.getKey());
			fields.put("DataTypeDisplayName", dataTypeEntry.getValue().getDisplayName());
			fields.put("Selected", false);
			initialFieldsList.add(fields);
		}
		Collections.sort(initialFieldsList, new FieldMapComparator("DataTypeDisplayName"));
		return initialFieldsList;
	}

	protected boolean cancelled() throws Throwable {
		return true;
	}

	protected boolean submitted(List<Map<String, Object>> fieldsList) throws Throwable {
		selectedDataTypes = new ArrayList<>();
		for (Map<String, Object> fields : fieldsList) {
			// Only Boolean TRUE counts as selected; null or any other value skips the row.
			if (Boolean.TRUE.equals(fields.get("Selected"))) {
				selectedDataTypes.add(dataTypesByName.get(fields.get("DataTypeName")));
			}
		}
		return true;
	}

	public List<DataFieldDefinition> getInitialDataFieldDefinitions() throws Throwable {
		StringFieldDefinition dataTypeNameDef = (StringFieldDefinition) TempFieldDefUtils.setDefFields(
				new StringFieldDefinition(), "DataTypeName", "Data Type Name", true, false);
		StringFieldDefinition displayNameDef = (StringFieldDefinition) TempFieldDefUtils.setDefFields(
				new StringFieldDefinition(), "DataTypeDisplayName", "Data Type Display Name", true, false);
		BooleanFieldDefinition selectedDef = (BooleanFieldDefinition) TempFieldDefUtils.setDefFields(
				new BooleanFieldDefinition(), "Selected", "Selected", true, true);
		return Arrays.asList(dataTypeNameDef, displayNameDef, selectedDef);
	}

	public String getTitle() throws Throwable {
		return "Select Data Types";
	}

	public String getMessage() throws Throwable {
		return null;
	}
}
