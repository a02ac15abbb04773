/*
 * Lets a user pick a data type from a list, shows its fields whose type codes are keys of
 * FIELD_TYPES and are not system-defined in an editable table, and changes the type of each field
 * whose type label was altered. run drives the two dialogs and calls convertFieldType once per
 * changed field. That method converts every record's value through convertValueFromDefToDefType,
 * builds a replacement definition with createDefUsingExistingDef, stores the data type definition
 * twice and then writes the converted values back and commits them. All value conversions run
 * before anything is stored, so a conversion error for a field leaves that field's definition and
 * data untouched.
 */
package com.renlavex.devplugins.tools.maintoolbar.fieldtypechange;

import com.google.common.primitives.Ints;
import com.google.common.primitives.Shorts;
import com.renlavex.api.datafielddefinition.DataFieldDefinition;
import com.renlavex.api.datafielddefinition.DataFieldDefinitions;
import com.renlavex.api.datarecord.DataRecord;
import com.renlavex.api.datatype.DataTypeDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxBooleanFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxDateFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxDoubleFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxIntegerFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxLongFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxPickListFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxSelectionFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxShortFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxStringFieldDefinition;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.util.ServerException;
import com.renlavex.devplugins.ToolType;
import com.renlavex.devplugins.buttons.DefaultButtonPlugin;
import com.renlavex.sapioutils.shared.managers.ManagerContext;
import com.renlavex.sapioutils.shared.utilities.FormBuilder;
import com.renlavex.sapioutils.shared.utilities.comparator.NumberAwareStringComparator;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Toolbar button plugin that uses the inherited dataMgmtServer, dataRecordManager, clientCallback
 * and user for server access, dialogs and record updates.
 */
public class ConvertFieldType extends DefaultButtonPlugin
{
	/**
	 * Keys of each table row map, also used as the field names in the form built by getPopupDefs,
	 * which ties each table column to the row entry of the same key.
	 */
	public static final String FIELD_NAME = "DataFieldName32544365426";
	public static final String DISPLAY_NAME = "DisplayName345436543ds";
	public static final String FIELD_TYPE = "aif948q348hgfigfh943th543";

	public ConvertFieldType(ManagerContext managerContext)
	{
		super(managerContext);
	}

	@Override
	public String getToolName()
	{
		return "Convert a field type";
	}

	@Override
	public ToolType getToolType()
	{
		return ToolType.MAIN_TOOLBAR;
	}

	/**
	 * Runs the whole interactive flow and returns an empty PluginResult on both cancel and
	 * success. A conversion failure is thrown out of this method, and fields already converted
	 * earlier in the loop stay converted.
	 */
	@Override
	public PluginResult run() throws Throwable
	{
		List<DataTypeDefinition> dataTypeDefList = dataMgmtServer.getDataTypeManager(user).getDataTypeDefinitionList();
		Map<String, DataTypeDefinition> keyToDataTypeDef = new HashMap<>();
		for (DataTypeDefinition dataTypeDef : dataTypeDefList)
		{
			// List entries read "name (display name)". If two types produced the same key, the
			// later one in the list would replace the earlier in this map.
			keyToDataTypeDef.put(dataTypeDef.getDataTypeName() + " (" + dataTypeDef.getDisplayName(user) + ")",
					dataTypeDef);
		}

		List<String> dataTypesToDisplay = new ArrayList<>(keyToDataTypeDef.keySet());
		// The number-aware comparator orders embedded digits by value, so a name ending in 2 sorts
		// before one ending in 10.
		Collections.sort(dataTypesToDisplay, new NumberAwareStringComparator());

		List<String> selection = clientCallback.showListDialog("Select a Data Type", dataTypesToDisplay, false, user);
		// A cancelled dialog or an empty selection ends the tool with no changes.
		if (selection == null || selection.isEmpty())
		{
			return new PluginResult();
		}

		// Only the first selected entry is used.
		DataTypeDefinition dataTypeDef = keyToDataTypeDef.get(selection.get(0));
		List<Map<String, Object>> displayMaps = new ArrayList<>();
		Map<String, Short> fieldNameToType = new HashMap<>();
		// The table shows type labels, not codes, so this map and its reverse below translate
		// between them. The reverse map is lossless because every label in FIELD_TYPES is
		// distinct.
		Map<Short, String> fieldTypeToText = new HashMap<>(FIELD_TYPES);
		Map<String, Short> fieldTextToType = new HashMap<>();
		for (Short fieldType : fieldTypeToText.keySet())
		{
			fieldTextToType.put(fieldTypeToText.get(fieldType), fieldType);
		}
		for (DataFieldDefinition fieldDef : dataMgmtServer.getDataFieldDefManager(user)
				.getDataFieldDefinitions(dataTypeDef.getDataTypeName())
				.getDataFieldDefinitionList())
		{
			// FIELD_TYPES also holds the codes listed in UNSUPPORTED_FIELD_TYPE_CONVERSIONS, so
			// fields of those types are listed as well, and convertFieldType rejects any change to
			// or from them.
			if (!FIELD_TYPES.containsKey(fieldDef.dataFieldType))
			{
				// Field type is not one of the convertible field types, so skip it
				continue;
			}
			if (fieldDef.isSystemDefined())
			{
				// Field type is a system defined field. Do not allow the user to modify
				// system fields, so skip them.
				continue;
			}
			// One row per listed field. fieldNameToType keeps the original code so that, after
			// editing, a row can be compared with what was stored.
			Map<String, Object> displayMap = new HashMap<>();
			displayMap.put(FIELD_NAME, fieldDef.dataFieldName);
			displayMap.put(DISPLAY_NAME, fieldDef.displayName);
			displayMap.put(FIELD_TYPE, fieldTypeToText.get(fieldDef.dataFieldType));
			displayMaps.add(displayMap);
			fieldNameToType.put(fieldDef.dataFieldName, fieldDef.dataFieldType);
		}

		// Rows are sorted by internal field name with the same number-aware order used for the
		// type list.
		Collections.sort(displayMaps, new Comparator<Map<String, Object>>()
		{

			@Override
			public int compare(Map<String, Object> o1, Map<String, Object> o2)
			{
				String field1 = (String) o1.get(FIELD_NAME);
				String field2 = (String) o2.get(FIELD_NAME);
				return new NumberAwareStringComparator().compare(field1, field2);
			}
		});

		// The table dialog returns the rows as edited. Only the type column is editable, so only
		// the type label can differ from what was shown.
		displayMaps = clientCallback.showTableEntryDialog("Select Field Types", null, getPopupDefs(), displayMaps);
		if (displayMaps == null || displayMaps.isEmpty())
		{
			return new PluginResult();
		}
		// Records are queried once here just to report how many existing values may need
		// conversion.
		List<DataRecord> recordList = dataRecordManager.queryDataRecords(dataTypeDef.getDataTypeName(), null, user);
		boolean displayedInfo = false;
		for (Map<String, Object> displayMap : displayMaps)
		{
			String fieldName = (String) displayMap.get(FIELD_NAME);
			// Maps the edited label back to its code. For example, a row changed to "Integer"
			// yields code 4.
			Short fieldType = fieldTextToType.get((String) displayMap.get(FIELD_TYPE));
			// A row whose code equals the stored code is left alone, so only rows the user
			// actually changed reach convertFieldType.
			if (fieldType.equals(fieldNameToType.get(fieldName)))
			{
				// Skip field types that did not change
				continue;
			}
			// The record count message is shown at most once, just before the first changed field
			// is processed.
			if (!displayedInfo)
			{

				if (recordList.isEmpty())
				{
					displayInfo("System does not contain any records of type '" + dataTypeDef.getDataTypeName() + "'");
				}
				else
				{
					displayInfo("System contains " + recordList.size() + " records of type '"
							+ dataTypeDef.getDataTypeName()
							+ "'. Existing values for changed fields may need to undergo conversions.");
				}
				displayedInfo = true;
			}
			displayInfo("Updating field '" + fieldName + "' from field type '"
					+ fieldTypeToText.get(fieldNameToType.get(fieldName)) + "' to '"
					+ fieldTypeToText.get(fieldType) + "'");
			// Each changed field is converted and stored separately and in row order. An exception
			// ends the loop.
			convertFieldType(dataTypeDef, fieldName, fieldType);
		}

		return new PluginResult();
	}

