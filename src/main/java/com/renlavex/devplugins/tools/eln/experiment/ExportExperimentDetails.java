/*
 * Builds an Excel workbook describing the current notebook experiment and sends it to the client
 * as a download. run loads a bundled spreadsheet template and fills an "Overview" sheet with the
 * source template's attributes and a one-row-per-entry summary. It then adds one sheet per
 * experiment entry, holding the entry's attributes and one row per field. Field rows come from
 * four builders, chosen by whether ElnBaseDataType recognises the entry's data type and whether
 * the entry is a form or a table. Two instance maps persist across calls on the same object:
 * addedEntryNames, which keeps sheet names unique, and dataTypeToFieldToDef, which caches LIMS
 * field definitions per data type.
 */
package com.renlavex.devplugins.tools.eln.experiment;

import com.renlavex.api.datatype.DataTypeDefinition;
import com.renlavex.api.datatype.datatypelayout.DataTypeLayout;
import com.renlavex.api.datatype.fielddefinition.FieldDefinitionPosition;
import com.renlavex.api.datatype.fielddefinition.VeloxFieldDefinition;
import com.renlavex.api.datatype.pojo.TableColumn;
import com.renlavex.api.eln.experimententry.EnbEntry;
import com.renlavex.api.eln.experimententry.ExperimentEntry;
import com.renlavex.api.eln.experimententry.ExperimentFormEntry;
import com.renlavex.api.eln.experimententry.ExperimentPluginEntry;
import com.renlavex.api.eln.experimententry.ExperimentTableEntry;
import com.renlavex.api.eln.experimententry.ExperimentTempDataEntry;
import com.renlavex.api.eln.experimententry.TemplateEntry;
import com.renlavex.api.eln.notebookexperiment.NotebookExperiment;
import com.renlavex.api.eln.notebookexperiment.TemplateExperiment;
import com.renlavex.api.eln.notebookmanager.NotebookExperimentManager;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.devplugins.ToolType;
import com.renlavex.devplugins.buttons.DefaultButtonPlugin;
import com.renlavex.devplugins.manager.Manager;
import com.renlavex.devplugins.utils.ExceptionUtil;
import com.renlavex.devplugins.utils.ResourceUtil;
import com.renlavex.sapio.commons.exemplar.eln.enums.ElnBaseDataType;
import com.renlavex.sapio.commons.utils.excel.ExcelSpreadsheetBuilder;
import com.renlavex.sapioutils.shared.managers.ManagerContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * Relies on the inherited notebookExperiment, user, exemplarContext and clientCallback fields,
 * which are not declared here.
 */
public class ExportExperimentDetails extends DefaultButtonPlugin {

	/**
	 * Placeholder for every template attribute when the experiment has no source template ID or
	 * the template cannot be loaded.
	 */
	public static final String UNDEFINED = "UNDEFINED";

	public ExportExperimentDetails(ManagerContext managerContext) {
		super(managerContext);
	}

	@Override
	public String getToolName() {
		return "Export experiment details";
	}

	@Override
	public ToolType getToolType() {
		// Places the button on the ELN experiment toolbar.
		return ToolType.ELN_EXPERIMENT_TOOLBAR;
	}

