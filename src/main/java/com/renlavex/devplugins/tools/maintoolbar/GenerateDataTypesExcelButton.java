/*
 * Builds an Excel workbook that summarizes the data types and pick lists returned by the server
 * managers, and sends it to the client as a download. run() first fills a "Data Types" sheet with
 * one block per data type, sorted by name: a header and value row of type attributes, a parents
 * table, a children table, then a table with one row per field. It then fills a "Picklists" sheet
 * with each pick list name followed by its sorted entries. One row cursor, startrow, moves down
 * after every row written, so each section starts below the previous one. The finished workbook is
 * serialized to a byte array and handed to clientCallback under a fixed file name.
 */
package com.renlavex.devplugins.tools.maintoolbar;

import com.renlavex.api.datatype.DataTypeDefinition;
import com.renlavex.api.datatype.DataTypeHierarchy;
import com.renlavex.api.datatype.fielddefinition.VeloxAccessionFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxDateFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxDoubleFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxIntegerFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxLongFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxPickListFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxSelectionFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxStringFieldDefinition;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.servermanager.DataTypeManager;
import com.renlavex.api.servermanager.PickListConfig;
import com.renlavex.devplugins.ToolType;
import com.renlavex.devplugins.buttons.DefaultButtonPlugin;
import com.renlavex.sapioutils.shared.managers.ManagerContext;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Button for exporting data type summary to an excel file.
 */
public class GenerateDataTypesExcelButton extends DefaultButtonPlugin 
{
	/**
	 * Workbook and sheets are held in fields and recreated at the start of each run, so nothing
	 * carries over between runs.
	 */
	private XSSFWorkbook excelWB;
	private XSSFSheet sheet1;
	private XSSFSheet sheet2;
	/**
	 * Zero-based index of the next sheet row to write. It starts at 1 on the data type sheet and
	 * at 0 on the picklist sheet, and it is incremented after each row is created.
	 */
	private Integer startrow;

	public GenerateDataTypesExcelButton(ManagerContext managerContext) 
	{
		super(managerContext);
	}

	@Override
	public String getToolName()
	{
		return "Export Data Type Excel";
	}

	@Override
	public ToolType getToolType()
	{
		return ToolType.MAIN_TOOLBAR;
	}

	@Override
	public boolean shouldPromptForConfirmation()
	{
		return false;
	}

	/**
	 * The data type sheet must be finished before startrow is reset for the picklist sheet. Any
	 * exception from the managers or from POI propagates out of this method, and then no file is
	 * sent.
	 */
	@Override
	public PluginResult run() throws Throwable
	{
		excelWB = new XSSFWorkbook();
		sheet1 = excelWB.createSheet("Data Types");
		DataTypeManager dataTypeManager = dataMgmtServer.getDataTypeManager(user);
		// Starting at 1 leaves row 0 of the data type sheet empty.
		startrow = 1;


		//Create a cell style to highlight data type names
		XSSFCellStyle dataTypeNameStyle = excelWB.createCellStyle();
		XSSFFont dataTypeNameFont = excelWB.createFont();
		dataTypeNameFont.setBold(true);
		dataTypeNameFont.setFontHeight(16);
		dataTypeNameStyle.setFont(dataTypeNameFont);

		//Create a cell style to highlight headers
		XSSFCellStyle headerStyle = excelWB.createCellStyle();
		XSSFFont headerFont = excelWB.createFont();
		headerFont.setBold(Boolean.TRUE);
		headerFont.setColor(IndexedColors.WHITE.getIndex());
		headerStyle.setFont(headerFont);
		headerStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);

		//Get all data types, in a nice sorted list. Sorted on name.
		List<DataTypeDefinition> dataTypes = dataTypeManager.getDataTypeDefinitionList();

		// Sorts the returned list in place using String.compareTo, which is case-sensitive, so
		// upper-case names sort before lower-case ones.
		dataTypes.sort(new Comparator<DataTypeDefinition>()
		{
			@Override
			public int compare(DataTypeDefinition o1, DataTypeDefinition o2)
			{
				return o1.getDataTypeName().compareTo(o2.getDataTypeName());
			}
		});