	/**
	 * Builds the three-column form used by the table dialog. The column keys are the FIELD_NAME,
	 * DISPLAY_NAME and FIELD_TYPE constants, and each column is placed by its form order.
	 */
	private DataFieldDefinitions getPopupDefs() throws RemoteException, ServerException
	{

		FormBuilder formBuilder = new FormBuilder(managerContext);
		Map<String, FormBuilder.FieldDefinitionValues> fields = new HashMap<>();
		FormBuilder.FieldDefinitionValues fieldName = formBuilder.new FieldDefinitionValues("Data Field Name       ");
		// The two name columns are read-only, so the only thing a user can change is the type.
		fieldName.setEditable(false);
		fieldName.setFieldType("String");
		fieldName.setFormCol(0);
		fieldName.setFormColSpan(4);
		fieldName.setFormOrder(0);
		fields.put(FIELD_NAME, fieldName);

		FormBuilder.FieldDefinitionValues displayName = formBuilder.new FieldDefinitionValues(
				"Data Field Display Name       ");
		displayName.setEditable(false);
		displayName.setFieldType("String");
		displayName.setFormCol(0);
		displayName.setFormColSpan(4);
		displayName.setFormOrder(1);
		fields.put(DISPLAY_NAME, displayName);

		FormBuilder.FieldDefinitionValues fieldType = formBuilder.new FieldDefinitionValues("Field Type");
		// The type column is a selection field. Its entries are the labels stored under FIELD_TYPE
		// in each row.
		fieldType.setFieldType("Selection");
		fieldType.setDirectEntry(false);
		fieldType.setFormCol(0);
		fieldType.setFormColSpan(4);
		fieldType.setFormOrder(2);
		fields.put(FIELD_TYPE, fieldType);

		formBuilder.addFieldDefinitions(fields, "Field Types");
		return formBuilder.getDataFieldDefinitions();
	}