	@Override
	public PluginResult run() throws Throwable {
		// A missing template resource throws before any sheet is built or anything is sent to the
		// client.
		byte[] template = ResourceUtil.getResourceBytes(getClass(), "templates", "workflow_info.xlsx");
		if (template == null) {
			throw new Exception("Spreadsheet template templates/workflow_info.xlsx is missing!");
		}
		final ExcelSpreadsheetBuilder builder = new ExcelSpreadsheetBuilder(template);

		// The overview data is gathered first; getTemplateDetails and getEntryDetailTable each
		// accept a null source template ID.
		Map<String, Object> templateDetails = getTemplateDetails(notebookExperiment.getSourceTemplateId());
		List<Map<String, Object>> entryDetailTable = getEntryDetailTable(notebookExperiment);

		// Adds the sheet and fills the template
		builder.addSheetOfDataUsingTemplate(8, "Overview", entryDetailTable, "Template Overview", templateDetails);
		// Gives each sheet a 1-based position in the entry list. This replaces the entry_order
		// that getEntryDetails took from entry.getOrder().
		int order = 1;
		for (ExperimentEntry entry : notebookExperiment.getExperimentEntryList(user)) {
			Map<String, Object> entryDetails = getEntryDetails(entry);
			List<Map<String, Object>> entryFieldDetails = getEntryFieldDetails(entry);

			entryDetails.put("entry_order", order++);
			// Uses the same builder call as the overview, with the entry's field rows, its
			// attribute placeholders and a sheet name made unique by postProcessEntryName.
			builder.addSheetOfDataUsingTemplate(7, "Sheet1", entryFieldDetails,
					postProcessEntryName(entry.getExperimentEntryName()), entryDetails);
		}

		// The workbook is serialised only after every sheet has been added, so a failure in any
		// entry means no file is sent.
		clientCallback.writeBytes(builder.buildWorkbookAsBytes(), getFileName(notebookExperiment));

		return new PluginResult();
	}

	/**
	 * Used in poxt processing the entry names as tabe names with some application
	 * specific illegal characters (e.g., dash)
	 */
	private static final Set<Character> ILLEGAL_CHARS_FOR_XLSX_TAB = new HashSet<>(
			Arrays.asList('/', '\\', '*', '[', ']', ':', '?', '|', '-', '+', '@', '#', '$', '%', '^', '&', '(', ')', '_',
					',', '.', '!'));

	/**
	 * Maps a lower-cased sheet name, including generated "name n" variants, to the last numeric
	 * suffix handed out for it. It persists across calls on the same instance.
	 */
	private Map<String, Integer> addedEntryNames = new HashMap<>();

	/**
	 * Postprocesses the name of an entry such that it will be valid as a sheet name
	 * in the resulting file. It makes sure the name is valid for an excel tab (max
	 * 31 characted and no illegal characters) and corrects potential duplication in
	 * names.
	 * 
	 * @return final resuting tab name
	 */
	private String postProcessEntryName(String experimentEntryName) {
		// For example, "pH-Test (A)" becomes "pH Test  A ", with the dash and both parentheses
		// turned into spaces.
		StringBuilder name = new StringBuilder();
		for (char l : experimentEntryName.toCharArray()) {
			name.append(ILLEGAL_CHARS_FOR_XLSX_TAB.contains(l) ? ' ' : l);
		}
		String resultingName = name.toString();

		// Makes sure shortened names are counted double too
		if (resultingName.length() >= 31 - 2) {
			resultingName = resultingName.substring(0, 31 - 2);
		}

		// Sheet names are compared case-insensitively, as Excel does, so "Samples" and "samples"
		// collide.
		String resltingLowerCase = resultingName.toLowerCase(Locale.ROOT);
		Integer counter = 0;
		// Trace: the first "Samples" finds no key, so it is stored with 0 and returned unchanged.
		// A second "Samples" finds 0, tries suffix 1, reserves "samples 1" and returns "Samples
		// 1". If an entry literally named "Samples 1" already holds that key, the loop moves on to
		// 2.
		if (addedEntryNames.containsKey(resltingLowerCase)) {
			counter = addedEntryNames.get(resltingLowerCase) + 1;
			while (addedEntryNames.containsKey(resltingLowerCase + " " + counter)) {
				counter++;
			}
			// The generated name is registered as well. A later entry actually named "Samples 1"
			// then collides with it and becomes "Samples 1 1".
			addedEntryNames.putIfAbsent(resltingLowerCase + " " + counter, 0);
		}
		// Records the suffix just used, so the next duplicate starts one higher. For a first
		// occurrence this stores 0.
		addedEntryNames.put(resltingLowerCase, counter);

		// Only the lookup key is lower-cased; the returned name keeps the entry's own casing.
		return counter == 0 ? resultingName : resultingName + " " + counter;
	}

