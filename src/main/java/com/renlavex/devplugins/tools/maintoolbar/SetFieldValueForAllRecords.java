/*
 * Bulk-sets chosen field values on every record of one data type the user picks. run asks for the
 * data type. getFieldValuesToSet then shows a table of that type's non-system fields (columns from
 * getFieldSelectionDefs) to tick, and a form from getDefsForValues to enter values for the ticked
 * fields. run then pages through all records of the type with a custom report and applies the same
 * value map to each page, storing and committing before it fetches the next page. Backing out of
 * either field dialog throws a cancel exception, so no record is touched.
 */
package com.renlavex.devplugins.tools.maintoolbar;

import com.renlavex.api.datatype.TemporaryDataType;
import com.renlavex.api.datatype.fielddefinition.FieldDefinitionPosition;
import com.renlavex.api.datatype.fielddefinition.VeloxBooleanFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxStringFieldDefinition;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.report.CustomReport;
import com.renlavex.api.report.CustomReportManager;
import com.renlavex.devplugins.ToolType;
import com.renlavex.devplugins.buttons.DefaultButtonPlugin;
import com.renlavex.sapio.commons.comparator.AlphaIntegerStringComparator;
import com.renlavex.sapio.commons.exemplar.definition.field.FieldDefinitionUtil;
import com.renlavex.sapio.commons.exemplar.definition.form.FormBuilder;
import com.renlavex.sapio.commons.exemplar.exception.ExemplarCancelException;
import com.renlavex.sapio.commons.exemplar.recordmodel.record.RecordModel;
import com.renlavex.sapioutils.shared.exceptions.CancelException;
import com.renlavex.sapioutils.shared.managers.ManagerContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;

public class SetFieldValueForAllRecords extends DefaultButtonPlugin {

	/**
	 * Rows fetched per report page; a page that returns fewer rows than this ends the paging loop.
	 */
	private static final int PAGE_SIZE = 1000;
	
	/**
	 * Column names of the temporary table type used by the field-selection dialog; each row map in
	 * fieldOptions is keyed by these four, and getFieldSelectionDefs declares matching columns.
	 */
	private static final String FIELD_SELECT = "ADfaqadwkadsi45ASd";
	private static final String DISPLAY_FIELD_NAME = "Adaf43qeADEW4343l";
	private static final String FIELD_NAME = "ADfaf4qafAFDu445l89";
	private static final String FIELD_TYPE = "ADfaf4436dsafasfa8";
	
	
	public SetFieldValueForAllRecords(ManagerContext managerContext) {
		super(managerContext);
	}

	@Override
	public String getToolName() {
		return "Set Field Value on ALL Records of Type";
	}

	@Override
	public ToolType getToolType() {
		return ToolType.MAIN_TOOLBAR;
	}