	// Text, Pick List, Selection List
	private static final Set<Short> STRING_FIELD_TYPES = new HashSet<Short>(
			Arrays.asList((short) 6, (short) 13, (short) 10));
	// Date, Decimal, Integer, Long Integer, Small Integer
	private static final Set<Short> NUMERIC_FIELD_TYPES = new HashSet<Short>(
			Arrays.asList((short) 7, (short) 1, (short) 4, (short) 3,
					(short) 5));
	// True / False
	private static final Set<Short> BOOLEAN_FIELD_TYPES = new HashSet<Short>(
			Arrays.asList((short) 0));
	/**
	 * Text becomes true only if, after trimming and lower-casing, it matches one of these words.
	 * For example, " YES " gives true, while "no" or "1" gives false.
	 */
	private static final Set<String> TRUE_VALUES = new HashSet<String>(Arrays.asList("t", "true", "yes", "ok", "tru",
			"yep", "aye"));
	/**
	 * Upper limit on trimmed text length when converting into a Selection List or Pick List. A
	 * trimmed value of 101 characters is rejected.
	 */
	private static final int MAX_CHAR_COUNT = 100;
	// Action Button, Enum, File, Identifier, Link, Parent Link
	public static final Set<Short> UNSUPPORTED_FIELD_TYPE_CONVERSIONS = new HashSet<Short>(
			Arrays.asList((short) 9, (short) 2, (short) 8, (short) 12,
					(short) 14, (short) 11));
	/**
	 * Maps type codes to labels. It decides which fields are listed, gives the table labels and
	 * the reverse lookup, is used to validate codes in convertFieldType, and supplies the names in
	 * log and commit messages.
	 */
	public static final Map<Short, String> FIELD_TYPES = new HashMap<>();
	static
	{
		FIELD_TYPES.put((short) 0, "True / False");
		FIELD_TYPES.put((short) 1, "Decimal");
		FIELD_TYPES.put((short) 3, "Long Integer");
		FIELD_TYPES.put((short) 4, "Integer");
		FIELD_TYPES.put((short) 5, "Small Integer");
		FIELD_TYPES.put((short) 6, "Text");
		FIELD_TYPES.put((short) 7, "Date");
		FIELD_TYPES.put((short) 10, "Selection List");
		FIELD_TYPES.put((short) 13, "Pick List");
		FIELD_TYPES.put((short) 9, "Action Button");
		FIELD_TYPES.put((short) 2, "Enum");
		FIELD_TYPES.put((short) 8, "File");
		FIELD_TYPES.put((short) 12, "Identifier");
		FIELD_TYPES.put((short) 14, "Link");
		FIELD_TYPES.put((short) 11, "Parent Link");
	}

	/**
	 * Converts a value of a field type to another field type. If the value cannot be
	 * converted (as determined by the maximum character count if the toType is a SELECTION
	 * or PICKLIST, or the numerical minimum and maximum values if the toType is a numeric
	 * type), then an exception will occur indicating the field values that are at risk.
	 * 
	 * @param value
	 *            the value to convert
	 * @param fromType
	 *            the type of the supplied value
	 * @param toType
	 *            the type to convert to
	 * @return the converted value
	 * @throws UnsupportedOperationException
	 *             If the supplied value can possibly be damaged by casting the value into
	 *             the new field type.
	 */
	public static Object convertValueFromDefToDefType(Object value, short fromType, short toType)
	{
		// A null value converts to null for every pair of types.
		if (value == null)
		{
			return null;
		}
		// Moving from string-based fields
		if (STRING_FIELD_TYPES.contains(fromType))
		{
			// Text-to-text conversions return the value unchanged. Only a Selection List or Pick
			// List target gets the length check.
			if (STRING_FIELD_TYPES.contains(toType))
			{
				// By moving to a picklist/selection list field, ensure that the text meets
				// the requirements for the new field
				if (10 == toType || 13 == toType)
				{
					// The length is measured after trimming, while the message shows the first 20
					// characters of the untrimmed value.
					if (((String) value).trim()
							.length() > MAX_CHAR_COUNT)
					{
						throw new UnsupportedOperationException(
								"Possible data loss detected when converting text value from a Text field to a "
										+ (10 == toType ? "selection" : "pick list")
										+ " field. Converted text starts with:\n\""
										+ ((String) value).substring(0, 20)
										+ "...\"");
					}
				}
				return value;
			}
			if (NUMERIC_FIELD_TYPES.contains(toType))
			{
				// Date (7) is in the numeric set, so text going to Date is parsed as a number. For
				// example, "1700000000000" becomes a long.
				return convertStringToNumber(value.toString(), toType);
			}
			if (BOOLEAN_FIELD_TYPES.contains(toType))
			{
				return convertStringToBoolean(value.toString());
			}
		}
		// Numeric sources, Date included, are cast to Number. A Date value must therefore already
		// be a Number here.
		if (NUMERIC_FIELD_TYPES.contains(fromType))
		{
			if (STRING_FIELD_TYPES.contains(toType))
			{
				return convertNumberToString((Number) value);
			}
			if (NUMERIC_FIELD_TYPES.contains(toType))
			{
				return convertNumberToNumber((Number) value, toType);
			}
			if (BOOLEAN_FIELD_TYPES.contains(toType))
			{
				return convertNumberToBoolean((Number) value);
			}
		}
		// Boolean.TRUE.equals means any value that is not Boolean.TRUE, including a non-Boolean
		// object, is treated as false.
		if (BOOLEAN_FIELD_TYPES.contains(fromType))
		{
			if (STRING_FIELD_TYPES.contains(toType))
			{
				return convertBooleanToString(Boolean.TRUE.equals(value));
			}
			if (NUMERIC_FIELD_TYPES.contains(toType))
			{
				return convertBooleanToNumber(Boolean.TRUE.equals(value), toType);
			}
			if (BOOLEAN_FIELD_TYPES.contains(toType))
			{
				return Boolean.TRUE.equals(value);
			}
		}
		// Reached when fromType belongs to none of the three sets, for example a code from
		// UNSUPPORTED_FIELD_TYPE_CONVERSIONS. convertFieldType rejects such codes before calling
		// this method.
		return null;
	}

	/**
	 * Blank text gives null. Other text is parsed as a double and then narrowed, so "3.9" to
	 * Integer gives 3, and "12abc" throws NumberFormatException.
	 */
	private static Object convertStringToNumber(String value, short toType) throws NumberFormatException
	{
		if (StringUtils.isBlank(value))
		{
			return null;
		}

		// Double covers all numerical values that we have in Velox.
		Double doubleValue = Double.parseDouble(value);
		return convertNumberToNumber(doubleValue, toType);
	}

	/**
	 * Blank text becomes false rather than null, unlike the numeric path.
	 */
	private static Object convertStringToBoolean(String value)
	{
		if (StringUtils.isBlank(value))
		{
			return false;
		}
		return TRUE_VALUES.contains(value.trim()
				.toLowerCase());
	}

