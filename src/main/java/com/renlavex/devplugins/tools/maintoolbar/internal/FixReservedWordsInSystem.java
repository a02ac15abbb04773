/*
 * Finds data fields across every data type whose upper-cased name is in a reserved-word set, lets
 * the user pick replacement names in a table dialog, and then renames the chosen fields one data
 * type at a time. run first calls getDataTypeToFieldOptionsFromUser; a null result means nothing
 * matched, and an empty map means nothing is to be done. For each data type, copies of the fields
 * with their new names go into a temporary data type together with a SourceRecId field. Existing
 * values are paged into temporary records, the old fields are dropped and the new ones added,
 * values are copied back by record id, and the temporary type is deleted. The logging overrides
 * also echo every message to the client.
 */
package com.renlavex.devplugins.tools.maintoolbar.internal;

import com.renlavex.api.datafielddefinition.DataFieldDefinition;
import com.renlavex.api.datafielddefinition.DataFieldDefinitions;
import com.renlavex.api.datarecord.DataRecord;
import com.renlavex.api.datatype.DataTypeDefinition;
import com.renlavex.api.datatype.datatypelayout.DataFormComponent;
import com.renlavex.api.datatype.datatypelayout.DataTypeLayout;
import com.renlavex.api.datatype.datatypelayout.DataTypeTabDefinition;
import com.renlavex.api.datatype.fielddefinition.FieldDefinitionPosition;
import com.renlavex.api.datatype.fielddefinition.VeloxFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxLongFieldDefinition;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.report.CustomReport;
import com.renlavex.api.report.CustomReportManager;
import com.renlavex.api.util.ServerException;
import com.renlavex.devplugins.ToolType;
import com.renlavex.devplugins.buttons.DefaultButtonPlugin;
import com.renlavex.sapioutils.shared.managers.CustomReportManagerExtender;
import com.renlavex.sapioutils.shared.managers.ManagerContext;
import com.renlavex.sapioutils.shared.utilities.FormBuilder;
import com.renlavex.sapioutils.shared.utilities.StringUtil;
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

import org.apache.commons.lang3.SerializationUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Toolbar tool for internal users; dataMgmtServer, dataRecordManager, clientCallback, user and
 * managerContext are not declared here and come from the inherited plugin base.
 */
public class FixReservedWordsInSystem extends DefaultButtonPlugin {

	/**
	 * Prefix for the temporary data type name; run appends a number from 1 to 1000, for example
	 * "TemporaryDataType417".
	 */
	private static final String TEMP_DATATYPE = "TemporaryDataType";

	//Containing all short values of field types that do not have further data associated with them, besides their name and type
	private static final Set<Short> FIELDS_WITHOUT_DATA = new HashSet<>(Arrays.asList((short) 9));

	/**
	 * Hands the shared manager context to the base plugin, which exposes the server managers and
	 * client callback used below.
	 */
	public FixReservedWordsInSystem(ManagerContext context) {
		super(context);
	}

	@Override
	public String getToolName() {
		return "Fix Reserved Words as Fields";
	}

	@Override
	public ToolType getToolType() {
		return ToolType.MAIN_TOOLBAR_FOR_INTERNAL_USERS;
	}

	@Override
	public boolean shouldPromptForConfirmation() {
		// Returning true makes the base plugin ask the user to confirm before run starts.
		return true;
	}

