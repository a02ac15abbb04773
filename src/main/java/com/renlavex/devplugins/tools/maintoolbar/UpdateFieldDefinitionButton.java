/*
 * Adds a main-toolbar tool that changes one attribute on many data field definitions at once,
 * matched either by exact field name or by field type display name. run first asks which of the
 * two to match on, then builds a three-field form (match value, attribute name, attribute value).
 * It shows that form in a loop until processUserValues returns no message or the user cancels.
 * processUserValues visits every data type and collects the matching definitions. It applies the
 * attribute through a shared switch plus one switch per field-definition class, then stores all
 * data type definitions in one call at the end.
 */
package com.renlavex.devplugins.tools.maintoolbar;

import com.renlavex.api.datafielddefinition.DataFieldDefinitions;
import com.renlavex.api.datatype.DataTypeDefinition;
import com.renlavex.api.datatype.fielddefinition.SortDirection;
import com.renlavex.api.datatype.fielddefinition.VeloxBooleanFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxDateFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxDateRangeFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxDoubleFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxIntegerFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxLongFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxPickListFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxSelectionFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxShortFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxStringFieldDefinition;
import com.renlavex.api.exception.recoverability.serverexception.UserRequestedCancelServerException;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.util.ServerException;
import com.renlavex.api.util.ShowListDialogCriteria;
import com.renlavex.devplugins.ToolType;
import com.renlavex.devplugins.buttons.DefaultButtonPlugin;
import com.renlavex.sapioutils.shared.managers.ManagerContext;
import com.renlavex.sapioutils.shared.utilities.FormBuilder;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class UpdateFieldDefinitionButton extends DefaultButtonPlugin {
	/**
	 * Form map key under which the chosen attribute label is stored; processUserValues reads the
	 * selection back with this same key, so both uses must stay identical.
	 */
	public static final String ATTRIBUTE_TO_SET = "QLK3K33KJ23LKRJ32RL3LKRJII2F";
	/**
	 * Form map key for the free-text value that is applied to every matched definition.
	 */
	public static final String ATTRIBUTE_VALUE = "AtributeValue";

	/**
	 * Each label below is the exact text the switches in processUserValues compare the selected
	 * attribute name against, spaces included; for example, "Sort Order  (Numeric)" reaches the
	 * sort-order case only with its two spaces intact.
	 */
	private static final String DISPLAY_NAME = "Display Name";
	private static final String DESCRIPTION = "Description";
	private static final String REQUIRED = "Required (True / False)";
	private static final String EDITABLE = "Editable (True / False)";
	private static final String VISIBLE = "Visible (True / False)";
	private static final String UNIQUE = "Unique (True / False)";
	private static final String IDENTIFIER = "Identifer  (True / False)";
	private static final String SORT_ORDER = "Sort Order  (Numeric)";
	private static final String SORT_DIRECTION = "Sort Direction  ('Ascending' / 'Descending')";
	private static final String DEFAULT_VALUE = "Default Value";
	private static final String MINIMUM_VALUE = "Minimum Value (Numeric)";
	private static final String MAXIMUM_VALUE = "Maximum Value (Numeric)";
	private static final String MAXIMUM_LENGTH = "Maximum Length (Numeric)";
	private static final String NUMBER_OF_LINES = "Number of Lines (Numeric)";
	private static final String PRECISION = "Precision (Numeric)";

	private static final String TAG = "Field Tag (Text)";

	private static final String DATE_TIME_FORMAT = "Date Time Format";

	/**
	 * The seventeen labels above in one fixed order, exposed publicly for listing the attributes
	 * this tool knows about.
	 */
	public static final List<String> ATTRIBUTE_LIST = Arrays.asList(DISPLAY_NAME, DESCRIPTION, REQUIRED, EDITABLE,
			VISIBLE, UNIQUE, IDENTIFIER, SORT_ORDER, SORT_DIRECTION, DEFAULT_VALUE, MINIMUM_VALUE, MAXIMUM_VALUE,
			MAXIMUM_LENGTH, NUMBER_OF_LINES, PRECISION, TAG, DATE_TIME_FORMAT);

	/**
	 * Serves three roles: list item in the match-type dialog, form key of the match field, and
	 * case label in processUserValues; DATA_FIELD_TYPE below serves the same three roles.
	 */
	public static final String DATA_FIELD_NAME = "Data Field Name";
	public static final String DATA_FIELD_TYPE = "Data Field Type";

	public UpdateFieldDefinitionButton(ManagerContext managerContext) {
		super(managerContext);
	}

	/**
	 * Label under which the tool is offered.
	 */
	@Override
	public String getToolName() {
		return "Update Data Field Definitions by Matching of Field Name or Field Type";
	}

	@Override
	public ToolType getToolType() {
		return ToolType.MAIN_TOOLBAR;
	}

	/**
	 * Drives the dialog loop: the match type is chosen once, then the form is shown and processed
	 * until processing succeeds, returning PluginResult(true), or the user cancels either dialog,
	 * returning a default PluginResult.
	 */
	@Override
	public PluginResult run() throws Throwable {
		// Throws a cancel exception when the user dismisses the list, so no form is ever shown in
		// that case.
		String attributeTypeToMatchOn = getAttributeTypeToMatchOn();
		Map<String, Object> userFieldValues = null;
		String errorMsg = null;
		// Built once and reused unchanged on every retry of the loop.
		var fieldDefs = buildDefinitionsForFieldNameForm(attributeTypeToMatchOn);
		do {
			// Check to see if we had an error in a previous iteration.
			if (errorMsg != null
					&& !clientCallback.showOkCancelDialog("Multiple Users Logged In", errorMsg)) {
				return new PluginResult();
			}

			// On the first pass the definitions are shown as built; after an error they go through
			// FormBuilder.getFieldsWithValues together with the entries from the last attempt.
			userFieldValues = clientCallback.showFieldEntryDialog(
					"Update Data Field Definitions",
					"Fill in the form values to update all data field definitions with the specified field name.",
					errorMsg == null ? fieldDefs
							: new FormBuilder(managerContext).getFieldsWithValues(fieldDefs, userFieldValues));

			// A null or empty map ends the tool with a default result, and no store call is made
			// for this attempt.
			if (userFieldValues == null || userFieldValues.isEmpty()) {
				return new PluginResult();
			}

			// A non-null message repeats the loop, first as an OK/Cancel prompt and then the form
			// again; null means the final store call ran.
			errorMsg = processUserValues(attributeTypeToMatchOn, userFieldValues);
		} while (errorMsg != null);
		return new PluginResult(true);
	}

	/**
	 * Builds the form. The match field is keyed by the chosen match type: a Selection for field
	 * type, or a one-line String for field name, in columns 0 and 1. The attribute selection is
	 * keyed by ATTRIBUTE_TO_SET, has direct entry off and sits in columns 2 and 3. The value field
	 * spans all four columns. Form orders 0, 1 and 2 fix their sequence, and all three are
	 * required.
	 */
	private DataFieldDefinitions buildDefinitionsForFieldNameForm(String attributeTypeToMatchOn) throws RemoteException, ServerException {
		var formBuilder = new FormBuilder(managerContext);
		var fields = new HashMap<String, FormBuilder.FieldDefinitionValues>();
		var fieldName = formBuilder.new FieldDefinitionValues(attributeTypeToMatchOn);
		fieldName.setFieldType(
				DATA_FIELD_TYPE.equals(attributeTypeToMatchOn) ? "Selection" : "String");
		fieldName.setFormCol(0);
		fieldName.setFormColSpan(2);
		fieldName.setNumOfLines(1);
		fieldName.setRequired(true);
		fieldName.setFormOrder(0);
		fields.put(attributeTypeToMatchOn, fieldName);

		var attributeField = formBuilder.new FieldDefinitionValues("Attribute Name");
		attributeField.setFieldType("Selection");
		attributeField.setFormCol(2);
		attributeField.setFormColSpan(2);
		attributeField.setRequired(true);
		attributeField.setDirectEntry(false);
		attributeField.setFormOrder(1);
		// The map key, not the "Attribute Name" label, is what processUserValues uses to read the
		// selection.
		fields.put(ATTRIBUTE_TO_SET, attributeField);

		var attributeValueField = formBuilder.new FieldDefinitionValues("Attribute Value");
		attributeValueField.setFieldType("String");
		attributeValueField.setFormCol(0);
		attributeValueField.setFormColSpan(4);
		attributeValueField.setRequired(true);
		attributeValueField.setFormOrder(2);
		fields.put(ATTRIBUTE_VALUE, attributeValueField);
		formBuilder.addFieldDefinitions(fields, "Field Attribute Details");
		return formBuilder.getDataFieldDefinitions();
	}

	/**
	 * Applies the submitted attribute to every matching definition and returns null after storing,
	 * or a message for the user. A message returned part way leaves earlier definitions already
	 * changed in memory but skips the final store call. NumberFormatException from any parse is
	 * not caught here and propagates out of run instead of re-showing the form.
	 */
	@SuppressWarnings("unchecked")
	private String processUserValues(String attributeTypeToMatchOn, Map<String, Object> userValues) throws Exception {
		//Make sure only one person is logged in for this.
		if (dataMgmtServer.getSessionManager().getSessionInfoList(user).size() > 1) {
			// Refused while the user's session list holds more than one entry, before any
			// definition is touched.
			return "Unable to update fields while other users are logged in!";
		}
		//This is a configuration change so we will persist to the DB on the final setting.
		String matchOnAttribute = ((String) userValues.get(attributeTypeToMatchOn)).trim();
		// attributeName is used untrimmed, so it must equal one of the label constants exactly;
		// rawValue is trimmed per case only where parsing or comparison needs it.
		String attributeName = (String) userValues.get(ATTRIBUTE_TO_SET);
		String rawValue = (String) userValues.get(ATTRIBUTE_VALUE);

		// Every data type is visited, and the list of matched definitions starts empty for each
		// one.
		for (DataTypeDefinition dataType : dataMgmtServer.getDataTypeManager(user).getDataTypeDefinitionList()) {
			Map<String, VeloxFieldDefinition<?>> veloxFieldDefMap = dataType.getVeloxFieldDefinitionMap(user);
			List<VeloxFieldDefinition<?>> fieldDefList = new ArrayList<>();
			switch (attributeTypeToMatchOn) {
				case DATA_FIELD_NAME -> {
					if (!veloxFieldDefMap.containsKey(matchOnAttribute)) {
						// continue here targets the enclosing for loop, so a data type without the
						// named field is skipped entirely, progress message included.
						continue;
					}
					fieldDefList.add(veloxFieldDefMap.get(matchOnAttribute));

				}
				case DATA_FIELD_TYPE -> {
					for (VeloxFieldDefinition<?> fieldDef : veloxFieldDefMap.values()) {
						// Exact, case-sensitive comparison of the field type's display name with
						// the trimmed input; one data type may yield several definitions or none.
						if (fieldDef.getDataFieldType().getDisplayName().equals(matchOnAttribute)) {
							fieldDefList.add(fieldDef);
						}
					}
				}
			}
			// In field-type mode this message appears for every data type, even one with no
			// matching field.
			displayInfo("Updating data type \"" + dataType.getDataTypeName() + "\".");
			for (VeloxFieldDefinition<?> fieldDef : fieldDefList) {
				// Common attributes; labels that have no case here fall through to the
				// type-specific switch below, and no label handled here appears there, so each
				// attribute is applied once.
				switch (attributeName) {
					case DISPLAY_NAME -> fieldDef.setDisplayName(rawValue);
					case TAG -> {
						fieldDef.setTag(rawValue);
					}
					case DESCRIPTION -> fieldDef.setDescription(rawValue);
					case REQUIRED -> fieldDef.setRequired(getBooleanValue(rawValue));
					case EDITABLE -> fieldDef.setEditable(getBooleanValue(rawValue));
					case VISIBLE -> fieldDef.setVisible(getBooleanValue(rawValue));
					case IDENTIFIER -> fieldDef.setIdentifier(getBooleanValue(rawValue));
					// The value is trimmed, so surrounding spaces are ignored by parseInt.
					case SORT_ORDER -> fieldDef.setSortOrder(Integer.parseInt(rawValue.trim()));
					case SORT_DIRECTION -> {
						//Check to make sure the value was correctly entered.
						if (!rawValue.trim().equals("Ascending") && !rawValue.trim().equals("Descending")) {
							// Example: " Descending " passes after trimming, but "descending" is
							// rejected because the comparison is case-sensitive.
							return "Unable to set Sort Direction, value must be either \"Ascending\" or \"Descending\".";
						}
						// The check above guarantees valueOf receives one of exactly two
						// spellings.
						fieldDef.setSortDirection(SortDirection.valueOf(rawValue.trim()));
					}
				}
				// Type specific attributes; unsupported combinations are reported back to the user.
				if (fieldDef instanceof VeloxStringFieldDefinition) {
					VeloxStringFieldDefinition stringFieldDef = (VeloxStringFieldDefinition) fieldDef;
					switch (attributeName) {
						case UNIQUE -> stringFieldDef.setUniqueValue(getBooleanValue(rawValue));
						case DEFAULT_VALUE -> stringFieldDef.setDefaultValue(rawValue);
						// Example: " 255 " becomes a maximum length of 255; non-numeric text
						// throws NumberFormatException.
						case MAXIMUM_LENGTH -> stringFieldDef.setMaxLength(Integer.parseInt(rawValue.trim()));
						case NUMBER_OF_LINES -> stringFieldDef.setNumLines(Integer.parseInt(rawValue.trim()));
						case MINIMUM_VALUE -> {
							return "Unable to set a minimum value on the text field.";
						}
						case MAXIMUM_VALUE -> {
							return "Unable to set a maximum value on the text field.";
						}
						case PRECISION -> {
							return "Unable to set a precision value on the text field.";
						}
						case DATE_TIME_FORMAT -> {
							return "Unable to set a date time format value on the text field.";
						}
					}
				} else if (fieldDef instanceof VeloxBooleanFieldDefinition) {
					VeloxBooleanFieldDefinition boolFieldDef = (VeloxBooleanFieldDefinition) fieldDef;
					switch (attributeName) {
						// getBooleanValue already ignores case, so "TRUE", "true" and "1" all give
						// true here.
						case DEFAULT_VALUE -> boolFieldDef.setDefaultValue(getBooleanValue(rawValue.trim().toLowerCase()));
						case UNIQUE -> {
							return "Unable to set a unique value on the True / False field.";
						}
						case MINIMUM_VALUE -> {
							return "Unable to set a minimum value on the True / False field.";
						}
						case MAXIMUM_VALUE -> {
							return "Unable to set a maximum value on the True / False field.";
						}
						case MAXIMUM_LENGTH -> {
							return "Unable to set a minimum value on the True / False field.";
						}
						case NUMBER_OF_LINES -> {
							return "Unable to set a minimum value on the True / False field.";
						}
						case PRECISION -> {
							return "Unable to set a precision value on the True / False field.";
						}
						case DATE_TIME_FORMAT -> {
							return "Unable to set a date time format value on the True / False field.";
						}
					}
				} else if (fieldDef instanceof VeloxDoubleFieldDefinition) {
					VeloxDoubleFieldDefinition doubleFieldDef = (VeloxDoubleFieldDefinition) fieldDef;
					switch (attributeName) {
						// Double.parseDouble itself ignores leading and trailing whitespace, so "
						// 2.5 " yields 2.5 even without a trim.
						case DEFAULT_VALUE -> doubleFieldDef.setDefaultValue(Double.parseDouble(rawValue));
						case MINIMUM_VALUE -> doubleFieldDef.setMinValue(Double.parseDouble(rawValue.trim()));
						case MAXIMUM_VALUE -> doubleFieldDef.setMaxValue(Double.parseDouble(rawValue.trim()));
						// Precision is parsed as a short, so any value above 32767 throws.
						case PRECISION -> doubleFieldDef.setPrecision(Short.parseShort(rawValue.trim()));
						case UNIQUE -> {
							return "Unable to set a unique value on the Decimal field.";
						}
						case MAXIMUM_LENGTH -> {
							return "Unable to set a maximum length value on the Decimal field.";
						}
						case NUMBER_OF_LINES -> {
							return "Unable to set a number of lines value on the Decimal field.";
						}
						case DATE_TIME_FORMAT -> {
							return "Unable to set a date time format value on the Decimal field.";
						}
					}
				} else if (fieldDef instanceof VeloxLongFieldDefinition) {
					VeloxLongFieldDefinition longFieldDef = (VeloxLongFieldDefinition) fieldDef;
					switch (attributeName) {
						case UNIQUE -> longFieldDef.setUniqueValue(getBooleanValue(rawValue));
						// Parsed as a long after trimming, so " 9000000000 " is accepted here
						// though it would overflow an int.
						case DEFAULT_VALUE -> longFieldDef.setDefaultValue(Long.parseLong(rawValue.trim()));
						case MINIMUM_VALUE -> longFieldDef.setMinValue(Long.parseLong(rawValue.trim()));
						case MAXIMUM_VALUE -> longFieldDef.setMaxValue(Long.parseLong(rawValue.trim()));
						case MAXIMUM_LENGTH -> {
							return "Unable to set a maximum length value on the Long field.";
						}
						case NUMBER_OF_LINES -> {
							return "Unable to set a number of lines value on the Long field.";
						}
						case PRECISION -> {
							return "Unable to set a precision value on the Long field.";
						}
						case DATE_TIME_FORMAT -> {
							return "Unable to set a date time format value on the Long field.";
						}
					}
				} else if (fieldDef instanceof VeloxIntegerFieldDefinition) {
					VeloxIntegerFieldDefinition intFieldDef = (VeloxIntegerFieldDefinition) fieldDef;
					switch (attributeName) {
						case UNIQUE -> {
							intFieldDef.setUniqueValue(getBooleanValue(rawValue));
						}
						// Integer default and bounds accept only values from -2147483648 to
						// 2147483647; anything else throws.
						case DEFAULT_VALUE -> intFieldDef.setDefaultValue(Integer.parseInt(rawValue.trim()));
						case MINIMUM_VALUE -> intFieldDef.setMinValue(Integer.parseInt(rawValue.trim()));
						case MAXIMUM_VALUE -> intFieldDef.setMaxValue(Integer.parseInt(rawValue.trim()));
						case MAXIMUM_LENGTH -> {
							return "Unable to set a maximum length value on the Integer field.";
						}
						case NUMBER_OF_LINES -> {
							return "Unable to set a number of lines value on the Integer field.";
						}
						case PRECISION -> {
							return "Unable to set a precision value on the Integer field.";
						}
						case DATE_TIME_FORMAT -> {
							return "Unable to set a date time format value on the Integer field.";
						}
					}
				} else if (fieldDef instanceof VeloxShortFieldDefinition) {
					VeloxShortFieldDefinition shortFieldDef = (VeloxShortFieldDefinition) fieldDef;
					switch (attributeName) {
						case UNIQUE -> shortFieldDef.setUniqueValue(getBooleanValue(rawValue));
						// Trimmed before parsing, and any value outside the short range (-32768
						// to 32767) throws.
						case DEFAULT_VALUE -> shortFieldDef.setDefaultValue(Short.parseShort(rawValue.trim()));
						case MINIMUM_VALUE -> shortFieldDef.setMinValue(Short.parseShort(rawValue.trim()));
						case MAXIMUM_VALUE -> shortFieldDef.setMaxValue(Short.parseShort(rawValue.trim()));
						case MAXIMUM_LENGTH -> {
							return "Unable to set a maximum length value on the Short field.";
						}
						case NUMBER_OF_LINES -> {
							return "Unable to set a number of lines value on the Short field.";
						}
						case PRECISION -> {
							return "Unable to set a precision value on the Short field.";
						}
						case DATE_TIME_FORMAT -> {
							return "Unable to set a date time format value on the Short field.";
						}
					}
				} else if (fieldDef instanceof VeloxDateFieldDefinition) {
					VeloxDateFieldDefinition dateFieldDef = (VeloxDateFieldDefinition) fieldDef;
					switch (attributeName) {
						// Stored as the trimmed text; no date parsing or format check happens
						// here.
						case DEFAULT_VALUE -> dateFieldDef.setDefaultValue(rawValue.trim());
						case DATE_TIME_FORMAT -> dateFieldDef.setDateTimeFormat(rawValue.trim());
						case UNIQUE -> {
							// The message text names precision although this case handles the
							// unique attribute.
							return "Unable to set a precision value on the Date field.";
						}
						case MINIMUM_VALUE -> {
							return "Unable to set a minimum value on the Date field.";
						}
						case MAXIMUM_VALUE -> {
							return "Unable to set a maximum value on the Date field.";
						}
						case MAXIMUM_LENGTH -> {
							return "Unable to set a maximum length value on the Date field.";
						}
						case NUMBER_OF_LINES -> {
							return "Unable to set a number of lines value on the Date field.";
						}
						case PRECISION -> {
							return "Unable to set a precision value on the Date field.";
						}
					}
				} else if (fieldDef instanceof VeloxDateRangeFieldDefinition) {
					VeloxDateRangeFieldDefinition dateRangeFieldDef = (VeloxDateRangeFieldDefinition) fieldDef;
					switch (attributeName) {
						case DEFAULT_VALUE -> dateRangeFieldDef.setDefaultValue(rawValue.trim());
						// Date range definitions take the same two attributes as dates, with the
						// same trimming.
						case DATE_TIME_FORMAT -> dateRangeFieldDef.setDateTimeFormat(rawValue.trim());
						case UNIQUE -> {
							return "Unable to set a precision value on the Date Range field.";
						}
						case MINIMUM_VALUE -> {
							return "Unable to set a minimum value on the Date Range field.";
						}
						case MAXIMUM_VALUE -> {
							return "Unable to set a maximum value on the Date Range field.";
						}
						case MAXIMUM_LENGTH -> {
							return "Unable to set a maximum length value on the Date Range field.";
						}
						case NUMBER_OF_LINES -> {
							return "Unable to set a number of lines value on the Date Range field.";
						}
						case PRECISION -> {
							return "Unable to set a precision value on the Date Range field.";
						}
					}
				} else if (fieldDef instanceof VeloxSelectionFieldDefinition) {
					VeloxSelectionFieldDefinition selectionFieldDef = (VeloxSelectionFieldDefinition) fieldDef;
					switch (attributeName) {
						case UNIQUE -> selectionFieldDef.setUniqueValue(getBooleanValue(rawValue));
						// Selection and pick list defaults keep the raw text, surrounding spaces
						// included.
						case DEFAULT_VALUE -> selectionFieldDef.setDefaultValue(rawValue);
						case MINIMUM_VALUE -> {
							return "Unable to set a minimum value on the Selection field.";
						}
						case MAXIMUM_VALUE -> {
							return "Unable to set a maximum value on the Selection field.";
						}
						case MAXIMUM_LENGTH -> {
							return "Unable to set a maximum length value on the Selection field.";
						}
						case NUMBER_OF_LINES -> {
							return "Unable to set a number of lines value on the Selection field.";
						}
						case PRECISION -> {
							return "Unable to set a precision value on the Selection field.";
						}
						case DATE_TIME_FORMAT -> {
							return "Unable to set a date time format value on the Selection field.";
						}
					}
				} else if (fieldDef instanceof VeloxPickListFieldDefinition) {
					VeloxPickListFieldDefinition pickListFieldDef = (VeloxPickListFieldDefinition) fieldDef;
					switch (attributeName) {
						case DEFAULT_VALUE -> pickListFieldDef.setDefaultValue(rawValue);
						case UNIQUE -> {
							return "Unable to set a unique value on the Pick List field.";
						}
						case MINIMUM_VALUE -> {
							return "Unable to set a minimum value on the Pick List field.";
						}
						case MAXIMUM_VALUE -> {
							return "Unable to set a maximum value on the Pick List field.";
						}
						case MAXIMUM_LENGTH -> {
							return "Unable to set a maximum length value on the Pick List field.";
						}
						case NUMBER_OF_LINES -> {
							return "Unable to set a number of lines value on the Pick List field.";
						}
						case PRECISION -> {
							return "Unable to set a precision value on the Pick List field.";
						}
						case DATE_TIME_FORMAT -> {
							return "Unable to set a date time format value on the Pick List field.";
						}
					}
				} else {
					// Reached for any definition class that none of the branches covers; the
					// common switch has already run on this definition before the message is
					// returned.
					return "Field of type is not supported for this field.";
				}
				// Hands the data type a new list of every definition in its map; fieldDef is the
				// reference taken from that map, so the edited object is in the list.
				dataType.setVeloxFieldDefinitionList(new ArrayList<>(veloxFieldDefMap.values()), user);
			}
		}
		// Single store call for all data types, reached only when every matched definition was
		// handled without a message.
		dataMgmtServer.getDataTypeManager(user).storeDataTypeDefinitions(user);
		return null;
	}

	/**
	 * Converts user text to a boolean: blank or null gives false, "True" in any case or "1" after
	 * trimming gives true, and anything else gives false; for example " TRUE " is true while "yes"
	 * is false.
	 */
	private boolean getBooleanValue(String value) {
		if (StringUtils.isBlank(value)) {
			return false;
		}
		if ("True".equalsIgnoreCase(value.trim()) || "1".equalsIgnoreCase(value.trim())) {
			return true;
		}
		return false;
	}


	/**
	 * Asks for the match type with a single-select list preselected to field name and returns the
	 * chosen label.
	 */
	private String getAttributeTypeToMatchOn() throws ServerException, RemoteException {

		var attributeToMatchOn = clientCallback.showListDialog(
				"Select Data Field Definition Attribute to Match On",
				ShowListDialogCriteria.builder()
						.itemList(List.of(DATA_FIELD_NAME, DATA_FIELD_TYPE))
						.multiSelect(false)
						.preselectedValues(List.of(DATA_FIELD_NAME))
						.build(),
				user);

		// A dismissed or empty selection is turned into a cancel exception, which run does not
		// catch.
		if (attributeToMatchOn == null || attributeToMatchOn.isEmpty()) {
			throw new UserRequestedCancelServerException();
		}

		// Single-select means at most one element, so the first element is the choice.
		return (String) attributeToMatchOn.stream().findFirst().get();
	}

	/**
	 * Always asks the user to confirm before the tool runs.
	 */
	@Override
	public boolean shouldPromptForConfirmation() {
		return true;
	}
}