	@Override
	public PluginResult run() throws Throwable {
		List<String> allDataTypes = dataMgmtServer.getDataTypeManager(user).getDataTypeNameList();
		// Single-selection list dialog; only the first entry is used, and a null or empty result
		// returns a default PluginResult without changing anything.
		List<String> userSelectionList = clientCallback.showListDialog("Select Data Type", allDataTypes, false, user);
		if (userSelectionList != null && !userSelectionList.isEmpty()) {
			String dataType = userSelectionList.get(0);
			// Throws a cancel exception when the user backs out of either field dialog, so the
			// paging below runs only once a value map has been entered.
			Map<String, Object> fieldValuesToSet = getFieldValuesToSet(dataType);
			
			CustomReportManager reportMan = dataMgmtServer.getCustomReportManager(user);
			
			// The report has every data field of the type and no filter, so successive pages walk
			// over all of its records.
			CustomReport report = reportMan.addAllDataFields(dataType, new CustomReport());
			report.setPageSize(PAGE_SIZE);
			int pageNumber = 0;
			int totalRetrievedCount = 0;
			int currentRowCount = 0;
			do {
				// Page numbers start at zero and go up by one on each pass.
				report.setPageNumber(pageNumber++);
				
				// Fetched records are registered with the instance manager so that the setFields
				// changes are picked up by storeChanges.
				List<RecordModel> records = instanceMan.addExistingRecords(reportMan.runCustomReportForRecords(report, user));
				if (records.isEmpty()) {
					break;
				}
				currentRowCount = records.size();
				totalRetrievedCount += currentRowCount;
				
				// Every record on the page gets the same map, whose keys are the data field names
				// from the value form.
				records.forEach(x -> x.setFields(fieldValuesToSet));
				// Stored and committed once per page rather than once at the end, so each page's
				// writes go out before the next page is fetched.
				transacMan.storeChanges();
				dataRecordManager.storeAndCommit("Updated values on records in bulk.", clientCallback.getClientCallbackRMI(), user);
				
				displayInfo("Completed updating " + currentRowCount + " records. Looking for more ...");
			} while (currentRowCount >= PAGE_SIZE);
			
			// A zero total means the very first page came back empty.
			if (totalRetrievedCount == 0) {
				displayInfo("System does not contain any " + dataType + " records.");
			} else {
				displayInfo("Retrieved and updated a total of " + totalRetrievedCount + " " + dataType + " records.");
			}
			return new PluginResult(true);
		} else {
			return new PluginResult();
		}
	}
	
	/**
	 * Returns the user-entered values keyed by data field name. Throws a cancel exception when the
	 * selection table returns null or nothing, when no row is ticked, or when the value form is
	 * dismissed or empty.
	 */
	private Map<String, Object> getFieldValuesToSet(String dataType) throws Throwable {
		Map<String, VeloxFieldDefinition<?>> fieldNameToDef = dataMgmtServer.getDataTypeManager(user).getDataTypeDefinition(dataType).getVeloxFieldDefinitionMap(user);
		// Only non-system fields are offered; they are copied into a new list so it can be sorted.
		List<VeloxFieldDefinition<?>> fields = new ArrayList<>(FieldDefinitionUtil.getNonSystemFieldDefinitions(fieldNameToDef.values(), true));
		Collections.sort(fields, new Comparator<VeloxFieldDefinition<?>>() {
			@Override
			public int compare(VeloxFieldDefinition<?> o1, VeloxFieldDefinition<?> o2) {
				return AlphaIntegerStringComparator.ALPHA_INTEGER.compare(o1.getDisplayName(), o2.getDisplayName());
			}
		});
		
		// One row per field, each starting unticked; the data field name column is what maps a
		// ticked row back to its definition.
		List<Map<String, Object>> fieldOptions = new ArrayList<>();
		for (VeloxFieldDefinition<?> field : fields) {
			Map<String, Object> fieldMap = new HashMap<>();
			fieldOptions.add(fieldMap);
			
			fieldMap.put(FIELD_SELECT, false);
			fieldMap.put(DISPLAY_FIELD_NAME, field.getDisplayName());
			fieldMap.put(FIELD_NAME, field.getDataFieldName());
			fieldMap.put(FIELD_TYPE, field.getDataFieldType().getDisplayName());
		}
		
		TemporaryDataType fieldSelectionDefs = getFieldSelectionDefs();
		List<Map<String, Object>> fieldSelections = clientCallback.showTableEntryDialog("Select Fields to Set", null, fieldSelectionDefs, fieldOptions);
		if (fieldSelections != null && !fieldSelections.isEmpty()) {
			List<VeloxFieldDefinition<?>> selectedFieldDefs = new ArrayList<>();
			for (Map<String, Object> fieldSelectionMap : fieldSelections) {
				// Boolean.TRUE.equals treats a null or missing select value as unticked.
				if (Boolean.TRUE.equals(fieldSelectionMap.get(FIELD_SELECT))) {
					// The full definition is recovered from the original map by data field name.
					selectedFieldDefs.add(fieldNameToDef.get(fieldSelectionMap.get(FIELD_NAME)));
				}
			}
			if (selectedFieldDefs.isEmpty()) {
				throw new CancelException();
			}
			
			// Re-sorted by display name because getDefsForValues turns list position into form
			// order.
			Collections.sort(selectedFieldDefs, new Comparator<VeloxFieldDefinition<?>>() {
				@Override
				public int compare(VeloxFieldDefinition<?> o1, VeloxFieldDefinition<?> o2) {
					return AlphaIntegerStringComparator.ALPHA_INTEGER.compare(o1.getDisplayName(), o2.getDisplayName());
				}
			});
			
			// The data type name is passed as the dialog title; the form holds only the ticked
			// fields.
			Map<String, Object> userValues = clientCallback.showFieldEntryDialog(dataType, null, getDefsForValues(selectedFieldDefs));
			if (userValues != null && !userValues.isEmpty()) {
				return userValues;
			} else {
				throw new CancelException();
			}
		} else {
			// A null or empty table result means the selection dialog itself was cancelled.
			throw new ExemplarCancelException();
		}
	}