	/**
	 * Trace: "My Exp 1.2 A/B" becomes "my exp 1.2 a/b", then "my_exp_1.2_a/b", then
	 * "my_exp_1-2_a/b", and finally "my_exp_1-2_a_b.xlsx".
	 */
	private String getFileName(NotebookExperiment notebookExperiment) throws Exception {
		String notebookExperimentName = notebookExperiment.getNotebookExperimentName(user);
		notebookExperimentName = notebookExperimentName.toLowerCase(Locale.ROOT);
		notebookExperimentName = notebookExperimentName.replaceAll("\\s", "_");
		notebookExperimentName = notebookExperimentName.replaceAll("\\.", "-");
		notebookExperimentName = notebookExperimentName.replaceAll("[\\&\\/\\+\\=\\\\]", "_");
		return notebookExperimentName + ".xlsx";
	}

	/**
	 * Returns the field rows for an entry sheet. Entries that are neither forms nor tables get an
	 * empty list.
	 */
	private List<Map<String, Object>> getEntryFieldDetails(ExperimentEntry entry) throws Exception {
		String entryDataType = entry.getDataTypeName();
		// A null result means the name is not one of the ELN base types, which sends the entry
		// down the LIMS path.
		ElnBaseDataType baseDataType = ElnBaseDataType.getBaseDataTypeEnum(entryDataType);
		if (baseDataType == null) {
			// If not an OOTB datatype, we are dealing with a LIMS datatype
			return getEntryFieldDetailsForLimsType(entry, entryDataType);
		}
		return getEntryFieldDetailsForElnType(entry, entryDataType);
	}

	/**
	 * The casts rely on the entry's reported type matching its concrete class.
	 */
	private List<Map<String, Object>> getEntryFieldDetailsForElnType(ExperimentEntry entry, String entryDataType)
			throws Exception {
		switch (entry.getEnbEntryType()) {
		case Form:
			ExperimentFormEntry formEntry = (ExperimentFormEntry) entry;
			return getFormEntryFieldDetailsForElnType(formEntry, entryDataType);
		case Table:
			ExperimentTableEntry tableEntry = (ExperimentTableEntry) entry;
			return getTableEntryFieldDetailsForElnType(tableEntry, entryDataType);
		default:
			// Not relevant for the rest.
			return new ArrayList<>();
		}
	}

	/**
	 * Produces rows for the table's columns first, numbered from 1 in column order. It then
	 * appends every other field of the editable definition in layout order, and those rows carry
	 * no Order value.
	 */
	private List<Map<String, Object>> getTableEntryFieldDetailsForElnType(ExperimentTableEntry entry,
			String entryDataType) throws Exception {
		DataTypeDefinition dataTypeDef = notebookExperiment.getEditableEnbDataTypeDefinition(entry, user);
		Map<String, VeloxFieldDefinition<?>> fieldNameToDef = dataTypeDef.getVeloxFieldDefinitionMap(user);
		List<VeloxFieldDefinition<?>> fieldsInOrder = getFieldDefinitionsInOrder(dataTypeDef);

		// Holds the field names already written as columns, so the second pass does not repeat
		// them.
		Set<String> displayedFields = new HashSet<>();
		List<Map<String, Object>> fieldDetails = new ArrayList<>();

		// The initial fields - columns of the table in the entry
		int order = 1;

		for (TableColumn tableColumn : entry.getTableColumnList()) {
			Map<String, Object> details = new HashMap<>();
			fieldDetails.add(details);
			details.put("Order", order++);
			details.put("Data Type Name", dataTypeDef.getDataTypeName());
			details.put("Data Field Name", tableColumn.getDataFieldName());

			VeloxFieldDefinition<?> fieldDef = fieldNameToDef.get(tableColumn.getDataFieldName());
			// A column without a definition still keeps its row, with only Order, Data Type Name
			// and Data Field Name filled.
			if (fieldDef == null) {
				// TODO warn
				continue;
			}

			details.put("Display Name", fieldDef.getDisplayName());
			details.put("Data Field Type", fieldDef.getDataFieldType().getDisplayName());
			details.put("Visible?", fieldDef.isVisible() ? "X" : "");
			details.put("Editable?", fieldDef.isEditable() ? "X" : "");
			details.put("Required?", fieldDef.isRequired() ? "X" : "");
			details.put("Default Value", fieldDef.getDefaultValue() == null ? "" : fieldDef.getDefaultValue() + "");
			details.put("Tag", fieldDef.getTag());

			displayedFields.add(fieldDef.getDataFieldName());
		}

		// Add those not in the list
		for (VeloxFieldDefinition<?> fieldDef : fieldsInOrder) {
			if (displayedFields.contains(fieldDef.getDataFieldName())) {
				continue;
			}
			Map<String, Object> details = new HashMap<>();
			fieldDetails.add(details);
			details.put("Data Type Name", dataTypeDef.getDataTypeName());
			details.put("Data Field Name", fieldDef.getDataFieldName());
			details.put("Display Name", fieldDef.getDisplayName());
			details.put("Data Field Type", fieldDef.getDataFieldType().getDisplayName());
			details.put("Visible?", fieldDef.isVisible() ? "X" : "");
			details.put("Editable?", fieldDef.isEditable() ? "X" : "");
			details.put("Required?", fieldDef.isRequired() ? "X" : "");
			details.put("Default Value", fieldDef.getDefaultValue() == null ? "" : fieldDef.getDefaultValue() + "");
			details.put("Tag", fieldDef.getTag());
		}

		return fieldDetails;
	}