	/**
	 * Works through each chosen data type in turn and commits the records page by page, so a
	 * failure part way leaves earlier data types already converted.
	 */
	@Override
	public PluginResult run() throws Throwable {

		// Maps data type name to a map of old field name to new field name; only data types whose
		// every detected field was validly selected are present.
		Map<String, Map<String, String>> userChoices = getDataTypeToFieldOptionsFromUser();

		// Null means no reserved-word field exists at all, while an empty map means the user
		// cancelled or nothing was valid, so only the first case is reported.
		if(userChoices == null) {
			logInfo("System does not contain any data fields matching reserved words.");
			return new PluginResult();
		} else if(userChoices.isEmpty()) {
			return new PluginResult();
		}

		// Counts processed data types to drive the percent-complete display at the end of each
		// iteration.
		int dataTypeCount = 0;

		for(String dataType : userChoices.keySet()) {

			clientCallback.updateMessage("Updating: "+dataType);

			// Math.random()*1000 lies in [0,1000), so adding 1 and truncating gives 1 to 1000.
			String tempDataType = TEMP_DATATYPE + ((int) ((Math.random() * 1000) + 1));
			List<String> reservedWordFields = new ArrayList<>();
			List<VeloxFieldDefinition<?>> reservedWordFieldDefs = new ArrayList<>();

			//Create map of the data fields that require to be updated paired with their data field defs
			DataTypeDefinition dataTypeDef = dataMgmtServer.getDataTypeManager(user).getDataTypeDefinition(dataType);
			// Removing entries from this map is what later drops the old fields, because its
			// values are written back as the data type's full field list.
			Map<String, VeloxFieldDefinition<?>> dataFieldDefs = dataTypeDef.getVeloxFieldDefinitionMap(user);
			// Picks the definitions whose exact names are keys in the user's choices for this data
			// type, keeping names and definitions in matching order.
			for(String field : dataFieldDefs.keySet()) {
				if (userChoices.get(dataType).containsKey(field)) {
					reservedWordFields.add(field);
					reservedWordFieldDefs.add(dataFieldDefs.get(field));
				}
			}

			// No matching field remains under the old name, so no temporary type is created for
			// this data type.
			if(reservedWordFields.isEmpty()) {
				//All these fields have apparently been updated prior
				continue;
			}

			//Create temporary data type to contain pre-conversion data.
			//Create always to save an additional step to check if records at a later step are to be created
			DataTypeDefinition tempDataTypeDef = dataMgmtServer.getDataTypeManager(user).createDataTypeDefinition(user, tempDataType);
			// The SourceRecId position is placed into the same form that already holds RecordId on
			// the first tab of the temporary type's default layout.
			DataTypeLayout tempLayout = tempDataTypeDef.getDefaultDataTypeLayout(user);
			DataTypeTabDefinition tempTab = (DataTypeTabDefinition) tempLayout.getDataTypeTabDefinitionList().get(0);
			DataFormComponent tempForm = (DataFormComponent) tempLayout.getDataTypeLayoutComponent(tempLayout.getFieldDefinitionPosition("RecordId").getFormName());
			Map<String, VeloxFieldDefinition<?>> tempDefinitions = tempDataTypeDef.getVeloxFieldDefinitionMap(user);
			List<VeloxFieldDefinition<?>> newFieldDefs = new ArrayList<>();
			// Set when any renamed field has a type index outside FIELDS_WITHOUT_DATA; only then
			// are existing values preserved.
			boolean hasFieldWithData = false;
			// Total of preserved records, shown as the denominator of the copy progress.
			int totalRecCount = 0;

			//Add record Id field in order to be able to trace to which records these values belong to
			VeloxLongFieldDefinition sourceRecId = ((VeloxLongFieldDefinition.VeloxLongFieldDefinitionBuilder) VeloxFieldDefinition.longFieldBuilder().dataFieldName("SourceRecId")).maxValue(Long.MAX_VALUE).build();
			// Long field holding the original RecordId of each record, which is how preserved
			// values find their way back.
			FieldDefinitionPosition sourceRecIdPos = sourceRecId.fieldPositionBuilder().build();
			tempForm.setFieldDefinitionPosition(sourceRecIdPos);
			tempDefinitions.put("SourceRecId", sourceRecId);

			//Add all fields which require to be updated to the temporary data type
			//but with their updated names. Remove from the main data type
			for(VeloxFieldDefinition<?> field : reservedWordFieldDefs) {

				//Copy field and update the name in order to combine it with the temporary data type
				VeloxFieldDefinition<?> copiedDefinition = SerializationUtils.clone(field);
				// A clone is renamed so the original definition keeps its old name, which the
				// preservation loop below needs in order to read the old values.
				newFieldDefs.add(copiedDefinition);
				// For example, a field "ORDER" accepted with its default suggestion becomes
				// "ORDER_RW" in the temporary type.
				copiedDefinition.setDataFieldName(userChoices.get(dataType).get(field.getDataFieldName()));
				copiedDefinition.setDataTypeName(tempDataType);
				tempDefinitions.put(userChoices.get(dataType).get(field.getDataFieldName()), copiedDefinition);

				// The field is removed from both the working map and the definition, but the main
				// type is not stored until its data has been preserved.
				dataFieldDefs.remove(field.getDataFieldName());
				dataTypeDef.removeVeloxFieldDefinition(field.getDataFieldName(), user);
				logInfo("Renaming field '"+field.getDataFieldName()+"' to '"+copiedDefinition.getDataFieldName()+"'");

				//Check if field has data, which would require pre-conversion data to be preserved
				if(!hasFieldWithData) {
					// Once true the flag stays true, so a single field carrying data is enough to
					// preserve values for the whole data type.
					hasFieldWithData = !FIELDS_WITHOUT_DATA.contains((short) field.getDataFieldType().getIndex());
				}

			}

			//Add all newly formatted fields and fields to preserve data reference to temporary data type
			tempDataTypeDef.setVeloxFieldDefinitionList(new ArrayList<>(tempDefinitions.values()), user);

			//Set new field set to the form
			tempTab.setDataTypeLayoutComponent(tempForm);
			// The edited form is written back through tab, layout and definition before the
			// temporary type is stored.
			tempLayout.setDataTypeTabDefinition(tempTab);
			tempDataTypeDef.setDataTypeLayout(tempLayout, user);

			//Store the temporary data type
			dataMgmtServer.getDataTypeManager(user).storeDataTypeDefinition(user, tempDataTypeDef);

			// Decides whether the copy-back phase runs; it stays false when the data type has no
			// records or no field carries data.
			boolean createdRecords = false;
			CustomReportManager reportMngr = dataMgmtServer.getCustomReportManager(user);
			// Pages continue while a page comes back full; for 2500 records the pages hold 1000,
			// 1000 and 500, and the short last page ends the loop.
			int pageSize = 1000;

			if(hasFieldWithData) {

				//Move pre-conversion data to a temporary data type, so that it doesn't get lost
				logInfo("One or more of the fields requiring to be updated may contain data");
				logInfo("Checking if data needs to be preserved prior to conversion");
				// Reads every field of the original type, which still holds the old names because
				// its changes have not yet been stored.
				CustomReport report = reportMngr.addAllDataFields(dataType, new CustomReport());
				report.setPageSize(pageSize);
				int pageNumber = 0;
				int retrievedCount = 0;
				int totalRetrievedCount = 0;

				do {

					// Post-increment starts at page 0 and advances for the next pass.
					report.setPageNumber(pageNumber++);
					List<Map<String, Object>> recordValues = CustomReportManagerExtender.getListOfFieldsFromReportResult(reportMngr.runCustomReport(report, user));
					List<Map<String, Object>> tempValues = new ArrayList<>(recordValues.size());
					// retrievedCount ends the loop, while totalRetrievedCount feeds the messages
					// and the total record count.
					totalRetrievedCount += (retrievedCount = recordValues.size());

					// With exactly 2000 records the third page is empty and is skipped here, so no
					// empty batch is added.
					if(recordValues.size() > 0) {

						createdRecords = true;

						for(Map<String, Object> recordMap : recordValues) {
							Map<String, Object> tempMap = new HashMap<>();
							tempValues.add(tempMap);

							Object value = null;
							for(VeloxFieldDefinition<?> field : reservedWordFieldDefs) {
								// Null values and fields whose type index is in
								// FIELDS_WITHOUT_DATA are left out, and the value is stored under
								// the new field name.
								if(!FIELDS_WITHOUT_DATA.contains((short) field.getDataFieldType().getIndex()) && (value = recordMap.get(field.getDataFieldName())) != null) {
									tempMap.put(userChoices.get(dataType).get(field.getDataFieldName()), value);
								}
							}

							// Links each preserved row to its source record.
							tempMap.put("SourceRecId", recordMap.get("RecordId"));
						}

						// Each page is added and committed before the next one is read.
						dataRecordManager.addDataRecords(tempDataType, tempValues, user);
						dataRecordManager.storeAndCommit(null, clientCallback.getClientCallbackRMI(), user);
						clientCallback.updateMessage("Updating: "+dataType+" [Preserving "+totalRetrievedCount+" values]");

					}

				} while (retrievedCount >= pageSize);

				// Keeps the total so the copy-back progress can show, for example, "Copying
				// 1000/2500".
				if(createdRecords) {
					logInfo("Created "+totalRetrievedCount+" temporary records to preserve data in the updated fields");
					totalRecCount = totalRetrievedCount;
				} else {
					logInfo("System does not contain any records of type '"+dataType+"'");
					logInfo("Temporary records do not need to be created to preserve data");
				}
			}

			//Remove the reserved word fields (whose data has been copied to the temporary data type) from the main data type
			dataTypeDef.setVeloxFieldDefinitionList(new ArrayList<>(dataFieldDefs.values()), user);
			// Stores the main type without the reserved fields; this must follow the preservation
			// step, because their values are no longer readable afterwards.
			dataMgmtServer.getDataTypeManager(user).storeDataTypeDefinition(user, dataTypeDef);

			//Wait for synchronization
			Thread.sleep(500);

			//Add new fields to the main data type
			dataFieldDefs = dataTypeDef.getVeloxFieldDefinitionMap(user);

			// newFieldDefs still names the temporary type, so each one is cloned again and pointed
			// at the original data type under its new name.
			for(VeloxFieldDefinition<?> field : newFieldDefs) {
				VeloxFieldDefinition<?> copiedDefinition = SerializationUtils.clone(field);
				copiedDefinition.setDataTypeName(dataType);
				dataFieldDefs.put(field.getDataFieldName(), copiedDefinition);
			}

			dataTypeDef.setVeloxFieldDefinitionList(new ArrayList<>(dataFieldDefs.values()), user);
			// A second store adds the renamed fields once the old ones are gone.
			dataMgmtServer.getDataTypeManager(user).storeDataTypeDefinition(user, dataTypeDef);

			// Runs only when at least one page of preserved records was created.
			if(createdRecords) {

				//Move data from the temp data type
				logInfo("Moving preserved data to the data records with updated fields");
				// Reads the temporary type, whose fields already carry the new names.
				CustomReport report = reportMngr.addAllDataFields(tempDataType, new CustomReport());
				report.setPageSize(pageSize);
				int pageNumber = 0;
				int retrievedCount = 0;
				int totalRetrievedCount = 0;

				do {
					report.setPageNumber(pageNumber++);
					List<Map<String, Object>> tempRecordValues = CustomReportManagerExtender.getListOfFieldsFromReportResult(reportMngr.runCustomReport(report, user));
					totalRetrievedCount += (retrievedCount = tempRecordValues.size());

					//Map source record Ids to their preserved values
					Map<Object, Map<String, Object>> tempFields = new HashMap<>();
					for(Map<String, Object> map : tempRecordValues) {
						// Keyed by the preserved source id so each queried original record can
						// find its preserved row.
						tempFields.put(map.get("SourceRecId"), map);
					}

					//Retrieve the original records matching the preserved record Ids
					List<DataRecord> records = dataRecordManager.queryDataRecords(dataType, dataType+".RecordId", new ArrayList<>(tempFields.keySet()), user);

					//Get the fields from the temporary data map for the records whose Ids were retrieved from the temporary values
					//Add to data records retrieved from the original data type
					List<Map<String, Object>> recordFields = new ArrayList<>(tempRecordValues.size());
					// The records and recordFields lists are built in the same order, one value
					// map per record, for setFieldsForRecords.
					for(DataRecord record : records) {
						Map<String, Object> tempMap = tempFields.get(record.getRecordId());
						Map<String, Object> recordMap = new HashMap<>();
						recordFields.add(recordMap);

						Object value = null;
						// Iterates the renamed definitions because the preserved rows are keyed by
						// the new names.
						for(VeloxFieldDefinition<?> field : newFieldDefs) {
							if(!FIELDS_WITHOUT_DATA.contains((short) field.getDataFieldType().getIndex()) && (value = tempMap.get(field.getDataFieldName())) != null) {
								recordMap.put(field.getDataFieldName(), value);
							}
						}
					}

					// Writes the preserved values into the new fields of the original records, one
					// page at a time.
					dataRecordManager.setFieldsForRecords(records, recordFields, user);
					dataRecordManager.storeAndCommit("Updated fields from reserved MySQL words to more appropriate ones", clientCallback.getClientCallbackRMI(), user);
					// The progress message compares the records copied so far with totalRecCount
					// taken from the preservation phase.
					clientCallback.updateMessage("Updating: "+dataType+" [Copying "+totalRetrievedCount+"/"+totalRecCount+"]");
				} while (retrievedCount >= pageSize);

			}

			//Delete temp data type when done
			dataMgmtServer.getDataTypeManager(user).deleteDataTypeDefinition(user, tempDataTypeDef);
			// The temporary type has already been deleted here, whether or not any records were
			// created.
			logInfo("Updated data type: " + dataType);

			//At the end of each iteration check to make sure the user has not cancelled the operation
			clientCallback.updatePercentComplete(((double) ++dataTypeCount / (double) userChoices.keySet().size()) * 100);
			// Cancellation is checked only between data types, so a data type already started is
			// finished first; with three types the progress reads about 33.3 after the first.
			if(clientCallback.isAborted()) {
				logInfo("Cancelled all future updates.");
				clientCallback.updateStatus("Cancelled", 100);
				// A cancelled run still returns a result built with true, as a completed run does.
				return new PluginResult(true);
			}

		}

		clientCallback.updateStatus("Done", 100);
		logInfo("Done");

		return new PluginResult(true);
	}