	/**
	 * Uses the number's own toString. For example, Double 42.0 becomes "42.0" and Long 42 becomes
	 * "42".
	 */
	private static Object convertNumberToString(Number value)
	{
		if (value == null)
		{
			return null;
		}
		return value.toString();
	}

	/**
	 * Uses the truncated int value, so 0.5 and -3 both give false while 1.2 gives true.
	 */
	private static Object convertNumberToBoolean(Number value)
	{
		if (value == null)
		{
			return false;
		}
		return value.intValue() > 0;
	}

	/**
	 * Checks the value against the target type's bounds as a double, then narrows it with Number's
	 * conversion methods. For example, 40000 to Small Integer throws NumberFormatException, and
	 * 12.7 to Integer returns 12. Date shares the long path, and non-numeric target codes return
	 * null.
	 */
	private static Object convertNumberToNumber(Number value, short toType)
	{
		if (value == null)
		{
			return null;
		}
		double convertedDouble = value.doubleValue();
		switch (toType)
		{
		case 5: // Small Integer
			if (convertedDouble > Short.MAX_VALUE)
			{
				throw new NumberFormatException("Numeric value " + value
						+ " is larger than the maximum small integer (short) size of " + Short.MAX_VALUE);
			}
			if (convertedDouble < Short.MIN_VALUE)
			{
				throw new NumberFormatException("Numeric value " + value
						+ " is smaller than the minimum small integer (short) size of " + Short.MIN_VALUE);
			}
			return value.shortValue();
		case 4: // Integer
			if (convertedDouble > Integer.MAX_VALUE)
			{
				throw new NumberFormatException("Numeric value " + value
						+ " is larger than the maximum integer size of " + Integer.MAX_VALUE);
			}
			if (convertedDouble < Integer.MIN_VALUE)
			{
				throw new NumberFormatException("Numeric value " + value
						+ " is smaller than the minimum integer size of " + Integer.MIN_VALUE);
			}
			return value.intValue();
		case 3: // Long Integer
		case 7: // Date
			if (convertedDouble > Long.MAX_VALUE)
			{
				throw new NumberFormatException("Numeric value " + value
						+ " is larger than the maximum big integer (long) size of " + Long.MAX_VALUE);
			}
			if (convertedDouble < Long.MIN_VALUE)
			{
				throw new NumberFormatException("Numeric value " + value
						+ " is smaller than the minimum big integer (long) size of " + Long.MIN_VALUE);
			}

			return value.longValue();
		case 1: // Decimal
			if (convertedDouble > Double.MAX_VALUE)
			{
				throw new NumberFormatException("Numeric value " + value
						+ " is larger than the maximum decimal size of " + Double.MAX_VALUE);
			}
			if (convertedDouble < -1.797693134862315708145274237317043567981e+308)
			{
				throw new NumberFormatException("Numeric value " + value
						+ " is smaller than the minimum decimal size of " + -1.797693134862315708145274237317043567981e+308);
			}
			// The Decimal case returns the double itself, boxed as a Double.
			return convertedDouble;
		default:
			return null;
		}
	}

	private static Object convertBooleanToString(boolean value)
	{
		// Produces lowercase "true" or "false". These strings parse back to the same boolean,
		// since "true" is one of the accepted words.
		return value ? "true" : "false";
	}

	private static Object convertBooleanToNumber(boolean value, short toType)
	{
		// Maps true to 1 and false to 0 before narrowing. For example, true to Decimal gives 1.0,
		// and false to Small Integer gives (short) 0.
		return convertNumberToNumber(value ? 1 : 0, toType);
	}