	/**
	 * Produces one row per field of the experiment's editable definition, in default layout order.
	 * Fields absent from the layout are not listed.
	 */
	private List<Map<String, Object>> getFormEntryFieldDetailsForElnType(ExperimentFormEntry entry,
			String entryDataType) throws Exception {
		DataTypeDefinition dataTypeDef = notebookExperiment.getEditableEnbDataTypeDefinition(entry, user);
		List<VeloxFieldDefinition<?>> fieldDefs = getFieldDefinitionsInOrder(dataTypeDef);

		List<Map<String, Object>> fieldDetails = new ArrayList<>();

		int order = 1;
		for (VeloxFieldDefinition<?> fieldDef : fieldDefs) {
			Map<String, Object> details = new HashMap<>();

			details.put("Order", order++);
			details.put("Data Type Name", entryDataType);
			details.put("Data Field Name", fieldDef.getDataFieldName());
			details.put("Display Name", fieldDef.getDisplayName());
			details.put("Data Field Type", fieldDef.getDataFieldType().getDisplayName());
			details.put("Visible?", fieldDef.isVisible() ? "X" : "");
			details.put("Editable?", fieldDef.isEditable() ? "X" : "");
			details.put("Required?", fieldDef.isRequired() ? "X" : "");
			details.put("Default Value", fieldDef.getDefaultValue() == null ? "" : fieldDef.getDefaultValue() + "");
			details.put("Tag", fieldDef.getTag());

			fieldDetails.add(details);
		}

		return fieldDetails;
	}

	/**
	 * Walks the default layout's positions and keeps only those whose field name has a definition.
	 * The result follows layout order, and definitions not placed in the layout are left out.
	 */
	public List<VeloxFieldDefinition<?>> getFieldDefinitionsInOrder(DataTypeDefinition dataTypeDef) throws Exception {
		DataTypeLayout layout = dataTypeDef.getDefaultDataTypeLayout(user);
		List<FieldDefinitionPosition> fieldPositions = layout.getFieldDefinitionPositionList();
		Map<String, VeloxFieldDefinition<?>> fields = dataTypeDef.getVeloxFieldDefinitionMap(user);
		List<VeloxFieldDefinition<?>> result = new ArrayList<>(fieldPositions.size());
		for (FieldDefinitionPosition pos : fieldPositions) {
			if (fields.containsKey(pos.getDataFieldName())) {
				result.add(fields.get(pos.getDataFieldName()));
			}
		}
		return result;
	}