		//For each data type, list out the Name, Display Name, Parents, Children, and any
		//fields attached to that data type.
		for (DataTypeDefinition dataType : dataTypes)
		{

			// Each data type block begins with an attribute header row, and the matching value row
			// sits directly beneath it.
			XSSFRow attributeHeaderRow = sheet1.createRow(startrow);
			XSSFCell cell;

			Integer attributeHeaderRowIndex = startrow;

			startrow = startrow + 1;

			XSSFRow attributeValueRow = sheet1.createRow(startrow);

			// LinkedHashMap keeps insertion order, so the column order follows the put calls:
			// "Data Type Name" lands in column 0 and "Attachment Data Type" in column 15.
			Map<String, Object> attributeHeadersToValues = new LinkedHashMap<>();

			attributeHeadersToValues.put("Data Type Name", dataType.getDataTypeName());
			attributeHeadersToValues.put("Display Name", dataType.getDisplayName(user));
			attributeHeadersToValues.put("Plural Display Name", dataType.getPluralDisplayName(user));
			// The Boolean casts make the map hold Boolean objects, which the loop below writes as
			// boolean cells rather than text.
			attributeHeadersToValues.put("Show on Add Menu", (Boolean) dataType.isAddable(user));
			attributeHeadersToValues.put("Enable on Main Menu", (Boolean) dataType.isShowOnHomeScreen(user));
			attributeHeadersToValues.put("Prompt for Number to Add", (Boolean) dataType.isGroupAddable(user));
			attributeHeadersToValues.put("High Volume Data Type", (Boolean) dataType.isHighVolume(user));
			attributeHeadersToValues.put("Extension Data Type", (Boolean) dataType.isExtensionType(user));
			attributeHeadersToValues.put("Hide Data Type", (Boolean) dataType.isHidden(user));
			attributeHeadersToValues.put("Hide Data Records", (Boolean) dataType.isHideDataRecords(user));
			attributeHeadersToValues.put("Hide Data Records in Mobile", (Boolean) dataType.isHideInMobile(user));
			attributeHeadersToValues.put("Enforce Single Parent", (Boolean) dataType.isSingleParentType(user));
			attributeHeadersToValues.put("Record Image Assignable", (Boolean) dataType.isRecordImageAssignable(user));
			attributeHeadersToValues.put("Record Image Manually Assignable", (Boolean) dataType.isRecordImageManuallyAddable(user));
			attributeHeadersToValues.put("Record Assignable", (Boolean) dataType.isRecordAssignable(user));
			attributeHeadersToValues.put("Attachment Data Type", (Boolean) dataType.isAttachment(user));

			List<String> attributeHeaders = new ArrayList<String>(attributeHeadersToValues.keySet());

			for (int column = 0; column < attributeHeaders.size(); column++)
			{
				cell = attributeHeaderRow.createCell(column);
				cell.setCellValue(attributeHeaders.get(column));
				// Column width is given in 1/256ths of a character, so "Display Name" (12
				// characters) gives 3072. Every block rewrites the same widths, and column 1 is
				// later widened again by the parents header.
				sheet1.setColumnWidth(column, attributeHeaders.get(column).length() * 256);
				cell.setCellStyle(headerStyle);

				cell = attributeValueRow.createCell(column);

				// Only the value under "Data Type Name" gets the large bold style; the other
				// values use the default style.
				if (attributeHeaders.get(column).equals("Data Type Name"))
				{
					cell.setCellStyle(dataTypeNameStyle);
				}

				Object valueObject = attributeHeadersToValues.get(attributeHeaders.get(column));
				
				// Strings and Booleans go to typed cells. Any other value goes through
				// String.valueOf, so a null value is written as the text "null".
				if (valueObject instanceof String)
				{
					cell.setCellValue((String) valueObject);
				} else if (valueObject instanceof Boolean)
				{
					cell.setCellValue((Boolean) valueObject);
				} else
				{
					cell.setCellValue(String.valueOf(valueObject));
				}
			}

			//SECTION: LIST OUT ALL THE PARENTS
			Integer parentSectionRowIndex = startrow;

			// Moves the cursor past the attribute value row, so the parents header row comes right
			// after it.
			startrow = startrow + 1;

			List<DataTypeHierarchy> parentsList = dataType.getParentDataTypeHierarchyList(user);

			XSSFRow parentHeaderRow = sheet1.createRow(startrow);
			// The row style covers the row's unwritten cells, and the two written cells also get
			// headerStyle explicitly.
			parentHeaderRow.setRowStyle(headerStyle);

			//parent header cell 1
			cell = parentHeaderRow.createCell(0);
			cell.setCellValue("Parents");
			cell.setCellStyle(headerStyle);

			//parent header cell 2
			cell = parentHeaderRow.createCell(1);
			cell.setCellValue("Allow Multi Parent Assignment?");
			// "Allow Multi Parent Assignment?" has 30 characters, so the width is (30 + 4) * 256 =
			// 8704. This replaces the width set for column 1 from "Display Name".
			sheet1.setColumnWidth(1, (cell.getStringCellValue().length() + 4) * 256);
			cell.setCellStyle(headerStyle);

			Integer parentListRowIndex = startrow;

			startrow = startrow + 1;

			//loop through all the parents
			for (DataTypeHierarchy parent : parentsList)
			{
				//set up a new row in the sheet
				XSSFRow parentRow = sheet1.createRow(startrow);
				//Name of parent data type
				cell = parentRow.createCell(0);
				cell.setCellValue(parent.getParentDataTypeName());

				//Whether or not assigning this parent allows multiple parents
				cell = parentRow.createCell(1);
				// Written as a boolean cell next to the parent's name.
				cell.setCellValue(parent.isUnderMany());

				Integer parentRowIndex = startrow;
				startrow = startrow + 1;
			}

			//leave a blank row when there are no parents
			if (parentsList.isEmpty())
			{
				Integer emptyParentRowIndex = startrow;
				startrow = startrow + 1;
			}

			//SECTION: LIST OUT ALL THE CHILDREN
			List<DataTypeHierarchy> childrenList = dataType.getChildDataTypeHierarchyList(user);

			// The children table mirrors the parents table, starting at the current cursor
			// position.
			XSSFRow childHeaderRow = sheet1.createRow(startrow);
			childHeaderRow.setRowStyle(headerStyle);

			//child header cell 1
			cell = childHeaderRow.createCell(0);
			cell.setCellValue("Children");
			cell.setCellStyle(headerStyle);

			//child header cell 2
			cell = childHeaderRow.createCell(1);
			cell.setCellValue("Allow Multi Children Assignment?");
			cell.setCellStyle(headerStyle);

			Integer childListRowIndex = startrow;
			startrow = startrow + 1;
			for (DataTypeHierarchy child : childrenList)
			{
				//set up a new row in the sheet
				XSSFRow childRow = sheet1.createRow(startrow);
				//Name of child data type
				cell = childRow.createCell(0);
				// Uses the child's type name from the same hierarchy object type as the parents
				// list.
				cell.setCellValue(child.getChildDataTypeName());

				//Whether or not this child allows multiple assignment
				cell = childRow.createCell(1);
				cell.setCellValue(child.isUnderMany());

				Integer childRowIndex = startrow;
				startrow = startrow + 1;
			}

			//leave a blank row when there are no children
			if (childrenList.isEmpty())
			{
				Integer emptyChildRowIndex = startrow;
				startrow = startrow + 1;
			}

			//SECTION: LIST OUT ALL THE FIELDS
			SortedMap<String, VeloxFieldDefinition<?>> fieldDefinitionMap = new TreeMap<>();
			fieldDefinitionMap.putAll(dataType.getVeloxFieldDefinitionMap(user));

			XSSFRow fieldHeaderRow = sheet1.createRow(startrow);
			fieldHeaderRow.setRowStyle(headerStyle);

			// There are 33 headers, whose positions 0 to 32 must match the column indexes the
			// field loop writes. Adding or moving a header means changing the matching createCell
			// index below.
			List<String> fieldHeaders = new ArrayList<String>(Arrays.asList("Field Name", "Display Name", "Description", "Field Type", "Required", 
					"Editable", "Visible", "Unique", "Default Value", "Minimum Value", "Maximum Value", "Maximum Length", "Number of Lines", "Accession Prefix",
					"Accession Number of Digits", "Accession Starting Index", "Accession Suffix", "Precision", "Auto Sort", "Auto-Size", "Link-Out", "HTML",
					"Index for Search", "Static Date", "Allow Typing in Field", "Workflow/ELN Only Editing", "Audit Log", "Font Size", "Bold", "Italic",
					"Text Decoration", "Default Column Width", "Tag"));

			for (int i = 0; i < fieldHeaders.size(); i++)
			{
				cell = fieldHeaderRow.createCell(i);
				cell.setCellValue(fieldHeaders.get(i));
				cell.setCellStyle(headerStyle);

				// The 16 attribute columns (0 to 15) already have widths from the attribute
				// headers, so only columns 16 to 32 are sized from the field headers.
				if (i >= 16)
				{
					sheet1.setColumnWidth(i, fieldHeaders.get(i).length() * 256);
				}
			}

			Integer fieldListRowIndex = startrow;

			startrow = startrow + 1;
			//loop through all the fields in the current data type
			for (Map.Entry<String, VeloxFieldDefinition<?>> fieldDef : fieldDefinitionMap.entrySet())
			{
				//declare a new row
				XSSFRow fieldRow = sheet1.createRow(startrow);

				//field name
				cell = fieldRow.createCell(0);
				// Each field row fills columns 0 to 32 in header order, starting with the columns
				// every field definition supports.
				cell.setCellValue(fieldDef.getValue().getDataFieldName());

				//field display name
				cell = fieldRow.createCell(1);
				cell.setCellValue(fieldDef.getValue().getDisplayName());

				//description
				cell = fieldRow.createCell(2);
				cell.setCellValue(fieldDef.getValue().getDescription());

				//field type
				cell = fieldRow.createCell(3);
				cell.setCellValue(fieldDef.getValue().getDataFieldType().getDisplayName());

				//is required
				cell = fieldRow.createCell(4);
				cell.setCellValue(fieldDef.getValue().isRequired());

				//is editable
				cell = fieldRow.createCell(5);
				cell.setCellValue(fieldDef.getValue().isEditable());

				//is visible
				cell = fieldRow.createCell(6);
				cell.setCellValue(fieldDef.getValue().isVisible());

				//is unique
				cell = fieldRow.createCell(7);
				// Boxed so the boolean overload of setCellValue is chosen.
				cell.setCellValue((Boolean) fieldDef.getValue().isUniqueValue());

				//default value
				cell = fieldRow.createCell(8);
				// Boolean and String defaults get typed cells. Numbers and any other type become
				// text through String.valueOf, and a null default shows as "null".
				Object defaultVal = fieldDef.getValue().getDefaultValue();
				
				if (defaultVal instanceof Boolean)
				{
					cell.setCellValue((Boolean) defaultVal);
				} else if (defaultVal instanceof String)
				{
					cell.setCellValue((String) defaultVal);
				} else
				{
					cell.setCellValue(String.valueOf(defaultVal));
				}

				//minimum value
				cell = fieldRow.createCell(9);

				//maximum value
				XSSFCell cell2 = fieldRow.createCell(10);

				// Minimum and maximum exist only for double, integer and long fields. Every other
				// field type gets the text "N/A" in both columns.
				if (fieldDef.getValue() instanceof VeloxDoubleFieldDefinition)
				{
					VeloxDoubleFieldDefinition fieldDefinition = (VeloxDoubleFieldDefinition) fieldDef.getValue();

					cell.setCellValue(fieldDefinition.getMinValue());
					cell2.setCellValue(fieldDefinition.getMaxValue());

				} else if (fieldDef.getValue() instanceof VeloxIntegerFieldDefinition)
				{
					VeloxIntegerFieldDefinition fieldDefinition = (VeloxIntegerFieldDefinition) fieldDef.getValue();

					cell.setCellValue(fieldDefinition.getMinValue());
					cell2.setCellValue(fieldDefinition.getMaxValue());

				} else if (fieldDef.getValue() instanceof VeloxLongFieldDefinition)
				{
					VeloxLongFieldDefinition fieldDefinition = (VeloxLongFieldDefinition) fieldDef.getValue();

					cell.setCellValue(fieldDefinition.getMinValue());
					cell2.setCellValue(fieldDefinition.getMaxValue());

				} else
				{
					cell.setCellValue("N/A");
					cell2.setCellValue("N/A");
				}

				//maximum length
				cell = fieldRow.createCell(11);

				//number of lines
				cell2 = fieldRow.createCell(12);

				// Maximum length and number of lines apply only to string fields.
				if (fieldDef.getValue() instanceof VeloxStringFieldDefinition)
				{
					VeloxStringFieldDefinition fieldDefinition = (VeloxStringFieldDefinition) fieldDef.getValue();

					cell.setCellValue(fieldDefinition.getMaxLength());
					cell2.setCellValue(fieldDefinition.getNumLines());

				} else
				{
					cell.setCellValue("N/A");
					cell2.setCellValue("N/A");
				}

				//accession prefix
				cell = fieldRow.createCell(13);

				//accession number of digits
				cell2 = fieldRow.createCell(14);

				//accession starting index
				XSSFCell cell3 = fieldRow.createCell(15);

				//accession suffix
				XSSFCell cell4 = fieldRow.createCell(16);

				// Accession fields fill four columns (13 to 16): prefix, digit count, starting
				// value and suffix.
				if (fieldDef.getValue() instanceof VeloxAccessionFieldDefinition)
				{
					VeloxAccessionFieldDefinition fieldDefinition = (VeloxAccessionFieldDefinition) fieldDef.getValue();

					cell.setCellValue(fieldDefinition.getPrefix());
					cell2.setCellValue(fieldDefinition.getNumberOfDigits());
					cell3.setCellValue(fieldDefinition.getStartingValue());
					cell4.setCellValue(fieldDefinition.getSuffix());

				} else 
				{
					cell.setCellValue("N/A");
					cell2.setCellValue("N/A");
					cell3.setCellValue("N/A");
					cell4.setCellValue("N/A");
				}

				//number precision
				cell = fieldRow.createCell(17);

				// Precision is read only from double fields.
				if (fieldDef.getValue() instanceof VeloxDoubleFieldDefinition)
				{
					VeloxDoubleFieldDefinition fieldDefinition = (VeloxDoubleFieldDefinition) fieldDef.getValue();

					cell.setCellValue(fieldDefinition.getPrecision());

				} else 
				{
					cell.setCellValue("N/A");
				}

				//selection auto-sort
				cell = fieldRow.createCell(18);

				// Columns 9 to 18 mark properties a field type lacks with "N/A". Columns 19 to 24
				// below write false instead, so in those columns false can mean either "off" or
				// "not applicable".
				if (fieldDef.getValue() instanceof VeloxSelectionFieldDefinition)
				{
					VeloxSelectionFieldDefinition fieldDefinition = (VeloxSelectionFieldDefinition) fieldDef.getValue();

					cell.setCellValue(fieldDefinition.isAutoSort());

				} else 
				{
					cell.setCellValue("N/A");
				}

				//auto-size
				cell = fieldRow.createCell(19);

				// Auto-size is read from selection and string fields; all other types show false.
				if (fieldDef.getValue() instanceof VeloxSelectionFieldDefinition)
				{
					VeloxSelectionFieldDefinition fieldDefinition = (VeloxSelectionFieldDefinition) fieldDef.getValue();

					cell.setCellValue(fieldDefinition.isAutoSize());

				} else if (fieldDef.getValue() instanceof VeloxStringFieldDefinition)
				{
					VeloxStringFieldDefinition fieldDefinition = (VeloxStringFieldDefinition) fieldDef.getValue();

					cell.setCellValue(fieldDefinition.isAutoSize());

				} else 
				{
					cell.setCellValue((Boolean) false);
				}

				//link-out
				cell = fieldRow.createCell(20);

				// Link-out is read from selection, string and pick list fields; the first matching
				// instanceof branch wins.
				if (fieldDef.getValue() instanceof VeloxSelectionFieldDefinition)
				{
					VeloxSelectionFieldDefinition fieldDefinition = (VeloxSelectionFieldDefinition) fieldDef.getValue();

					cell.setCellValue(fieldDefinition.isLinkOut());

				} else if (fieldDef.getValue() instanceof VeloxStringFieldDefinition)
				{
					VeloxStringFieldDefinition fieldDefinition = (VeloxStringFieldDefinition) fieldDef.getValue();

					cell.setCellValue(fieldDefinition.isLinkOut());

				} else if (fieldDef.getValue() instanceof VeloxPickListFieldDefinition)
				{
					VeloxPickListFieldDefinition fieldDefinition = (VeloxPickListFieldDefinition) fieldDef.getValue();

					cell.setCellValue(fieldDefinition.isLinkOut());

				} else 
				{
					cell.setCellValue((Boolean) false);
				}

				//HTML
				cell = fieldRow.createCell(21);

				if (fieldDef.getValue() instanceof VeloxStringFieldDefinition)
				{
					VeloxStringFieldDefinition fieldDefinition = (VeloxStringFieldDefinition) fieldDef.getValue();

					cell.setCellValue((Boolean) fieldDefinition.isHtmlEditor());

				} else 
				{
					cell.setCellValue(false);
				}

				//index for search
				cell = fieldRow.createCell(22);

				// Index-for-search is read from the same three field types as link-out.
				if (fieldDef.getValue() instanceof VeloxSelectionFieldDefinition)
				{
					VeloxSelectionFieldDefinition fieldDefinition = (VeloxSelectionFieldDefinition) fieldDef.getValue();

					cell.setCellValue((Boolean) fieldDefinition.isIndexedForSearch());

				} else if (fieldDef.getValue() instanceof VeloxStringFieldDefinition)
				{
					VeloxStringFieldDefinition fieldDefinition = (VeloxStringFieldDefinition) fieldDef.getValue();

					cell.setCellValue((Boolean) fieldDefinition.isIndexedForSearch());

				} else if (fieldDef.getValue() instanceof VeloxPickListFieldDefinition)
				{
					VeloxPickListFieldDefinition fieldDefinition = (VeloxPickListFieldDefinition) fieldDef.getValue();

					cell.setCellValue((Boolean) fieldDefinition.isIndexedForSearch());

				} else 
				{
					cell.setCellValue(false);
				}

				//Static Date
				cell = fieldRow.createCell(23);

				// Only date fields carry the static-date flag.
				if (fieldDef.getValue() instanceof VeloxDateFieldDefinition)
				{
					VeloxDateFieldDefinition fieldDefinition = (VeloxDateFieldDefinition) fieldDef.getValue();

					cell.setCellValue(fieldDefinition.isStaticDate());

				} else 
				{
					cell.setCellValue(false);
				}

				//Allow Typing in Field
				cell = fieldRow.createCell(24);

				// Direct typing is read from selection and pick list fields only.
				if (fieldDef.getValue() instanceof VeloxSelectionFieldDefinition)
				{
					VeloxSelectionFieldDefinition fieldDefinition = (VeloxSelectionFieldDefinition) fieldDef.getValue();

					cell.setCellValue(fieldDefinition.isDirectEdit());

				} else if (fieldDef.getValue() instanceof VeloxPickListFieldDefinition)
				{
					VeloxPickListFieldDefinition fieldDefinition = (VeloxPickListFieldDefinition) fieldDef.getValue();

					cell.setCellValue(fieldDefinition.isDirectEdit());

				} else 
				{
					cell.setCellValue(false);
				}

				//Workflow/ELN Only Editing
				cell = fieldRow.createCell(25);
				// Columns 25 to 32 use getters available on every field definition, so they need
				// no type checks.
				cell.setCellValue(fieldDef.getValue().isWorkflowOnlyEditing());

				//Audit Log
				cell = fieldRow.createCell(26);
				cell.setCellValue(fieldDef.getValue().isAuditLogged());

				//Font Size
				cell = fieldRow.createCell(27);
				// Font size is written as text through toString, not as a number.
				cell.setCellValue(fieldDef.getValue().getFontSize().toString());

				//Bold
				cell = fieldRow.createCell(28);
				cell.setCellValue(fieldDef.getValue().isBoldFont());

				//Italic
				cell = fieldRow.createCell(29);
				cell.setCellValue(fieldDef.getValue().isItalicFont());

				//Text Decoration
				cell = fieldRow.createCell(30);
				cell.setCellValue(fieldDef.getValue().getTextDecoration().getDisplayName());

				//Default Column Width
				cell = fieldRow.createCell(31);
				// The Integer is unboxed and written as a numeric cell.
				cell.setCellValue((Integer) fieldDef.getValue().getDefaultTableColumnWidth());

				//Tags
				cell = fieldRow.createCell(32);
				// The final column, 32, matches the "Tag" header.
				cell.setCellValue((String) fieldDef.getValue().getTag());

				Integer fieldRowIndex = startrow;
				startrow = startrow + 1;
			}

			//Add 2 blank rows before the next data type
			startrow = startrow + 2;
		}