	/**
	 * Converts an entire field type. All values for the field must be able to be converted
	 * to the proper value (that is, changing a String to a Short will require that all
	 * values can be parsed from a string to a short, and all values can fit in the range
	 * of a Short in Velox) before the change happens.
	 * 
	 * @param dataTypeDef
	 *            the definition of the data type the field exists on
	 * @param fieldName
	 *            the field to convert
	 * @param toType
	 *            the type to convert to
	 * @throws Exception
	 *             if the data type or field is not defined, or the conversion is not
	 *             supported
	 */
	public void convertFieldType(DataTypeDefinition dataTypeDef, String fieldName, short toType)
			throws Exception
	{

		// The map is keyed by field name. The replacement definition is put into this same map
		// later, and the map's values are stored as the new field list.
		Map<String, VeloxFieldDefinition<?>> fieldDefs = dataTypeDef.getVeloxFieldDefinitionMap(user);
		if (fieldDefs == null)
		{
			throw new Exception("Data type '" + dataTypeDef.getDataTypeName() + "' is not defined in the system.");
		}
		VeloxFieldDefinition<?> existingDefinition = fieldDefs.get(fieldName);
		if (existingDefinition == null)
		{
			throw new Exception("Data field '" + fieldName + "' is not defined for data type '"
					+ dataTypeDef.getDataTypeName() + "'.");
		}
		// The source code comes from the stored definition, not from the table, so it reflects the
		// current server state.
		short fromType = (short) existingDefinition.getDataFieldType()
				.getIndex();

		// Codes outside FIELD_TYPES or inside the unsupported set are rejected in both directions.
		// The message shows the code and its label, which is "null" for an unknown code.
		if (!FIELD_TYPES.containsKey(toType)
				|| UNSUPPORTED_FIELD_TYPE_CONVERSIONS.contains(toType))
		{
			throw new Exception("Field conversion to field type [" + toType + " - " + FIELD_TYPES.get(toType)
					+ "] is not supported.");
		}
		if (!FIELD_TYPES.containsKey(fromType)
				|| UNSUPPORTED_FIELD_TYPE_CONVERSIONS.contains(fromType))
		{
			throw new Exception("Field conversion from field type [" + fromType + " - " + FIELD_TYPES.get(fromType)
					+ "] is not supported.");
		}

		// Converting to the same type only logs and returns. run never reaches this for unchanged
		// rows because it filters them first.
		if (fromType == toType)
		{
			logInfo("Field type conversion for data type '" + dataTypeDef.getDataTypeName() + "' and field '"
					+ fieldName + "' does not need to occur. Field is already in the expected format.");
			return;
		}

		// Both bounds stay null unless at least one record converts to a non-null numeric value.
		// Then they become the full range of the target type, for example Integer.MIN_VALUE to
		// Integer.MAX_VALUE. With null bounds, createDefUsingExistingDef keeps the old
		// definition's bounds where it knows the source type.
		Number maxNumber = null;
		Number minNumber = null;
		List<DataRecord> recordList = dataRecordManager.queryDataRecords(dataTypeDef.getDataTypeName(), null, user);
		List<Map<String, Object>> convertedValues = new ArrayList<>(recordList.size());
		if (!recordList.isEmpty())
		{
			logInfo("Converting '" + fieldName + "' values for " + recordList.size() + " '"
					+ dataTypeDef.getDataTypeName() + "' records");
			// Values are fetched for all records at once. They are converted in the order
			// returned, giving one map per value.
			List<Object> values = dataRecordManager.getValueList(recordList, fieldName, user);
			for (Object value : values)
			{
				Map<String, Object> convertedMap = new HashMap<>();
				// A conversion exception leaves this method here, before any definition is stored,
				// so the field's type and data stay unchanged.
				Object convertedValue = ConvertFieldType.convertValueFromDefToDefType(value, fromType, toType);
				if (convertedValue != null)
				{
					// Each case casts the converted value to the wrapper of the target type, so a
					// value of another class throws ClassCastException before anything is stored.
					switch (toType)
					{
					case 5: // Small Integer
						((Short) convertedValue).shortValue();
						maxNumber = Short.MAX_VALUE;
						minNumber = Short.MIN_VALUE;
						break;
					case 4: // Integer
						((Integer) convertedValue).intValue();
						maxNumber = Integer.MAX_VALUE;
						minNumber = Integer.MIN_VALUE;
						break;
					case 3: // Long Integer
					case 7: // Date
						((Long) convertedValue).longValue();
						maxNumber = Long.MAX_VALUE;
						minNumber = Long.MIN_VALUE;
						break;
					case 1: // Decimal
						((Double) convertedValue).doubleValue();
						maxNumber = Double.MAX_VALUE;
						minNumber = -1.797693134862315708145274237317043567981e+308;
						break;
					default:
						break;
					}
				}
				// Null results are kept as entries too, so each record gets a map and its field is
				// set to null when nothing converted.
				convertedMap.put(fieldName, convertedValue);
				convertedValues.add(convertedMap);
			}
		}

		// Can finally make the new field definition
		fieldDefs.put(fieldName, createDefUsingExistingDef(existingDefinition, toType, maxNumber, minNumber));

		// Store a temporary copy of the new definition first, then replace the original
		// field with the new definition
		VeloxFieldDefinition<?> tempDef = createDefUsingExistingDef(existingDefinition, toType, maxNumber, minNumber);
		// The temporary copy is renamed with a "Temp" suffix because createDefUsingExistingDef
		// gives it the original field name. It is added to the type and stored first.
		tempDef.setDataFieldName(existingDefinition.getDataFieldName() + "Temp");
		dataTypeDef.setVeloxFieldDefinition(tempDef, user);
		dataMgmtServer.getDataTypeManager(user)
				.storeDataTypeDefinition(user, dataTypeDef);

		// Both the temporary field and the original are removed before the full list from
		// fieldDefs is set. That list already holds the replacement under the original name, and
		// it is then stored.
		dataTypeDef.removeVeloxFieldDefinition(existingDefinition.getDataFieldName() + "Temp", user);
		dataTypeDef.removeVeloxFieldDefinition(fieldName, user);
		dataTypeDef.setVeloxFieldDefinitionList(new ArrayList<VeloxFieldDefinition<?>>(fieldDefs.values()), user);
		dataMgmtServer.getDataTypeManager(user)
				.storeDataTypeDefinition(user, dataTypeDef);

		if (convertedValues != null)
		{
			// Records are queried again after the definition change so that the converted maps are
			// applied to records under the new definition, then stored and committed with a
			// message naming both type labels.
			List<DataRecord> newRecordList = dataRecordManager.queryDataRecords(dataTypeDef.getDataTypeName(), null,
					user);
			dataRecordManager.setFieldsForRecords(newRecordList, convertedValues, user);
			dataRecordManager.storeAndCommit(
					"Swapped out field types: " + FIELD_TYPES.get(fromType) + " to " + FIELD_TYPES.get(toType),
					clientCallback != null ? clientCallback.getClientCallbackRMI() : null, user);
		}

		logInfo("Swapped out field types: " + FIELD_TYPES.get(fromType) + " to " + FIELD_TYPES.get(toType));

	}