	/**
	 * Same dispatch as the ELN path, but definitions come from the system data type rather than
	 * the experiment's editable copy.
	 */
	private List<Map<String, Object>> getEntryFieldDetailsForLimsType(ExperimentEntry entry, String entryDataType)
			throws Exception {
		switch (entry.getEnbEntryType()) {
		case Form:
			ExperimentFormEntry formEntry = (ExperimentFormEntry) entry;
			return getFormEntryFieldDetailsForLimsType(formEntry, entryDataType);
		case Table:
			ExperimentTableEntry tableEntry = (ExperimentTableEntry) entry;
			return getTableEntryFieldDetailsForLimsType(tableEntry, entryDataType);
		default:
			// Not relevant for the rest.
			return new ArrayList<>();
		}
	}

	/**
	 * Produces one row per table column, numbered from 1. Unlike the ELN table path, there is no
	 * second pass for fields not shown as columns.
	 */
	private List<Map<String, Object>> getTableEntryFieldDetailsForLimsType(ExperimentTableEntry entry,
			String entryDataType) throws Exception {
		List<Map<String, Object>> fieldDetails = new ArrayList<>();

		// The initial fields - columns of the table in the entry
		int order = 1;

		for (TableColumn tableColumn : entry.getTableColumnList()) {
			Map<String, Object> details = new HashMap<>();
			fieldDetails.add(details);
			details.put("Order", order++);
			details.put("Data Type Name", entryDataType);
			details.put("Data Field Name", tableColumn.getDataFieldName());

			VeloxFieldDefinition<?> fieldDef = getFieldDef(entryDataType, tableColumn.getDataFieldName());

			if (fieldDef == null) {
				// TODO warn
				continue;
			}

			details.put("Display Name", fieldDef.getDisplayName());
			details.put("Data Field Type", fieldDef.getDataFieldType().getDisplayName());
			details.put("Visible?", fieldDef.isVisible() ? "X" : "");
			details.put("Editable?", fieldDef.isEditable() ? "X" : "");
			details.put("Required?", fieldDef.isRequired() ? "X" : "");
			details.put("Default Value", fieldDef.getDefaultValue() == null ? "" : fieldDef.getDefaultValue() + "");
			details.put("Tag", fieldDef.getTag());
		}

		return fieldDetails;
	}

	/**
	 * Maps data type name to field name to definition, so each LIMS data type is loaded at most
	 * once per instance.
	 */
	private Map<String, Map<String, VeloxFieldDefinition<?>>> dataTypeToFieldToDef = new HashMap<>();

	/**
	 * On a cache miss, this loads the type through the data type manager and re-keys its
	 * definitions by getDataFieldName. An unknown type is cached as an empty map, so repeat
	 * lookups neither query again nor fail.
	 */
	private VeloxFieldDefinition<?> getFieldDef(String dataType, String fieldName) throws Exception {
		if (!dataTypeToFieldToDef.containsKey(dataType)) {
			DataTypeDefinition dataTypeDefinition = Manager.DATA_TYPE_MANAGER.get(exemplarContext)
					.getDataTypeDefinition(dataType);
			if (dataTypeDefinition == null) {
				dataTypeToFieldToDef.put(dataType, new HashMap<>());
			} else {
				Map<String, VeloxFieldDefinition<?>> fields = new HashMap<>();
				dataTypeToFieldToDef.put(dataType, fields);
				for (VeloxFieldDefinition<?> field : dataTypeDefinition.getVeloxFieldDefinitionMap(user).values()) {
					fields.put(field.getDataFieldName(), field);
				}
			}
		}
		// Returns null when either the data type or the field is unknown, which the caller treats
		// as a row without details.
		return dataTypeToFieldToDef.get(dataType).get(fieldName);
	}

