/*
 * Sets or clears the column list of the current table or form entry. After an option dialog, "Set"
 * shows every field of the entry's data type, linked types included, with its current column
 * position prefilled as an order. The orders the user types become the new column list:
 * TableColumns for a table entry, data field names for a form entry. "Reset" removes every table
 * column the entry has. In both cases the entry is written into the notebook experiment and the
 * experiment is stored; getFieldsForEntry does the listing, sorting and order parsing, with the
 * two private helpers supporting it.
 */
package com.renlavex.devplugins.tools.eln.entry;

import com.renlavex.api.datatype.TemporaryDataType;
import com.renlavex.api.datatype.fielddefinition.FieldDefinitionPosition;
import com.renlavex.api.datatype.fielddefinition.SortDirection;
import com.renlavex.api.datatype.fielddefinition.VeloxBooleanFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxDoubleFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxStringFieldDefinition;
import com.renlavex.api.datatype.pojo.TableColumn;
import com.renlavex.api.eln.experimententry.ExperimentFormEntry;
import com.renlavex.api.eln.experimententry.ExperimentTableEntry;
import com.renlavex.api.eln.experimententry.HasTableColumnList;
import com.renlavex.api.exception.recoverability.serverexception.UserRequestedCancelServerException;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.devplugins.ToolType;
import com.renlavex.devplugins.buttons.DefaultButtonPlugin;
import com.renlavex.devplugins.staticstrings.DevToolsStaticStrings;
import com.renlavex.sapio.commons.comparator.AlphaIntegerStringComparator;
import com.renlavex.sapio.commons.exemplar.definition.form.FormBuilder;
import com.renlavex.sapio.commons.exemplar.exception.ExemplarCancelException;
import com.renlavex.sapioutils.shared.managers.ManagerContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.commons.lang3.tuple.Pair;

public class SetColumnsOnTableEntry extends DefaultButtonPlugin {
    
    public static final List<String> AUTHORIZED_GROUPS = Arrays.asList(DevToolsStaticStrings.GROUP_ARRAY);
    /**
     * These strings serve both as keys in the row maps and as field names of the temporary form
     * built in getDefsForFields.
     */
    protected static final String VISIBLE = "Visible";
    private static final String ORDER = "Order";
    private static final String DATA_TYPE = "DataType";
    private static final String FIELD_NAME = "FieldName";
    private static final String DISPLAY_FIELD = "DisplayName";

	public SetColumnsOnTableEntry(ManagerContext managerContext) {
        super(managerContext);
    }

    @Override
    public String getToolName() {
        return "Set Entry Columns";
    }

    @Override
    public ToolType getToolType() {
        return ToolType.ELN_ENTRY_TOOLBAR;
    }

    @Override
    public boolean shouldPromptForConfirmation() {
        return false;
    }

    @Override
    public PluginResult run() throws Throwable {
    	// Only entries that expose a column list can be edited, which also makes the later casts
    	// to HasTableColumnList succeed.
    	if (!(experimentEntry instanceof HasTableColumnList)) {
    		displayError("Entry is not a Table or Form entry.");
    		return new PluginResult(false);
    	}

		final Integer result =clientCallback.showOptionDialog("Set Entry Columns", "",
			new String[] {"Set Entry Columns","Reset Entry Columns"}, 0, true);

		 // if received NULL, it means User pressed ESC
		if (result == null) {
			throw new UserRequestedCancelServerException();
		}

		// Option 0 is "Set Entry Columns"; any other non-null answer resets.
		if (result == 0) {

			// This throws ExemplarCancelException when the selection dialog is cancelled or no
			// order is entered, so nothing is stored in that case.
			List<String> fields = getFieldsForEntry(experimentEntry.getDataTypeName());
			if (experimentEntry instanceof ExperimentTableEntry) {
				// Every column gets the entry's own data type as its type. Fields of other types
				// arrive here already joined as "Type.Field".
				List<TableColumn> columns = fields.stream()
				.map( fieldName -> new TableColumn(experimentEntry.getDataTypeName(), fieldName, SortDirection.None, 0))
				.collect(Collectors.toList());
				((ExperimentTableEntry) experimentEntry).setTableColumnList(columns);
			}
			else if (experimentEntry instanceof ExperimentFormEntry) {
				((ExperimentFormEntry) experimentEntry).setDataFieldNameList(fields);
			}

		}
		else {
			// Removal walks a copy, so the list being iterated is not the one the removals change.
			final HasTableColumnList hasColumnsEntry = (HasTableColumnList)experimentEntry;
			final List<TableColumn> columns = new ArrayList<>(hasColumnsEntry.getTableColumnList());

			for (TableColumn column : columns) {
				hasColumnsEntry.removeTableColumn(column);
			}
		}

		// The edited entry must be placed in the experiment before the experiment is stored.
		notebookExperiment.setExperimentEntry(experimentEntry, user);
		dataMgmtServer.getNotebookExperimentManager(user).storeNotebookExperiment(notebookExperiment, clientCallback.getClientCallbackRMI(), user);

	    return new PluginResult(true);
    }