	/**
	 * Builds a fresh definition for the target code, copies settings tied to the type (bounds,
	 * link-out, pick list) from the source types it knows, then copies the common properties. It
	 * returns null for a code it does not handle, such as 9 or 14.
	 */
	private VeloxFieldDefinition<?> createDefUsingExistingDef(VeloxFieldDefinition<?> existingDef, short fieldType,
			Number maxNumber, Number minNumber) throws ServerException
	{

		VeloxFieldDefinition<?> newDef = null;
		switch (fieldType)
		{
		case 0: // True / False
			// Boolean and Date targets get builder defaults for everything except the common
			// properties copied below.
			newDef = VeloxFieldDefinition.booleanFieldBuilder()
					.build();
			break;
		case 7: // Date
			newDef = VeloxFieldDefinition.dateFieldBuilder()
					.build();
			break;
		case 3: // Long Integer
			newDef = VeloxFieldDefinition.longFieldBuilder()
					.build();
			// Bound setting is wrapped so that any Throwable, such as a ClassCastException, is
			// logged and the definition keeps its builder defaults instead of failing. The same
			// pattern is used for the other numeric targets.
			try
			{
				// Given bounds win over the old definition's bounds. For example, an Integer field
				// limited to 0..100 with no non-null values becomes a Long field limited to
				// 0..100.
				Long maxValue = maxNumber == null ? null : maxNumber.longValue();
				Long minValue = minNumber == null ? null : minNumber.longValue();
				switch (existingDef.getDataFieldType()
						.getIndex())
				{
				case 1: // Decimal
					VeloxDoubleFieldDefinition existingDoubleDef = (VeloxDoubleFieldDefinition) existingDef;
					((VeloxLongFieldDefinition) newDef).setMaxValue(
							maxValue == null ? existingDoubleDef.getMaxValue()
									.longValue() : maxValue.longValue());
					((VeloxLongFieldDefinition) newDef).setMinValue(
							minValue == null ? existingDoubleDef.getMinValue()
									.longValue() : minValue.longValue());
					break;
				case 4: // Integer
					VeloxIntegerFieldDefinition existingIntDef = (VeloxIntegerFieldDefinition) existingDef;
					((VeloxLongFieldDefinition) newDef).setMaxValue(
							maxValue == null ? existingIntDef.getMaxValue()
									.longValue() : maxValue.longValue());
					((VeloxLongFieldDefinition) newDef).setMinValue(
							minValue == null ? existingIntDef.getMinValue()
									.longValue() : minValue.longValue());
					break;
				case 5: // Small Integer
					VeloxShortFieldDefinition existingShortDef = (VeloxShortFieldDefinition) existingDef;
					((VeloxLongFieldDefinition) newDef).setMaxValue(
							maxValue == null ? existingShortDef.getMaxValue()
									.longValue() : maxValue.longValue());
					((VeloxLongFieldDefinition) newDef).setMinValue(
							minValue == null ? existingShortDef.getMinValue()
									.longValue() : minValue.longValue());
					break;
				// For text or boolean sources there are no old bounds, so bounds are set only when
				// given.
				default:
					if (maxValue != null)
					{
						((VeloxLongFieldDefinition) newDef).setMaxValue(maxValue);
					}
					if (minValue != null)
					{
						((VeloxLongFieldDefinition) newDef).setMinValue(minValue);
					}
					break;
				}
			}
			catch (Throwable e)
			{
				logError(e);
			}
			break;
		case 1: // Decimal
			newDef = VeloxFieldDefinition.doubleFieldBuilder()
					.build();
			try
			{
				Double maxValue = maxNumber == null ? null : maxNumber.doubleValue();
				Double minValue = minNumber == null ? null : minNumber.doubleValue();
				switch (existingDef.getDataFieldType()
						.getIndex())
				{
				// Long bounds are read as longs and widened to double. For example, a maximum of
				// 500 becomes 500.0.
				case 3: // Long Integer
					VeloxLongFieldDefinition existingLongDef = (VeloxLongFieldDefinition) existingDef;
					((VeloxDoubleFieldDefinition) newDef).setMaxValue(
							maxValue == null ? existingLongDef.getMaxValue()
									.longValue() : maxValue.doubleValue());
					((VeloxDoubleFieldDefinition) newDef).setMinValue(
							minValue == null ? existingLongDef.getMinValue()
									.longValue() : minValue.doubleValue());
					break;
				case 4: // Integer
					VeloxIntegerFieldDefinition existingIntDef = (VeloxIntegerFieldDefinition) existingDef;
					((VeloxDoubleFieldDefinition) newDef).setMaxValue(
							maxValue == null ? existingIntDef.getMaxValue()
									.intValue() : maxValue.doubleValue());
					((VeloxDoubleFieldDefinition) newDef).setMinValue(
							minValue == null ? existingIntDef.getMinValue()
									.intValue() : minValue.doubleValue());
					break;
				case 5: // Small Integer
					VeloxShortFieldDefinition existingShortDef = (VeloxShortFieldDefinition) existingDef;
					((VeloxDoubleFieldDefinition) newDef).setMaxValue(
							maxValue == null ? existingShortDef.getMaxValue()
									.shortValue() : maxValue.doubleValue());
					((VeloxDoubleFieldDefinition) newDef).setMinValue(
							minValue == null ? existingShortDef.getMinValue()
									.shortValue() : minValue.doubleValue());
					break;
				default:
					if (maxValue != null)
					{
						((VeloxDoubleFieldDefinition) newDef).setMaxValue(maxValue);
					}
					if (minValue != null)
					{
						((VeloxDoubleFieldDefinition) newDef).setMinValue(minValue);
					}
					break;
				}
			}
			catch (Throwable e)
			{
				logError(e);
			}
			break;
		case 4: // Integer
			newDef = VeloxFieldDefinition.integerFieldBuilder()
					.build();
			try
			{
				Integer maxValue = maxNumber == null ? null : maxNumber.intValue();
				Integer minValue = minNumber == null ? null : minNumber.intValue();
				switch (existingDef.getDataFieldType()
						.getIndex())
				{
				case 1: // Decimal
					VeloxDoubleFieldDefinition existingDoubleDef = (VeloxDoubleFieldDefinition) existingDef;
					((VeloxIntegerFieldDefinition) newDef).setMaxValue(
							maxValue == null ? existingDoubleDef.getMaxValue()
									.intValue() : maxValue.intValue());
					((VeloxIntegerFieldDefinition) newDef).setMinValue(
							minValue == null ? existingDoubleDef.getMinValue()
									.intValue() : minValue.intValue());
					break;
				case 3: // Long Integer
					VeloxLongFieldDefinition existingLongDef = (VeloxLongFieldDefinition) existingDef;
					((VeloxIntegerFieldDefinition) newDef).setMaxValue(
							maxValue == null ? Ints.saturatedCast(existingLongDef.getMaxValue().longValue()) : maxValue.intValue());
					((VeloxIntegerFieldDefinition) newDef).setMinValue(
							minValue == null ? Ints.saturatedCast(existingLongDef.getMinValue().longValue()) : minValue.intValue());
					break;
				case 5: // Small Integer
					VeloxShortFieldDefinition existingShortDef = (VeloxShortFieldDefinition) existingDef;
					((VeloxIntegerFieldDefinition) newDef).setMaxValue(
							maxValue == null ? existingShortDef.getMaxValue()
									.intValue() : maxValue.intValue());
					((VeloxIntegerFieldDefinition) newDef).setMinValue(
							minValue == null ? existingShortDef.getMinValue()
									.intValue() : minValue.intValue());
					break;
				default:
					if (maxValue != null)
					{
						((VeloxIntegerFieldDefinition) newDef).setMaxValue(maxValue);
					}
					if (minValue != null)
					{
						((VeloxIntegerFieldDefinition) newDef).setMinValue(minValue);
					}
					break;
				}
			}
			catch (Throwable e)
			{
				logError(e);
			}
			break;
		case 5: // Small Integer
			newDef = VeloxFieldDefinition.shortFieldBuilder()
					.build();
			try
			{
				Short maxValue = maxNumber == null ? null : maxNumber.shortValue();
				Short minValue = minNumber == null ? null : minNumber.shortValue();
				switch (existingDef.getDataFieldType()
						.getIndex())
				{
				case 1: // Decimal
					VeloxDoubleFieldDefinition existingDoubleDef = (VeloxDoubleFieldDefinition) existingDef;
					((VeloxShortFieldDefinition) newDef).setMaxValue(
							maxValue == null ? Shorts.saturatedCast(existingDoubleDef.getMaxValue().longValue()) : maxValue.shortValue());
					((VeloxShortFieldDefinition) newDef).setMinValue(
							minValue == null ? Shorts.saturatedCast(existingDoubleDef.getMinValue().longValue()) : minValue.shortValue());
					break;
				case 3: // Long Integer
					VeloxLongFieldDefinition existingLongDef = (VeloxLongFieldDefinition) existingDef;
					((VeloxShortFieldDefinition) newDef).setMaxValue(
							maxValue == null ? Shorts.saturatedCast(existingLongDef.getMaxValue().longValue()) : maxValue.shortValue());
					((VeloxShortFieldDefinition) newDef).setMinValue(
							minValue == null ? Shorts.saturatedCast(existingLongDef.getMinValue().longValue()) : minValue.shortValue());
					break;
				case 4: // Integer
					VeloxIntegerFieldDefinition existingIntDef = (VeloxIntegerFieldDefinition) existingDef;
					((VeloxShortFieldDefinition) newDef).setMaxValue(
							maxValue == null ? Shorts.saturatedCast(existingIntDef.getMaxValue().longValue()) : maxValue.shortValue());
					((VeloxShortFieldDefinition) newDef).setMinValue(
							minValue == null ? Shorts.saturatedCast(existingIntDef.getMinValue().longValue()) : minValue.shortValue());
					break;
				default:
					if (maxValue != null)
					{
						((VeloxShortFieldDefinition) newDef).setMaxValue(maxValue);
					}
					if (minValue != null)
					{
						((VeloxShortFieldDefinition) newDef).setMinValue(minValue);
					}
					break;
				}
			}
			catch (Throwable e)
			{
				logError(e);
			}
			break;
		case 6: // Text
			newDef = VeloxFieldDefinition.stringFieldBuilder()
					.build();
			// Only Pick List and Selection List sources carry link-out settings into a Text field.
			// Other sources, such as numbers, keep the builder defaults.
			switch (existingDef.getDataFieldType()
					.getIndex())
			{
			case 13: // Pick List
				VeloxPickListFieldDefinition existingPickDef = (VeloxPickListFieldDefinition) existingDef;
				((VeloxStringFieldDefinition) newDef).setLinkOut(existingPickDef.isLinkOut());
				((VeloxStringFieldDefinition) newDef).setLinkOutUrl(existingPickDef.getLinkOutUrl());
				break;
			case 10: // Selection List
				VeloxSelectionFieldDefinition existingSelDef = (VeloxSelectionFieldDefinition) existingDef;
				((VeloxStringFieldDefinition) newDef).setLinkOut(existingSelDef.isLinkOut());
				((VeloxStringFieldDefinition) newDef).setLinkOutUrl(existingSelDef.getLinkOutUrl());
				break;
			}
			break;
		case 10: // Selection List
			newDef = VeloxFieldDefinition.selectionFieldBuilder()
					.build();
			switch (existingDef.getDataFieldType()
					.getIndex())
			{
			case 13: // Pick List
				// A Pick List source keeps its list name and direct-edit flag in the Selection
				// List, so existing choices keep pointing at the same list.
				VeloxPickListFieldDefinition existingPicklistDef = (VeloxPickListFieldDefinition) existingDef;
				((VeloxSelectionFieldDefinition) newDef).setLinkOut(existingPicklistDef.isLinkOut());
				((VeloxSelectionFieldDefinition) newDef).setLinkOutUrl(existingPicklistDef.getLinkOutUrl());
				((VeloxSelectionFieldDefinition) newDef).setPickList(existingPicklistDef.getPickListName());
				((VeloxSelectionFieldDefinition) newDef).setDirectEdit(existingPicklistDef.isDirectEdit());
				break;
			case 6: // Text
				VeloxStringFieldDefinition existingStringDef = (VeloxStringFieldDefinition) existingDef;
				((VeloxSelectionFieldDefinition) newDef).setLinkOut(existingStringDef.isLinkOut());
				((VeloxSelectionFieldDefinition) newDef).setLinkOutUrl(existingStringDef.getLinkOutUrl());
				break;
			}
			break;
		case 13: // Pick List
			newDef = VeloxFieldDefinition.pickListFieldBuilder()
					.build();
			switch (existingDef.getDataFieldType()
					.getIndex())
			{
			case 10: // Selection List
				// Same mapping in the other direction: the selection's list name becomes the pick
				// list name.
				VeloxSelectionFieldDefinition existingSelectionDef = (VeloxSelectionFieldDefinition) existingDef;
				((VeloxPickListFieldDefinition) newDef).setLinkOut(existingSelectionDef.isLinkOut());
				((VeloxPickListFieldDefinition) newDef).setLinkOutUrl(existingSelectionDef.getLinkOutUrl());
				((VeloxPickListFieldDefinition) newDef).setPickListName(existingSelectionDef.getPickList());
				((VeloxPickListFieldDefinition) newDef).setDirectEdit(existingSelectionDef.isDirectEdit());
				break;
			case 6: // Text
				VeloxStringFieldDefinition existingStringDef = (VeloxStringFieldDefinition) existingDef;
				((VeloxPickListFieldDefinition) newDef).setLinkOut(existingStringDef.isLinkOut());
				((VeloxPickListFieldDefinition) newDef).setLinkOutUrl(existingStringDef.getLinkOutUrl());
				break;
			}
			break;
		default:
			return null;
		}
		// The default value is carried over only for required fields. It is parsed into the new
		// type by setDefaultValue.
		if (existingDef.isRequired())
		{
			setDefaultValue(newDef, existingDef.getDefaultValue());
		}
		// Uniqueness is applied only to the target types setUniqueness handles.
		setUniqueness(newDef, existingDef.isUniqueValue());
		newDef.setApproveEdit(existingDef.isApproveEdit());
		newDef.setColumnName(existingDef.getColumnName());
		// The original name is reused, which is why convertFieldType renames the temporary copy
		// after this returns.
		newDef.setDataFieldName(existingDef.getDataFieldName());
		newDef.setDataTypeName(existingDef.getDataTypeName());
		newDef.setDescription(existingDef.getDescription());
		newDef.setDisplayName(existingDef.getDisplayName());
		newDef.setEditable(existingDef.isEditable());
		newDef.setIdentifier(existingDef.isIdentifier());
		newDef.setRequired(existingDef.isRequired());
		newDef.setSortDirection(existingDef.getSortDirection());
		newDef.setSortOrder(existingDef.getSortOrder());
		newDef.setTag(existingDef.getTag());
		newDef.setVisible(existingDef.isVisible());
		return newDef;
	}