	/**
	 * Rows follow the entry's own field name list rather than a layout. The definition is fetched
	 * directly instead of through dataTypeToFieldToDef.
	 */
	private List<Map<String, Object>> getFormEntryFieldDetailsForLimsType(ExperimentFormEntry entry,
			String entryDataType) throws Exception {
		DataTypeDefinition dataTypeDefinition = Manager.DATA_TYPE_MANAGER.get(exemplarContext)
				.getDataTypeDefinition(entryDataType);
		// An unknown data type yields an empty map, so every row is written with only Order, Data
		// Type Name and Data Field Name.
		Map<String, VeloxFieldDefinition<?>> fieldDefMap = dataTypeDefinition == null ? new HashMap<>()
				: dataTypeDefinition.getVeloxFieldDefinitionMap(user);
		List<String> dataFieldNameList = entry.getDataFieldNameList();

		List<Map<String, Object>> fieldDetails = new ArrayList<>();

		int order = 1;
		for (String fieldName : dataFieldNameList) {
			Map<String, Object> details = new HashMap<>();

			VeloxFieldDefinition<?> fieldDef = fieldDefMap.get(fieldName);

			details.put("Order", order++);
			details.put("Data Type Name", entryDataType);
			details.put("Data Field Name", fieldName);
			// The bare row is still added, so the order numbers stay continuous.
			if (fieldDef == null) {
				fieldDetails.add(details);
				continue;
			}
			details.put("Display Name", fieldDef.getDisplayName());
			details.put("Data Field Type", fieldDef.getDataFieldType().getDisplayName());
			details.put("Visible?", fieldDef.isVisible() ? "X" : "");
			details.put("Editable?", fieldDef.isEditable() ? "X" : "");
			details.put("Required?", fieldDef.isRequired() ? "X" : "");
			details.put("Default Value", fieldDef.getDefaultValue() == null ? "" : fieldDef.getDefaultValue() + "");
			details.put("Tag", fieldDef.getTag());

			fieldDetails.add(details);
		}

		return fieldDetails;
	}

	/**
	 * Builds the placeholder values for an entry sheet, with any blank value shown as "N/A". run
	 * later replaces entry_order with the sheet's position.
	 */
	private Map<String, Object> getEntryDetails(ExperimentEntry entry) throws Exception {
		Map<String, Object> details = new HashMap<>();
		details.put("entry_name", postProcessToNaIfBlank(entry.getExperimentEntryName()));
		details.put("datatype_name", postProcessToNaIfBlank(entry.getDataTypeName()));
		details.put("entry_order", postProcessToNaIfBlank(entry.getOrder()));
		details.put("visible_hidden", entry.isHidden() ? "Hidden" : "Visible");
		details.put("status", postProcessToNaIfBlank(entry.getEntryStatus()));
		// getTagText already returns "N/A" for empty options; the wrapper only matters when the
		// rendered tags are blank.
		details.put("tags",
				postProcessToNaIfBlank(getTagText(notebookExperiment.getEntryOptions(entry, user))));
		details.put("dependencies", postProcessToNaIfBlank(getEntryDependencies(entry)));
		details.put("entry_id", postProcessToNaIfBlank(entry.getExperimentEntryId()));
		details.put("entry_type", postProcessToNaIfBlank(getEntryType(entry)));
		details.put("entry_plugin", postProcessToNaIfBlank(getPluginFromForEntry(entry)));

		return details;
	}

	/**
	 * Replaces blank string with "N/A", keeps other things
	 */
	private String postProcessToNaIfBlank(Object value) {
		String valueAsString = value == null ? null : value.toString();
		return StringUtils.isBlank(valueAsString) ? "N/A" : valueAsString;
	}