	/**
	 * Returns null when no field name is reserved, an empty map when the dialog returns nothing,
	 * and otherwise data type to (old name to new name) for the valid selections.
	 */
	private Map<String, Map<String, String>> getDataTypeToFieldOptionsFromUser() throws Throwable {

		//Search all datatype and datafields for any names matching reserved words
		List<Map<String, Object>> popupValues = new ArrayList<>();
		// Scans every data type known to the data type manager.
		List<String> dataTypeNames = dataMgmtServer.getDataTypeManager(user).getDataTypeNameList();

		for(String dataType : dataTypeNames) {

			DataFieldDefinitions dataFieldDefs = dataMgmtServer.getDataFieldDefManager(user).getDataFieldDefinitions(dataType);

			for(DataFieldDefinition field : dataFieldDefs.getDataFieldDefinitionList()) {

				String fieldName = field.dataFieldName;

				//If the name of the data field matches a reserved word, add the name to the list
				if(RESERVED_WORDS.contains(fieldName.toUpperCase())) {
					Map<String, Object> row = new HashMap<>();
					popupValues.add(row);
					row.put(FIELD_SELECT, true);
					row.put(FIELD_DATATYPE, dataType);
					row.put(FIELD_DATAFIELD, fieldName);
					// Every match is preselected and suggested with an "_RW" suffix, which the
					// user may edit.
					row.put(FIELD_NEW_FIELD, fieldName + "_RW");
				}

			}

		}

		//If no reserved word names are detected, return null Map
		if(popupValues.isEmpty()) {
			// Null tells run that no reserved-word field exists, as distinct from an empty
			// selection.
			return null;
		}

		FormBuilder formBuilder = new FormBuilder(managerContext);
		Map<String, FormBuilder.FieldDefinitionValues> fields = new HashMap<>();
		int order = 0;
		// The four columns share column 0 and span 4, and their form order follows the
		// incrementing counter.
		FormBuilder.FieldDefinitionValues selectField = formBuilder.new FieldDefinitionValues("Update?");
		selectField.setFieldType("Boolean");
		selectField.setFormCol(0);
		selectField.setFormColSpan(4);
		selectField.setFormOrder(order++);
		// The selection and new-name columns are required, while the data type and field columns
		// are read-only.
		selectField.setRequired(true);
		fields.put(FIELD_SELECT, selectField);

		FormBuilder.FieldDefinitionValues dataTypeField = formBuilder.new FieldDefinitionValues("Data Type        ");
		dataTypeField.setFieldType("String");
		dataTypeField.setFormCol(0);
		dataTypeField.setFormColSpan(4);
		dataTypeField.setFormOrder(order++);
		dataTypeField.setEditable(false);
		fields.put(FIELD_DATATYPE, dataTypeField);

		FormBuilder.FieldDefinitionValues dataFieldField = formBuilder.new FieldDefinitionValues("Data Field  ");
		dataFieldField.setFieldType("String");
		dataFieldField.setFormCol(0);
		dataFieldField.setFormColSpan(4);
		dataFieldField.setFormOrder(order++);
		dataFieldField.setEditable(false);
		fields.put(FIELD_DATAFIELD, dataFieldField);

		FormBuilder.FieldDefinitionValues updatedFieldNameField = formBuilder.new FieldDefinitionValues("New Field Name   ");
		updatedFieldNameField.setFieldType("String");
		updatedFieldNameField.setFormCol(0);
		updatedFieldNameField.setFormColSpan(4);
		updatedFieldNameField.setFormOrder(order++);
		updatedFieldNameField.setRequired(true);
		fields.put(FIELD_NEW_FIELD, updatedFieldNameField);

		// Registers the column definitions under one form name; getDataFieldDefinitions later
		// supplies them to the dialog.
		formBuilder.addFieldDefinitions(fields, "Reserved Field Update");

		// Sorts rows by data type, then by field name within a data type, using
		// NumberAwareStringComparator for both.
		Collections.sort(popupValues, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> o1, Map<String, Object> o2) {
                int dataTypeCompare = new NumberAwareStringComparator().compare((String) o1.get(FIELD_DATATYPE), (String) o2.get(FIELD_DATATYPE));
                if(dataTypeCompare == 0) {
                    return new NumberAwareStringComparator().compare((String) o1.get(FIELD_DATAFIELD), (String) o2.get(FIELD_DATAFIELD));
                }
                return dataTypeCompare;
            }
        });

		// The dialog returns the rows as edited by the user; null or no rows yields an empty map,
		// so run ends quietly.
		popupValues = clientCallback.showTableEntryDialog("Detected Reserved Words", "Please select one or more fields to update.", formBuilder.getDataFieldDefinitions(), popupValues);
		if(popupValues == null || popupValues.isEmpty()) {
			return new HashMap<>();
		}

		//Generate Map to return to run method
		Map<String, Map<String, String>> result = new HashMap<>();
		// Records every returned row, selected or not, so partial selections can be detected
		// below.
		Map<String, Map<String, String>> completeResult = new HashMap<>();

		//For each row, create corresponding field collection per data type
		for(Map<String, Object> popupMap : popupValues) {
			String dataType = (String) popupMap.get(FIELD_DATATYPE);
			String dataField = (String) popupMap.get(FIELD_DATAFIELD);
			String newFieldName = (String) popupMap.get(FIELD_NEW_FIELD);

			if(!completeResult.containsKey(dataType)) {
				completeResult.put(dataType, new HashMap<>());
			}

			completeResult.get(dataType).put(dataField, newFieldName);

			// Unselected rows still count in completeResult but never reach result.
			if(!Boolean.TRUE.equals(popupMap.get(FIELD_SELECT))) {
				continue;
			}

			//Validate new field name. If an error message has been generated, don't add field and instead print message to user
			if(StringUtils.equalsIgnoreCase(dataField, newFieldName)) {
				// The comparison ignores case, so renaming "Order" to "ORDER" is rejected.
				logError("The new field name for field '"+dataField+"' under data type '"+dataType+"' equals the original field name! Field will be skipped.");
				continue;
			} else if(RESERVED_WORDS.contains(newFieldName.toUpperCase())) {
				logError("The new field name of '"+newFieldName+"' for field '"+dataField+"' under data type '"+dataType+"' is a reserved word! Field will be skipped.");
				continue;
			}

			if(!result.containsKey(dataType)) {
				result.put(dataType, new HashMap<>());
			}

			result.get(dataType).put(dataField, newFieldName);

		}

		// Iterates over a copy of the keys because entries are removed from result inside the
		// loop.
		List<String> dataTypes = new ArrayList<>(result.keySet());
		for(String dataType : dataTypes) {
			// If a type has "ORDER" and "KEY" detected but only "ORDER" is valid, the sizes are 1
			// and 2 and the whole type is dropped; types with no valid row never enter result.
			if(result.get(dataType).size() != completeResult.get(dataType).size()) {
				logError("Only a subset of fields for data type '"+dataType+"' have been selected, which leads to further errors! This data type will be skipped.");
				result.remove(dataType);
			}
		}

		return result;
	}

	/**
	 * Logs through the base plugin, then shows the message on the client wrapped at 75; a
	 * RemoteException is printed and swallowed so the tool keeps running.
	 */
	@Override
	protected void logError(String error) throws ServerException {
		super.logError(error);
		try {
			clientCallback.displayError(StringUtil.formatDisplayMessage(error, 75));
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same as the message form, but shows the throwable's toString prefixed with "ERROR: ".
	 */
	@Override
	protected void logError(Throwable e) throws ServerException {
		super.logError(e);
		try {
			clientCallback.displayError(StringUtil.formatDisplayMessage("ERROR: "+e.toString(), 75));
		} catch (RemoteException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Shows the message and the throwable's toString on separate lines in a single dialog.
	 */
	@Override
	protected void logError(String error, Throwable e) throws ServerException {
		super.logError(error, e);
		try {
			clientCallback.displayError(StringUtil.formatDisplayMessage(error+"\nERROR: "+e.toString(), 75));
		} catch (RemoteException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Every info message, including each rename and per-type update, also goes to the client
	 * display.
	 */
	@Override
	protected void logInfo(String message) throws ServerException {
		super.logInfo(message);
		try {
			clientCallback.displayInfo(StringUtil.formatDisplayMessage(message, 75));
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * All entries are upper case and are matched against upper-cased names, both to detect fields
	 * and to reject new names.
	 */
	private static final Set<String> RESERVED_WORDS = new HashSet<>(Arrays.asList(
			"ACCESSIBLE",
			"ADD",
			"ALL",
			"ALLOCATE",
			"ALTER",
			"ANALYZE",
			"AND",
			"ANY",
			"ARE",
			"ARRAY",
			"AS",
			"ASENSITIVE",
			"ASYMMETRIC",
			"AT",
			"ATOMIC",
			"AUTHORIZATION",
			"BEFORE",
			"BEGIN",
			"BETWEEN",
			"BIGINT",
			"BINARY",
			"BLOB",
			"BOOLEAN",
			"BOTH",
			"BY",
			"CALL",
			"CALLED",
			"CASCADED",
			"CASE",
			"CAST",
			"CHANGE",
			"CHAR",
			"CHARACTER",
			"CHECK",
			"CLOB",
			"CLOSE",
			"COLLATE",
			"COLUMN",
			"COMMIT",
			"CONDITION",
			"CONNECT",
			"CONSTRAINT",
			"CONTINUE",
			"CORRESPONDING",
			"CREATE",
			"CROSS",
			"CUBE",
			"CURRENT",
			"CURRENT_DATE",
			"CURRENT_DEFAULT_TRANSFORM_GROUP",
			"CURRENT_PATH",
			"CURRENT_ROLE",
			"CURRENT_TIME",
			"CURRENT_TIMESTAMP",
			"CURRENT_TRANSFORM_GROUP_FOR_TYPE",
			"CURRENT_USER",
			"CURSOR",
			"CYCLE",
			"DATABASE",
			"DATABASES",
			"DATE",
			"DAY",
			"DAY_HOUR",
			"DAY_MICROSECOND",
			"DAY_MINUTE",
			"DAY_SECOND",
			"DEALLOCATE",
			"DEC",
			"DECIMAL",
			"DECLARE",
			"DEFAULT",
			"DELAYED",
			"DELETE",
			"DEREF",
			"DESCRIBE",
			"DETERMINISTIC",
			"DISCONNECT",
			"DISTINCT",
			"DISTINCTROW",
			"DIV",
			"DO",
			"DOUBLE",
			"DROP",
			"DUAL",
			"DYNAMIC",
			"EACH",
			"ELEMENT",
			"ELSE",
			"ELSEIF",
			"ENCLOSED",
			"END",
			"ESCAPE",
			"ESCAPED",
			"EXCEPT",
			"EXEC",
			"EXECUTE",
			"EXISTS",
			"EXIT",
			"EXPLAIN",
			"EXTERNAL",
			"FALSE",
			"FETCH",
			"FILTER",
			"FLOAT",
			"FLOAT4",
			"FLOAT8",
			"FOR",
			"FORCE",
			"FOREIGN",
			"FREE",
			"FROM",
			"FULL",
			"FULLTEXT",
			"FUNCTION",
			"GENERAL",
			"GET",
			"GLOBAL",
			"GRANT",
			"GROUP",
			"GROUPING",
			"HANDLER",
			"HAVING",
			"HIGH_PRIORITY",
			"HOLD",
			"HOUR",
			"HOUR_MICROSECOND",
			"HOUR_MINUTE",
			"HOUR_SECOND",
			"IDENTITY",
			"IF",
			"IGNORE",
			"IGNORE_SERVER_IDS",
			"IMMEDIATE",
			"IN",
			"INDICATOR",
			"INFILE",
			"INNER",
			"INOUT",
			"INPUT",
			"INSENSITIVE",
			"INSERT",
			"INT",
			"INT1",
			"INT2",
			"INT3",
			"INT4",
			"INT8",
			"INTEGER",
			"INTERSECT",
			"INTERVAL",
			"INTO",
			"IS",
			"ITERATE",
			"JOIN",
			"KEY",
			"KEYS",
			"KILL",
			"LANGUAGE",
			"LARGE",
			"LATERAL",
			"LEADING",
			"LEAVE",
			"LEFT",
			"LIKE",
			"LIMIT",
			"LINEAR",
			"LINES",
			"LOAD",
			"LOCAL",
			"LOCALTIME",
			"LOCALTIMESTAMP",
			"LOCK",
			"LONG",
			"LONGBLOB",
			"LONGTEXT",
			"LOOP",
			"LOW_PRIORITY",
			"MASTER_HEARTBEAT_PERIOD",
			"MATCH",
			"MAXVALUE",
			"MEDIUMBLOB",
			"MEDIUMINT",
			"MEDIUMTEXT",
			"MEMBER",
			"MERGE",
			"METHOD",
			"MIDDLEINT",
			"MINUTE",
			"MINUTE_MICROSECOND",
			"MINUTE_SECOND",
			"MOD",
			"MODIFIES",
			"MODULE",
			"MONTH",
			"MULTISET",
			"NATIONAL",
			"NATURAL",
			"NCHAR",
			"NCLOB",
			"NEW",
			"NO",
			"NONE",
			"NOT",
			"NO_WRITE_TO_BINLOG",
			"NULL",
			"NUMERIC",
			"OF",
			"OLD",
			"ON",
			"ONLY",
			"OPEN",
			"OPTIMIZE",
			"OPTIONALLY",
			"OR",
			"ORDER",
			"OUT",
			"OUTER",
			"OUTFILE",
			"OUTPUT",
			"OVER",
			"OVERLAPS",
			"PARAMETER",
			"PARTITION",
			"PRECISION",
			"PREPARE",
			"PRIMARY",
			"PROCEDURE",
			"PURGE",
			"RANGE",
			"READS",
			"READ_ONLY",
			"READ_WRITE",
			"REAL",
			"RECURSIVE",
			"REF",
			"REFERENCES",
			"REFERENCING",
			"REGEXP",
			"RELEASE",
			"RENAME",
			"REPEAT",
			"REPLACE",
			"REQUIRE",
			"RESIGNAL",
			"RESULT",
			"RETURN",
			"RETURNS",
			"REVOKE",
			"RIGHT",
			"RLIKE",
			"ROLLBACK",
			"ROLLUP",
			"ROW",
			"ROWS",
			"SAVEPOINT",
			"SCHEMAS",
			"SCOPE",
			"SCROLL",
			"SEARCH",
			"SECOND",
			"SECOND_MICROSECOND",
			"SELECT",
			"SENSITIVE",
			"SEPARATOR",
			"SESSION_USER",
			"SET",
			"SHOW",
			"SIGNAL",
			"SIGNALSLOW",
			"SIMILAR",
			"SMALLINT",
			"SOME",
			"SPATIAL",
			"SPECIFIC",
			"SPECIFICTYPE",
			"SQL",
			"SQLEXCEPTION",
			"SQLSTATE",
			"SQLWARNING",
			"SQL_BIG_RESULT",
			"SQL_CALC_FOUND_ROWS",
			"SQL_SMALL_RESULT",
			"SSL",
			"START",
			"STARTING",
			"STATIC",
			"STRAIGHT_JOIN",
			"SUBMULTISET",
			"SYMMETRIC",
			"SYSTEM",
			"SYSTEM_USER",
			"TABLE",
			"TABLESAMPLE",
			"TERMINATED",
			"THEN",
			"TIME",
			"TIMESTAMP",
			"TIMEZONE_HOUR",
			"TIMEZONE_MINUTE",
			"TINYBLOB",
			"TINYINT",
			"TINYTEXT",
			"TO",
			"TRAILING",
			"TRANSLATION",
			"TREAT",
			"TRIGGER",
			"TRUE",
			"UNDO",
			"UNION",
			"UNIQUE",
			"UNKNOWN",
			"UNLOCK",
			"UNNEST",
			"UNSIGNED",
			"UNTIL",
			"UPDATE",
			"USE",
			"USER",
			"USING",
			"UTC_DATE",
			"UTC_TIME",
			"UTC_TIMESTAMP",
			"VALUE",
			"VALUES",
			"VARBINARY",
			"VARCHAR",
			"VARCHARACTER",
			"VARYING",
			"WHEN",
			"WHENEVER",
			"WHERE",
			"WHILE",
			"WINDOW",
			"WITH",
			"WITHIN",
			"WITHOUT",
			"X509",
			"XOR",
			"YEAR",
			"YEAR_MONTH",
			"ZEROFILL"));

	/**
	 * Row-map keys shared by the dialog rows and the form column definitions; each must be
	 * distinct and match on both sides.
	 */
	private static final String FIELD_SELECT = "DASfatg4dsafgiafuqefaw";
	private static final String FIELD_DATATYPE = "Da43fqr43fdwfa";
	private static final String FIELD_DATAFIELD = "SADffwqe234qfaewf";
	private static final String FIELD_NEW_FIELD = "LK98afuijf34u9usdf";

}