	private List<String> getFieldsForEntry(String dataType) throws Throwable {

		List<Map<String,Object>> fieldsToSelect = new ArrayList<>();
		// These current column names give each field's prefilled order.
		List<String> dataFieldNameList = ((HasTableColumnList)experimentEntry).
				getTableColumnList().stream().map(TableColumn::getDataFieldName).collect(Collectors.toList());

		dataFieldNameList = postProcessFieldNameList(dataFieldNameList);

		// Names containing a dot are split into type and field, e.g. "Sample.Volume" gives type
		// "Sample" and field "Volume". A name without a dot belongs to the entry's own type, and
		// only the first two parts of the split are used.
		for (VeloxFieldDefinition<?> fieldDef :
			dataMgmtServer.getDataTypeManager(user).
			getDataTypeDefinition(dataType).
			getVeloxFieldDefinitionMapWithExtensions(user).values()) {
			Map<String,Object> fieldDefMap = new HashMap<>();
			String fieldName = fieldDef.getDataFieldName();

			String[] fieldSplit = fieldName.split("\\.");

			String thisDataType = fieldSplit.length > 1 ? fieldSplit[0] : dataType;
			String thisFieldName = fieldSplit.length > 1 ? fieldSplit[1] : fieldName;

			// Order is the field's 1-based position among the current columns, e.g. third column
			// gives 3.0, or null when it is not a column. The full, unsplit name is what gets
			// matched.
			fieldDefMap.put(ORDER,dataFieldNameList.contains(fieldName) ?
					dataFieldNameList.indexOf(fieldName)+1.0 : null);
			fieldDefMap.put(DATA_TYPE, thisDataType);
			fieldDefMap.put(FIELD_NAME, thisFieldName);
			fieldDefMap.put(DISPLAY_FIELD,fieldDef.getDisplayName());
			fieldDefMap.put(VISIBLE,fieldDef.isVisible());

			fieldsToSelect.add(fieldDefMap);
		}

		// sort by data type where this entry is last, and then sort alphabetically
		fieldsToSelect.sort((firstMap,secondMap) -> {
			final String firstDataType = (String) firstMap.get(DATA_TYPE);
			final String secondDataType = (String) secondMap.get(DATA_TYPE);

			final String firstFieldName = (String) firstMap.get(FIELD_NAME);
			final String secondFieldName = (String) secondMap.get(FIELD_NAME);

			if (!StringUtils.equals(firstDataType,secondDataType)) {
				if (StringUtils.equals(dataType, firstDataType)) {
					return 1;
				}
				else if (StringUtils.equals(dataType, secondDataType)) {
					return -1;
				}
				else return AlphaIntegerStringComparator.ALPHA_INTEGER.compare(firstDataType,secondDataType);
			}
			else {
				return AlphaIntegerStringComparator.ALPHA_INTEGER.
					    compare(firstFieldName,secondFieldName);
			}
		});

		List<Pair<Double,String>> orderToField = new ArrayList<>();

		// The Data Type column is shown only when the rows span more than one data type.
		final boolean showDataTypeName = fieldsToSelect.stream().
			map( map -> map.get(DATA_TYPE) ).distinct().count() > 1;

		fieldsToSelect = clientCallback.showTableEntryDialog("Select fields for entry",
				null,
				getDefsForFields(showDataTypeName),
				fieldsToSelect);

		if (fieldsToSelect == null || fieldsToSelect.isEmpty()) {
			throw new ExemplarCancelException();
		}
		else {
			// Rows whose order is left blank are skipped and are not part of the result.
			for (Map<String, Object> fieldDefMap : fieldsToSelect) {
				Double order = null;
				Object orderObject = fieldDefMap.get(ORDER);
				if (orderObject == null) continue;
				else if (!(orderObject instanceof Double)) {
					// Values that are not already a Double are parsed from their string form.
					order = NumberUtils.createDouble(orderObject.toString());
				}
				else {
					order = (Double) fieldDefMap.get(ORDER);
				}

				if (order == null) continue;

				final String thisDataType = (String) fieldDefMap.get(DATA_TYPE);
				// The full name is rebuilt the way the split above took it apart: a bare field
				// name for the entry's own type, otherwise "Type.Field".
				final String fieldName = StringUtils.equals(dataType, thisDataType) ?
						(String) fieldDefMap.get(FIELD_NAME) :
						thisDataType + "." + fieldDefMap.get(FIELD_NAME);

				orderToField.add(Pair.of(order,fieldName));
			}

			// Leaving every order blank counts as a cancel, not as an empty column list.
			if (orderToField.isEmpty()) {
				throw new ExemplarCancelException();
			}

			// The sort is ascending and stable, so orders 2, 1.5 and 3 give 1.5, 2, 3, and rows
			// with equal orders keep their table order.
			orderToField.sort(Comparator.comparingDouble(Pair::getKey));

			return orderToField.stream().map(Pair::getValue).collect(Collectors.toList());
		}
	}