	/**
	 * Gets entries in this experiment that depend on the given entry.
	 * 
	 * @return Names of entries that depend on the given entry
	 */
	private String getEntryDependencies(ExperimentEntry entry) throws Exception {
		List<String> dependencies = new ArrayList<>();
		// Scans the whole entry list for each entry, so a run performs work quadratic in the
		// number of entries.
		for (ExperimentEntry otherEntry : notebookExperiment.getExperimentEntryList(user)) {
			// Skips the entry itself, so a self-dependency is never listed.
			if (otherEntry.getExperimentEntryId() == entry.getExperimentEntryId()) {
				continue;
			}
			Set<Long> dependencySet = otherEntry.getDependencySet();
			if (dependencySet == null || dependencySet.isEmpty()) {
				continue;
			}
			for (Long depId : dependencySet) {
				// Each other entry whose dependency set contains this entry's ID contributes its
				// name once, since the IDs come from a set.
				if (depId.equals(entry.getExperimentEntryId())) {
					dependencies.add(otherEntry.getExperimentEntryName());
				}
			}
		}
		// For example, two dependants named Results and Summary give "Results, Summary".
		return dependencies.isEmpty() ? "N/A" : StringUtils.join(dependencies, ", ");
	}

	/**
	 * Returns one overview row per entry, in entry list order. Values are written raw, without the
	 * "N/A" substitution used on entry sheets.
	 */
	private List<Map<String, Object>> getEntryDetailTable(NotebookExperiment notebookExperiment) throws Exception {
		final NotebookExperimentManager notebookExperimentManager = Manager.NOTEBOOK_EXPERIMENT_MANAGER
				.get(exemplarContext);

		// Gets the data type on the template for each entry, helpful to see it in the
		// overview
		final Long sourceTemplateId = notebookExperiment.getSourceTemplateId();
		TemplateExperiment templateExperiment = null;
		final Map<String, String> templateEntryNameToDataType = new HashMap<>();
		// The template is looked up only when the experiment records a source template ID. A null
		// from the manager also leaves templateExperiment null.
		if (sourceTemplateId != null) {
			templateExperiment = notebookExperimentManager.getTemplateExperiment(sourceTemplateId, user);
		}
		if (templateExperiment != null) {
			for (TemplateEntry templateEntry : templateExperiment.getTemplateEntryList()) {
				String experimentEntryName = templateEntry.getExperimentEntryName();
				String dataType = templateEntry.getDataTypeName();
				// Template entries are matched to experiment entries by name. A blank template
				// data type is stored as "NA", and a repeated name keeps the last template entry's
				// type.
				templateEntryNameToDataType.put(experimentEntryName, StringUtils.isBlank(dataType) ? "NA" : dataType);
			}
		}

		List<Map<String, Object>> entryDetailTable = new ArrayList<>();
		for (ExperimentEntry entry : notebookExperiment.getExperimentEntryList(user)) {
			Map<String, Object> details = new HashMap<>();
			entryDetailTable.add(details);

			details.put("Tab ID", entry.getNotebookExperimentTabId());
			details.put("Order", entry.getOrder());
			details.put("Entry", entry.getExperimentEntryName());
			details.put("Data Type", entry.getDataTypeName());
			// Blank when there is no template, or when no template entry has the same name, such
			// as a renamed entry or one added after creation.
			details.put("Template Data Type",
					templateExperiment == null ? ""
							: (templateEntryNameToDataType.get(entry.getExperimentEntryName()) == null ? ""
									: templateEntryNameToDataType.get(entry.getExperimentEntryName())));
			details.put("Removable?", entry.isRemovable() ? "X" : "");
			details.put("Renamable?", entry.isRenamable() ? "X" : "");
			details.put("Hidden?", entry.isHidden() ? "X" : "");
			details.put("Requires Click to Enable?", entry.isInitializationRequired() ? "X" : "");
			details.put("Collapsed?", entry.isCollapsed() ? "X" : "");
			details.put("Static View?", entry.isStaticView() ? "X" : "");
			// Unlike the entry sheet, an empty option map here shows "N/A" only because getTagText
			// returns it.
			details.put("Tags", getTagText(notebookExperiment.getEntryOptions(entry, user)));
			details.put("Entry ID", entry.getExperimentEntryId());
			details.put("Plugin", getPluginFromForEntry(entry));
			details.put("Entry Type", getEntryType(entry));
		}
		return entryDetailTable;
	}

