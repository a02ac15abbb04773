/*
 * Builds an Excel workbook of data type permissions for the user groups the user picks from a
 * multi-select list. Groups are fetched and keyed by name. Each chosen group gets its own sheet,
 * with a group-name row merged across the access-type columns and a headings row. For every data
 * type, it records one Boolean per access type id from hasDataTypeAccess, collected per sheet in
 * permissionMap. A final pass writes these as rows sorted by "name(display name)", autosizes the
 * columns, and sends the workbook to the client as "Group Permissions.xlsx".
 */
package com.renlavex.devplugins.tools.maintoolbar;

import com.renlavex.api.access.DataTypeAccess;
import com.renlavex.api.datatype.DataTypeDefinition;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.user.UserGroup;
import com.renlavex.api.util.ShowListDialogCriteria;
import com.renlavex.devplugins.ToolType;
import com.renlavex.devplugins.buttons.DefaultButtonPlugin;
import com.renlavex.sapioutils.shared.managers.ManagerContext;
import com.renlavex.sapioutils.shared.utilities.ListUtils;

import java.io.ByteArrayOutputStream;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.WorkbookUtil;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class GenerateGroupPermissionsFile extends DefaultButtonPlugin {
	
	public GenerateGroupPermissionsFile(ManagerContext managerContext) {
		super(managerContext);
	}

	@Override
	public String getToolName() {
		return "Print Group Permissions to CSV";
	}

	@Override
	public ToolType getToolType() {
		return ToolType.MAIN_TOOLBAR;
	}

	@Override
	public PluginResult run() throws Throwable {
		// Collectors.toMap throws IllegalStateException if two groups share a name. A
		// RemoteException from getGroupName becomes a null key.
		Map<String, UserGroup> nameToUserGroupMap = dataMgmtServer.getUserGroupManager(user).getUserGroupList(user).stream().collect(Collectors.toMap(group -> {
			try {
				return group.getGroupName();
			} catch (RemoteException e) {
				return null;
			}
		}, Function.identity()));
		ShowListDialogCriteria<String> listDialogCriteria = ShowListDialogCriteria.<String>builder()
				.itemList(nameToUserGroupMap.keySet().stream().collect(Collectors.toList()))
				.multiSelect(true)
				.build();
		List<String> userChoices = clientCallback.showListDialog("Choose Group(s)",listDialogCriteria,user);

		if(ListUtils.isBlank(userChoices)) return new PluginResult(false);
		// Sorting the choices creates the sheets in alphabetical order of group name.
		Collections.sort(userChoices);
		Map<String,String> dataTypeToDisplayMap = dataMgmtServer.getDataTypeManager(user).getDataTypeDefinitionList().stream().collect(Collectors.toMap(type -> {
			try {
				return type.getDataTypeName();
			} catch (Exception e) {
				return null;
			}
		}, type -> {
			try {
				return type.getDisplayName(user);
			} catch (Exception e) {
				return null;
			}
		}));
		// The order of these ids fixes the column order in both the headings and each data row.
		int[] accessTypeIdList = DataTypeAccess.getAccessTypeIdList();
		XSSFWorkbook book = new XSSFWorkbook();
		Map<String,XSSFSheet> groupToSheet = new HashMap<>();
		Map<String,XSSFRow> groupToNameRow = new HashMap<>();
		Map<String, XSSFRow> groupToHeadingRow= new HashMap<>();
		for(String group : userChoices){
			// Sheet layout: row 0 holds the group name, row 1 the headings, and data starts at row
			// 2. Sheet names must follow the workbook's rules, so the group name is made safe and
			// unique before createSheet is called.
			String baseSheetName = WorkbookUtil.createSafeSheetName(group);
			String sheetName = baseSheetName;
			// Sheet names must be unique. For example, a second group whose safe name is also
			// "Admins" becomes "Admins (2)". The base is shortened so that base plus suffix fits
			// within the maximum sheet name length: a 31-character base with " (2)" is cut to 27
			// characters.
			for(int n = 2; book.getSheet(sheetName) != null; n++){
				String suffix = " (" + n + ")";
				sheetName = baseSheetName.substring(0, Math.min(baseSheetName.length(), XSSFWorkbook.MAX_SENSITIVE_SHEET_NAME_LEN - suffix.length())) + suffix;
			}
			XSSFSheet sheet = book.createSheet(sheetName);
			XSSFRow groupNameRow = sheet.createRow(0);
			XSSFRow headingsRow = sheet.createRow(1);
			headingsRow.createCell(0).setCellValue("Data Type");
			groupToSheet.put(group,sheet);
			groupToNameRow.put(group,groupNameRow);
			groupToHeadingRow.put(group,headingsRow);
		}
		Map<XSSFSheet,Map<String,List<List<Boolean>>>> permissionMap = new HashMap<>();
		// Both indexes are reset for each group. After the loop, headingsCellIndex equals 1 plus
		// the number of access types, and the autosize pass relies on that value.
		int groupNameCellIndex = 1;
		int headingsCellIndex = 1;
		for(String choice : userChoices){
			groupNameCellIndex = 1 ;
			headingsCellIndex = 1 ;
			groupToNameRow.get(choice).createCell(groupNameCellIndex).setCellValue(choice);
			// Merges row 0 from column 1 across one column per access type; with 4 access types
			// that is columns 1 to 4, sitting over their headings.
			groupToSheet.get(choice).addMergedRegion(new CellRangeAddress(0,0,groupNameCellIndex,groupNameCellIndex + (accessTypeIdList.length-1)));
			for(int accessTypeId : accessTypeIdList){
				groupToHeadingRow.get(choice).createCell(headingsCellIndex).setCellValue(DataTypeAccess.getDisplayName(accessTypeId));
				headingsCellIndex++;
			}
			Map<String,List<List<Boolean>>> dataTypeToPermissions = new HashMap<>();
			UserGroup group = nameToUserGroupMap.get(choice);
			for(DataTypeDefinition dataTypeDefinition : dataMgmtServer.getDataTypeManager(user).getDataTypeDefinitionList()){
				String dataType = dataTypeDefinition.getDataTypeName();
				// The row label is "Name(Display Name)". If two definitions produce the same
				// label, each adds its own permission list under that key.
				String fullDataTypeName = dataTypeDefinition.getDataTypeName() + "("+dataTypeDefinition.getDisplayName(user)+")";
				List<Boolean> accessTypes = new ArrayList<>();
				for(int accessTypeId : accessTypeIdList){
					accessTypes.add(group.hasDataTypeAccess(dataType,accessTypeId));
				}
				if(dataTypeToPermissions.containsKey(fullDataTypeName)){
					dataTypeToPermissions.get(fullDataTypeName).add(accessTypes);
				} else {
					dataTypeToPermissions.put(fullDataTypeName, new ArrayList<>(Arrays.asList(accessTypes)));
				}
			}
			// Keyed by the sheet object, so the writing pass below can look up the permissions
			// from groupToSheet.values().
			permissionMap.put(groupToSheet.get(choice),dataTypeToPermissions);
		}
		for(XSSFSheet sheet : groupToSheet.values()){
			int rowIndex = 2;
			int colIndex = 0;
			// Data rows start at row 2, sorted by label within each sheet.
			for(String dataType:permissionMap.get(sheet).keySet()
					.stream()
					.sorted()
					.collect(Collectors.toList())){
				XSSFRow row = sheet.createRow(rowIndex);
				row.createCell(colIndex++).setCellValue(dataType);
				// With 4 access types: the label goes in column 0, the permissions in columns 1 to
				// 4, and colIndex++ then leaves column 5 blank before any second list under the
				// same label, which starts at column 6.
				for(List<Boolean> permissions:permissionMap.get(sheet).get(dataType)){
					for(Boolean permission : permissions){
						row.createCell(colIndex++).setCellValue(permission);
					}
					colIndex++;
				}
				rowIndex++;
				colIndex = 0;
			}
		}
		for(XSSFSheet sheet : groupToSheet.values()){
			// Autosizes columns 0 through headingsCellIndex inclusive (0 to 5 with 4 access
			// types); the true flag makes merged cells count toward the width.
			for(int i = 0 ; i <= headingsCellIndex ; i++){
				sheet.autoSizeColumn(i,true);
			}
		}

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The workbook is written entirely into memory and sent to the client as a byte array.
		book.write(out);
		clientCallback.writeBytes(out.toByteArray(),"Group Permissions" + ".xlsx");
		return new PluginResult(true);
	}

	@Override
	public boolean shouldPromptForConfirmation() {
		return false;
	}

}