	/**
	 * Builds the selection table's columns: a required boolean select column, then three read-only
	 * string columns for display name, data field name and field type.
	 */
	private TemporaryDataType getFieldSelectionDefs() throws Throwable {
		FormBuilder formBuilder = new FormBuilder();
		Pair<VeloxBooleanFieldDefinition, FieldDefinitionPosition> selectField = formBuilder.addField(FIELD_SELECT, VeloxBooleanFieldDefinition.class);
		selectField.getLeft().setDisplayName("Select");
		selectField.getLeft().setRequired(true);
		
		Pair<VeloxStringFieldDefinition, FieldDefinitionPosition> displayName = formBuilder.addField(DISPLAY_FIELD_NAME, VeloxStringFieldDefinition.class);
		displayName.getLeft().setDisplayName("Display Name");
		displayName.getLeft().setEditable(false);
		
		Pair<VeloxStringFieldDefinition, FieldDefinitionPosition> fieldName = formBuilder.addField(FIELD_NAME, VeloxStringFieldDefinition.class);
		fieldName.getLeft().setDisplayName("Data Field Name");
		fieldName.getLeft().setEditable(false);
		
		Pair<VeloxStringFieldDefinition, FieldDefinitionPosition> fieldType = formBuilder.addField(FIELD_TYPE, VeloxStringFieldDefinition.class);
		fieldType.getLeft().setDisplayName("Field Type");
		fieldType.getLeft().setEditable(false);
		
		formBuilder.completeForm("Select Fields");
		
		return formBuilder.getTemporaryDataType();
	}
	
	/**
	 * Builds the value form from the selected definitions. Each field is made editable and placed
	 * alone on its row at column 0 with span 2, ordered by list position, so the third selected
	 * field gets order 2.
	 */
	private TemporaryDataType getDefsForValues(List<VeloxFieldDefinition<?>> selectedFieldDefs) throws Throwable {
		FormBuilder formBuilder = new FormBuilder();
		int order = 0;
		for (VeloxFieldDefinition<?> field : selectedFieldDefs) {
			Pair<VeloxFieldDefinition<?>, FieldDefinitionPosition> addedField = formBuilder.addField(field);
			addedField.getLeft().setEditable(true);
			addedField.getRight().setFormColumn(0);
			addedField.getRight().setFormColumnSpan(2);
			addedField.getRight().setOrder(order++);
		}
		formBuilder.completeForm("Select Fields", 2);
		
		return formBuilder.getTemporaryDataType();
	}

	/**
	 * The platform asks for confirmation before this tool runs, since it writes to every record of
	 * a type.
	 */
	@Override
	public boolean shouldPromptForConfirmation() {
		return true;
	}

}