	/**
	 * Sets the unique flag for Long Integer, Integer, Small Integer, Text and Selection List
	 * targets. Other types keep their builder default.
	 */
	private void setUniqueness(VeloxFieldDefinition<?> fieldDef, boolean uniqueValue)
	{
		switch (fieldDef.getDataFieldType()
				.getIndex())
		{
		case 3: // Long Integer
			((VeloxLongFieldDefinition) fieldDef).setUniqueValue(uniqueValue);
			break;
		case 4: // Integer
			((VeloxIntegerFieldDefinition) fieldDef).setUniqueValue(uniqueValue);
			break;
		case 5: // Small Integer
			((VeloxShortFieldDefinition) fieldDef).setUniqueValue(uniqueValue);
			break;
		case 6: // Text
			((VeloxStringFieldDefinition) fieldDef).setUniqueValue(uniqueValue);
			break;
		case 10: // Selection List
			((VeloxSelectionFieldDefinition) fieldDef).setUniqueValue(uniqueValue);
			break;
		}
	}

	/**
	 * Parses the old default from its string form into the target type. Null or blank defaults are
	 * skipped. Parse errors are not caught here, so they propagate out of
	 * createDefUsingExistingDef and convertFieldType.
	 */
	private void setDefaultValue(VeloxFieldDefinition<?> fieldDef, Object value)
	{

		if (value == null || StringUtils.isBlank(value.toString()))
		{
			return;
		}
		switch (fieldDef.getDataFieldType()
				.getIndex())
		{
		case 0: // True / False
			((VeloxBooleanFieldDefinition) fieldDef).setDefaultValue(Boolean.parseBoolean(value.toString()));
			break;
		case 1: // Decimal
			((VeloxDoubleFieldDefinition) fieldDef).setDefaultValue(Double.parseDouble(value.toString()));
			break;
		case 3: // Long Integer
			((VeloxLongFieldDefinition) fieldDef).setDefaultValue(Long.parseLong(value.toString()));
			break;
		case 4: // Integer
			((VeloxIntegerFieldDefinition) fieldDef).setDefaultValue(
					(Integer) convertNumberToNumber(Double.parseDouble(value.toString()), (short) 4));
			break;
		case 5: // Small Integer
			((VeloxShortFieldDefinition) fieldDef).setDefaultValue(
					(Short) convertNumberToNumber(Double.parseDouble(value.toString()), (short) 5));
			break;
		case 6: // Text
			((VeloxStringFieldDefinition) fieldDef).setDefaultValue(value.toString());
			break;
		case 10: // Selection List
			((VeloxSelectionFieldDefinition) fieldDef).setDefaultValue(value.toString());
			break;
		case 13: // Pick List
			((VeloxPickListFieldDefinition) fieldDef).setDefaultValue(value.toString());
			break;
		case 7: // Date
			((VeloxDateFieldDefinition) fieldDef).setDefaultValue(value.toString());
			break;
		}
	}

	@Override
	public boolean shouldPromptForConfirmation()
	{
		return true;
	}

}