		// The picklist sheet starts at its top row, with no leading blank row.
		startrow = 0;

		sheet2 = excelWB.createSheet("Picklists");

		// Pick lists are sorted in place by name with the same case-sensitive ordering used for
		// data types.
		List<PickListConfig> pickListConfigs = dataMgmtServer.getPickListManager(user).getPickListConfigList();

		//ascending sort on picklist names
		pickListConfigs.sort(new Comparator<PickListConfig>()
		{
			@Override
			public int compare(PickListConfig o1, PickListConfig o2)
			{
				return o1.getPickListName().compareTo(o2.getPickListName());
			}
		});

		XSSFCell cell;

		for (PickListConfig pickListConfig : pickListConfigs)
		{
			XSSFRow picklistHeader = sheet2.createRow(startrow);
			XSSFCell picklistHeaderCell = picklistHeader.createCell(0);
			picklistHeaderCell.setCellStyle(headerStyle);
			picklistHeaderCell.setCellValue(pickListConfig.getPickListName());

			// The width only grows, so column 0 ends up as wide as the longest pick list name
			// times 256. Entry text does not affect the width.
			if (sheet2.getColumnWidth(0) < (pickListConfig.getPickListName().length() * 256))
			{
				sheet2.setColumnWidth(0, (pickListConfig.getPickListName().length() * 256));
			}

			List<String> entries = pickListConfig.getEntryList();

			// Sorts the entry list returned by the config object in place, in natural String
			// order.
			entries.sort(Comparator.naturalOrder());

			Integer entriesRowIndex = startrow;
			startrow = startrow + 1;

			// Entries follow their name row directly, and the next pick list starts on the row
			// right after the last entry, with no blank row between lists.
			for (String entry : entries)
			{
				XSSFRow picklistRow = sheet2.createRow(startrow);

				cell = picklistRow.createCell(0);
				cell.setCellValue(entry);

				Integer entryRowIndex = startrow;

				startrow = startrow + 1;
			}
		}

		// The workbook is written to memory so the bytes can be passed to the client in one call.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		excelWB.write(baos);
		baos.close();
		// The download always uses this fixed file name, whatever the contents.
		clientCallback.writeBytes(baos.toByteArray(), "DataDesignerSummary.xlsx");

		return new PluginResult(true);
	}
}