	private String getEntryType(ExperimentEntry entry) {
		// The entry type's toString is used as the display text on both the overview and the entry
		// sheets.
		return entry.getEnbEntryType().toString();
	}

	/**
	 * Returns the plugin name for plugin entries and the plugin path for temp-data entries. For
	 * any other type it returns an empty string, which getEntryDetails turns into "N/A" while the
	 * overview table keeps it blank.
	 */
	private String getPluginFromForEntry(ExperimentEntry entry) throws Exception {
		if (EnbEntry.EnbEntryType.Plugin.equals(entry.getEnbEntryType())) {
			ExperimentPluginEntry pluginEntry = (ExperimentPluginEntry) entry;
			return pluginEntry.getPluginName();
		} else if (EnbEntry.EnbEntryType.TempData.equals(entry.getEnbEntryType())) {
			ExperimentTempDataEntry tempDataEntry = (ExperimentTempDataEntry) entry;
			return tempDataEntry.getPluginPath();
		} else {
			return "";
		}
	}

	/**
	 * Loads the template again, separately from getEntryDetailTable. Every value becomes UNDEFINED
	 * when there is no ID or no template is found.
	 */
	private Map<String, Object> getTemplateDetails(Long sourceTemplateId) throws Exception {
		final NotebookExperimentManager notebookExperimentManager = Manager.NOTEBOOK_EXPERIMENT_MANAGER
				.get(exemplarContext);

		TemplateExperiment templateExperiment = null;
		if (sourceTemplateId != null) {
			templateExperiment = notebookExperimentManager.getTemplateExperiment(sourceTemplateId, user);
		}
		Map<String, Object> details = new HashMap<>();

		details.put("template_name", templateExperiment == null ? UNDEFINED : templateExperiment.getTemplateName());
		details.put("template_display_name",
				templateExperiment == null ? UNDEFINED : templateExperiment.getDisplayName());
		details.put("is_public",
				templateExperiment == null ? UNDEFINED : templateExperiment.getTemplateAccessLevel());
		details.put("is_active",
				templateExperiment == null ? UNDEFINED : templateExperiment.isActive() ? "True" : "False");
		details.put("is_modifiable",
				templateExperiment == null ? UNDEFINED : templateExperiment.isModifiable() ? "True" : "False");
		details.put("can_add_entries",
				templateExperiment == null ? UNDEFINED : templateExperiment.isEntryAddable() ? "True" : "False");
		// Group names are joined with ", ", and an empty group list gives an empty string. The
		// getGroupName call is wrapped by ExceptionUtil.tryOrThrow so it can run inside the stream
		// lambda.
		details.put("assigned_groups",
				templateExperiment == null ? UNDEFINED
						: templateExperiment.getAssignedUserGroupList(user).stream()
								.map(x -> ExceptionUtil.tryOrThrow(x::getGroupName)).collect(Collectors.joining(", ")));
		details.put("location_assignment_type",
				templateExperiment == null ? UNDEFINED : templateExperiment.getLocationAssignmentType().toString());
		details.put("template_description",
				templateExperiment == null ? UNDEFINED : templateExperiment.getTemplateDescription());
		details.put("tags", templateExperiment == null ? UNDEFINED
				: getTagText(templateExperiment.getTemplateExperimentOptionMap(user)));

		return details;
	}

	/**
	 * Renders each option as "[key:::value]", or as "[key]" when the value is blank, separated by
	 * spaces. For example, {a=1, b=""} gives "[a:::1] [b]", in the map's iteration order. A null
	 * or empty map gives "N/A".
	 */
	private Object getTagText(Map<String, String> options) {
		if (options == null || options.isEmpty()) {
			return "N/A";
		}

		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : options.entrySet()) {
			String key = entry.getKey();
			String val = entry.getValue();
			String res = key + (StringUtils.isBlank(val) ? "" : ":::" + val);
			if (sb.length() > 0) {
				sb.append(" ");
			}
			sb.append("[" + res + "]");
		}
		return sb.toString();
	}

	@Override
	public boolean shouldPromptForConfirmation() {
		return false;
	}
}