	// keeps only the part after ':' of column field names that carry a prefix
	private List<String> postProcessFieldNameList(final List<String> dataFieldNameList) {

		List<String> result = new ArrayList<>(dataFieldNameList.size());

		for (String field : dataFieldNameList) {
			// For example, "X:Y" gives "Y", and "A:B:C" gives only "B". A name with no colon is
			// kept whole.
			final String[] split = field.split("\\:");

			if (split.length == 1) {
				result.add(field);
			}
			else {
				result.add(split[1]);
			}
		}

		return result;
	}

	/**
	 * Builds the form fields in this order: order, then an optional data type, display name, field
	 * name and visible flag. Every field except Column Order is set read-only, so the order is the
	 * only value the user edits; it shows two decimal places.
	 */
	private TemporaryDataType getDefsForFields(boolean showDataTypeName) throws Throwable {

		FormBuilder formBuilder = new FormBuilder();
		Pair<VeloxDoubleFieldDefinition, FieldDefinitionPosition> orderField =
				formBuilder.addField(ORDER,
				VeloxDoubleFieldDefinition.class);
		orderField.getKey().setDisplayName("Column Order");
		orderField.getKey().setPrecision((short) 2);

		if (showDataTypeName) {
			Pair<VeloxStringFieldDefinition,FieldDefinitionPosition> dataTypeField = formBuilder.addField(DATA_TYPE,
					VeloxStringFieldDefinition.class);
			dataTypeField.getKey().setDisplayName("Data Type");
			dataTypeField.getKey().setEditable(false);
		}

		Pair<VeloxStringFieldDefinition,FieldDefinitionPosition> displayNameField = formBuilder.addField(DISPLAY_FIELD,
				VeloxStringFieldDefinition.class);
		displayNameField.getKey().setDisplayName("Field Display Name");
		displayNameField.getKey().setEditable(false);

		Pair<VeloxStringFieldDefinition,FieldDefinitionPosition> fieldNameField = formBuilder.addField(FIELD_NAME,
				VeloxStringFieldDefinition.class);
		fieldNameField.getKey().setDisplayName("Data Field Name");
		fieldNameField.getKey().setEditable(false);

		VeloxBooleanFieldDefinition visibleField = (VeloxBooleanFieldDefinition) formBuilder.addField(VISIBLE,
				VeloxBooleanFieldDefinition.class).getKey();
		visibleField.setEditable(false);
		visibleField.setDisplayName("Visible?");

		formBuilder.completeForm("Details");

		return formBuilder.getTemporaryDataType();
	}
}
