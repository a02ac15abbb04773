/*
 * Wraps the inherited configuration import and export in interactive client dialogs. For import,
 * getConfigBundleFile asks for a .bundle file, then shows an options form whose answers set the
 * inherited delete, clean-template and custom-action flags, and returns the file name with its
 * bytes. For export, getConfigDataTypes either takes the stored defaults or runs three table
 * dialogs in turn: data types, then ExemplarConfig fields to preserve, then ClientConfigurations
 * fields to preserve. exportConfigsToFile passes those choices to the inherited
 * exportConfigurations and returns either the whole zip under a dated name or just its first .ssg
 * entry, which exportConfigs then writes to the client. Cancelling an export table returns null
 * and ends quietly, while cancelling the import options form throws.
 */
package com.renlavex.synergy.config;

import com.renlavex.api.datatype.TemporaryDataType;
import com.renlavex.api.datatype.datatypelayout.DataFormComponent;
import com.renlavex.api.datatype.datatypelayout.DataTypeLayout;
import com.renlavex.api.datatype.fielddefinition.FieldDefinitionPosition;
import com.renlavex.api.datatype.fielddefinition.VeloxBooleanFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxFieldDefinition.FieldType;
import com.renlavex.api.datatype.fielddefinition.VeloxStringFieldDefinition;
import com.renlavex.api.exception.recoverability.serverexception.UserRequestedCancelServerException;
import com.renlavex.api.servermanager.DataTypeManager;
import com.renlavex.api.util.ServerException;
import com.renlavex.sapio.commons.comparator.AlphaIntegerStringComparator;
import com.renlavex.sapio.commons.exemplar.config.importexport.SystemConfigManager;
import com.renlavex.sapio.commons.exemplar.context.ExemplarContext;
import com.renlavex.sapio.commons.exemplar.definition.form.FormBuilder;
import com.renlavex.sapio.commons.exemplar.recordmodel.main.RecordModelManager;
import com.renlavex.sapio.commons.exemplar.recordmodel.record.RecordModelInstanceManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * This manager contains additional functionality for interactive importing and exporting configurations.
 */
public abstract class InteractiveConfigManager extends SystemConfigManager {
	
	// form names
	private static final String FIELD_SELECT = "Select";
	/**
	 * These keys are used twice: as field names on the temporary forms built by the two getForm
	 * methods, and as keys in each row map handed to the table dialogs, so a row value only lines
	 * up with a column when the two names match.
	 */
	private static final String FIELD_DATA_TYPE_NAME = "DataTypeName";
	private static final String FIELD_DATA_TYPE_DISPLAY_NAME = "DataTypeDisplayName";
	private static final String FORM_NAME = "DataFormName";
	private static final String FIELD_DATA_FIELD_NAME = "DataFieldName";
	private static final String FIELD_DATA_FIELD_DISPLAY_NAME = "DataFieldDisplayName";
	/**
	 * Action, identifier and every link-style field type are left out of the preserve-field
	 * tables, together with system fields, so only plain value fields can be picked.
	 */
	private static final Set<VeloxFieldDefinition.FieldType> FIELD_TYPES_TO_IGNORE = 
			new HashSet<FieldType>(Arrays.asList(FieldType.ACTION,FieldType.CHILDLINK,FieldType.IDENTIFIER,FieldType.LINK,FieldType.MULTIPARENTLINK,FieldType.PARENTLINK));
	
	// fields added to the Import form
	private static final String DELETE_DATA_FIELDS_FIELD_NAME = "DeleteDataFields";
	/**
	 * showDialog adds checkboxes under these names and reads the answers back from the returned
	 * map by the same names.
	 */
	private static final String DELETE_DATA_TYPES_FIELD_NAME = "DeleteDataTypes";
	private static final String DELETE_NOTEBOOK_TEMPLATES_FIELD_NAME = "DeleteNotebookTemplates";
	private static final String RUN_CUSTOM_ACTIONS_FIELD_NAME = "RunCustomActions";
	
	// record model utilities 
	protected final RecordModelManager recMan;
	protected final RecordModelInstanceManager instMan;
	
	/**
	 * The record model manager is fetched through the inherited getInstance after the superclass
	 * has been built from the context, and the instance manager comes from that manager, so this
	 * order cannot be swapped.
	 */
	public InteractiveConfigManager(ExemplarContext exemplarContext) throws Exception {
		super(exemplarContext);		
		recMan = getInstance(RecordModelManager.class);
		instMan = recMan.getInstanceManager();
	}	
	
	/**
	 * Indicates whether field-level Group ACLs should be exported.
	 * 
	 * @return true
	 */
	@Override
	protected boolean shouldExportFieldLevelGroupAcl() {
		// Always true, so every export made through this class includes field-level group ACLs.
		return true;
	}

	/**
	 * Extracts the Filename from the provided file path String.
	 * 
	 * @param filePath String representation of the file path.
	 * @return String representation of the file name included in the file path.
	 */
	private static String getFileNameFromPath(final String filePath) {
		// A blank or null path is returned unchanged, so null in gives null out rather than an
		// exception.
		if (StringUtils.isBlank(filePath)) {
			return filePath;
		}

		// Splits on both forward and back slashes so client paths from any OS work;
		// "C:\exports\a.bundle" gives "a.bundle", a name with no separator comes back whole, and
		// "dir/" gives "dir" because split drops trailing empty pieces.
		String[] splitFilePath = filePath.split("(/)|(\\\\)");
		return splitFilePath[splitFilePath.length - 1];
	}	

	/**
	 * Prompts the user for an exported configuration bundle zip file and the import options.
	 * 
	 * @return A Pair consisting of the fileName of the file and a byte[] containing the contents of the file.
	 * @throws Exception
	 */
	public Pair<String,byte[]> getConfigBundleFile() throws Exception {
		// A blank name means the user closed the file picker, so null is returned before the
		// options form is ever shown.
		final String fileName = clientCallback.showFileDialog( "Select a configuration export bundle.",".bundle");
		if (StringUtils.isBlank(fileName)) {
			return null;
		}

		// The options form comes before reading the bytes, so a cancel there throws and no file is
		// read; its answers are stored on the inherited flags for the caller's later import step.
		this.showDialog();		
		// Progress goes from 0 while reading to 5 once the bytes are in hand.
		clientCallback.updateStatus("Reading file ..." , 0);
		final byte[] fileBytes = clientCallback.readBytes(fileName);			
		clientCallback.updateStatus("Importing configurations ..." , 5);			

		// Only the last path segment is shown to the user, not the full client path.
		clientCallback.displayInfo("Successfully read file: " + getFileNameFromPath(fileName));
		return Pair.of(fileName, fileBytes);
	}	
	
	/**
	 * Prompts the user for export options and writes the zip file out to the client.
	 * 
	 * @param useDefaults whether to use the default configuration selections instead of prompting the user.
	 * @param staticConfigsOnly a boolean to determine whether only static export configuration records are allowed for selection.
	 * @param synergyOnly a boolean to determine whether only the synergy (.ssg) file from the bundle is written
	 * @throws Throwable
	 */
	public void exportConfigs(final boolean useDefaults, final boolean staticConfigsOnly, final boolean synergyOnly) throws Throwable {
		// Null means the user cancelled or chose nothing, so nothing is written to the client.
		final ExportedConfigurationFile config = exportConfigsToFile(useDefaults,staticConfigsOnly,synergyOnly);
		if (config == null) {
			return;
		}
		clientCallback.writeBytes(config.getFileBytes(), config.getFileName());
	}

	/**
	 * Prompts the user for export options and generates a zip file with the relevant config data. Returns the file
	 * with the bytes in an {@link ExportedConfigurationFile} so that it can be read.
	 *
	 * @param useDefaults whether to use the default configuration selections instead of prompting the user.
	 * @param staticConfigsOnly a boolean to determine whether only static export configuration records are allowed for selection.
	 * @param synergyOnly a boolean to determine whether only the synergy (.ssg) file from the bundle is returned
	 * @return ExportedConfigurationFile containing file bytes and default save-out name, or null if nothing was selected.
	 * @throws Throwable
	 */
	public ExportedConfigurationFile exportConfigsToFile(final boolean useDefaults, final boolean staticConfigsOnly, final boolean synergyOnly) throws Throwable {
		// The key maps each chosen data type to whether its records are replaceable; the value
		// pairs the ExemplarConfig fields to preserve with the ClientConfigurations fields to
		// preserve.
		final Pair<Map<String,Boolean>,Pair<Collection<String>,Collection<String>>> configDataTypes = getConfigDataTypes(useDefaults, staticConfigsOnly);
		if (configDataTypes == null) {
			// Cancelled or nothing selected
			return null;
		}

		// The four arguments are passed in this order to the inherited exportConfigurations, which
		// yields the full bundle as zip bytes.
		final byte[] configs = exportConfigurations(configDataTypes.getKey(), configDataTypes.getValue().getKey(), configDataTypes.getValue().getValue(), staticConfigsOnly);
		if (synergyOnly) {

			// In synergy-only mode the bundle is built in full and then a single .ssg entry is
			// pulled out of it by name.
			final Pair<String, byte[]> synergy = extractSynergyFromZip(configs);
			if (synergy == null) {
				// Null here means the built zip held no entry whose name ends in .ssg.
				throw new Exception("Failed to generate a synergy output.");
			}
			return new ExportedConfigurationFile(synergy.getKey(), synergy.getRight());
		} else {
			// The date comes from the server clock in year-month-day form, giving a name shaped
			// like system_config_YYYY-MM-DD.bundle.
			final String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()));
			return new ExportedConfigurationFile("system_config_" + date + ".bundle", configs);
		}
	}

	/**
	 * Walks the zip entries in order and returns the first one whose name ends in .ssg, keeping
	 * the entry name as stored (any folder prefix included) with that entry's full bytes; it
	 * returns null if no entry matches.
	 */
	private Pair<String,byte[]> extractSynergyFromZip(final byte[] configs) throws Exception{
		// read synergy file from in memory zip
		try (final ByteArrayInputStream byteStream = new ByteArrayInputStream(configs)) {
			// The finally block closes the zip stream on every exit path, including the early
			// return from inside the loop.
			final ZipInputStream zipStream = new ZipInputStream(byteStream);
			try {
				ZipEntry entry;
				while ((entry = zipStream.getNextEntry()) != null) {
					final String fileName = entry.getName();
					if (!fileName.endsWith(".ssg")) {
						// Entries not ending in .ssg are skipped without reading their data;
						// getNextEntry moves past them.
						continue;
					}
					
					// The 2048-byte buffer is only a chunk size; the inner loop copies until read
					// reports the end of the current entry, so the entry size has no limit here.
					final byte[] buffer = new byte[2048];
					try (final ByteArrayOutputStream bos = new ByteArrayOutputStream(buffer.length)) {
						int len;
						while ((len = zipStream.read(buffer)) > 0) {
							bos.write(buffer, 0, len);
						}
						final byte[] bytes = bos.toByteArray();
						// Returning here closes the output stream first and then runs the outer
						// finally, so only the first match is ever read.
						return Pair.of(fileName, bytes);
					}
				}
			} finally {
				zipStream.close();
			}
		}
		return null;
	}
	
	/**
	 * Prompts the user for import options.
	 * 
	 * @throws ServerException
	 * @throws RemoteException
	 */	
	private void showDialog() throws ServerException, RemoteException{
		// Builds four required checkboxes that all default to true, laid out two per row: each
		// spans two columns, starting at column 0 or column 2.
		final FormBuilder formBuilder = new FormBuilder();

		final Pair<VeloxBooleanFieldDefinition,FieldDefinitionPosition> deleteDataFields = formBuilder.<VeloxBooleanFieldDefinition>addField(DELETE_DATA_FIELDS_FIELD_NAME, VeloxBooleanFieldDefinition.class);
		deleteDataFields.getKey().setDisplayName("Delete missing data fields?");
		deleteDataFields.getKey().setDefaultValue(true);
		deleteDataFields.getKey().setRequired(true);
		deleteDataFields.getValue().setFormColumn(0);
		deleteDataFields.getValue().setFormColumnSpan(2);
		
		final Pair<VeloxBooleanFieldDefinition,FieldDefinitionPosition> deleteDataTypes = formBuilder.<VeloxBooleanFieldDefinition>addField(DELETE_DATA_TYPES_FIELD_NAME, VeloxBooleanFieldDefinition.class);
		deleteDataTypes.getKey().setDisplayName("Delete missing data types?");
		deleteDataTypes.getKey().setDefaultValue(true);
		deleteDataTypes.getKey().setRequired(true);
		deleteDataTypes.getValue().setFormColumn(2);
		deleteDataTypes.getValue().setFormColumnSpan(2);		
				
		final Pair<VeloxBooleanFieldDefinition,FieldDefinitionPosition> deleteNotebookTemplates = formBuilder.<VeloxBooleanFieldDefinition>addField(DELETE_NOTEBOOK_TEMPLATES_FIELD_NAME, VeloxBooleanFieldDefinition.class);
		deleteNotebookTemplates.getKey().setDisplayName("Delete old notebook templates?");
		deleteNotebookTemplates.getKey().setDefaultValue(true);
		deleteNotebookTemplates.getKey().setRequired(true);
		deleteNotebookTemplates.getValue().setFormColumn(0);
		deleteNotebookTemplates.getValue().setFormColumnSpan(2);				
		
		final Pair<VeloxBooleanFieldDefinition,FieldDefinitionPosition> runCustomActions = formBuilder.<VeloxBooleanFieldDefinition>addField(RUN_CUSTOM_ACTIONS_FIELD_NAME, VeloxBooleanFieldDefinition.class);
		runCustomActions.getKey().setDisplayName("Run custom actions?");
		runCustomActions.getKey().setDefaultValue(true);
		runCustomActions.getKey().setRequired(true);
		runCustomActions.getValue().setFormColumn(2);
		runCustomActions.getValue().setFormColumnSpan(2);		
		
		// A null result means the dialog was cancelled; throwing stops the whole import instead of
		// going on with unset options.
		final Map<String, Object> map = clientCallback.showFieldEntryDialog("Select Import Options", "", formBuilder.getTemporaryDataType(), user);
		if (map == null) {
			throw new UserRequestedCancelServerException();
		}
		
		// The delete and clean answers are cast and passed as boxed Booleans; the custom-action
		// answer goes through Boolean.TRUE.equals, so a missing or null value turns into false.
		setDeleteDataFields((Boolean) map.get(DELETE_DATA_FIELDS_FIELD_NAME));
		setDeleteDataTypes((Boolean) map.get(DELETE_DATA_TYPES_FIELD_NAME));
		setCleanTemplates((Boolean) map.get(DELETE_NOTEBOOK_TEMPLATES_FIELD_NAME));
		setRunCustomActions(Boolean.TRUE.equals(map.get(RUN_CUSTOM_ACTIONS_FIELD_NAME)));
		
	}
	
	/**
	 * Prompts the user for export options.
	 * 
	 * @return A Pair consisting of 1) Map of data types to whether data records may be deleted and replaced and 2) A Pair of preserved fields (keys for fields in ExemplarConfig and values for fields in ClientConfigurations)
	 */	
	private Pair<Map<String,Boolean>,Pair<Collection<String>,Collection<String>>> getConfigDataTypes(final boolean useDefaults, final boolean staticOnly) throws Throwable {
		// These collect the interactive choices; the defaults path below returns the stored
		// collections instead and never fills them.
		List<String> dataTypesToExport = new ArrayList<>();
		Map<String,Boolean> dataTypeToReplaceable = new HashMap<>();
		List<String> exemplarConfigFields = new ArrayList<>();
		List<String> clientConfigFields = new ArrayList<>();

		// All four stored collections come from inherited getters and depend on whether only
		// static configurations are allowed.
		final Collection<String> configDataTypes = getStoredConfigDataTypesForExport(staticOnly);
		final Collection<String> replaceableDataTypes = getReplaceableDataTypesForExport(staticOnly);
		final Collection<String> preservedConfigFields = getExemplarConfigFields(staticOnly);
		final Collection<String> preservedClientFields = getClientConfigFields(staticOnly);
		// With defaults, each stored data type is mapped to whether it is also in the replaceable
		// list, and no dialog is shown; the empty-selection check at the end does not run on this
		// path.
		if (useDefaults) {
			for (final String dataType : configDataTypes) {
				dataTypeToReplaceable.put(dataType, replaceableDataTypes.contains(dataType));
			}
			return Pair.of(dataTypeToReplaceable, Pair.of(preservedConfigFields,preservedClientFields));
		}
		
		DataTypeManager dataTypeManager = dataMgmtServer.getDataTypeManager(user);		
		// Lists every data type name minus the inherited filter set, sorted by the alpha-integer
		// comparator, so number runs inside names are ordered by value rather than character by
		// character.
		List<String> allDataTypes = dataTypeManager.getDataTypeNameList().stream().filter(x -> !getDataTypesToFilter().contains(x)).sorted(AlphaIntegerStringComparator.ALPHA_INTEGER).collect(Collectors.toList());		
		List<Map<String, Object>> userChoices;
		List<Map<String, Object>> displayFieldsAndValues = new ArrayList<>();
		for (String dataType : allDataTypes) {
			Map<String, Object> displayValueMap = new HashMap<>();
			displayFieldsAndValues.add(displayValueMap);
			// Rows start ticked only for data types already in the stored export list, so the user
			// edits the default selection.
			displayValueMap.put(FIELD_SELECT, configDataTypes.contains(dataType));
			displayValueMap.put(FIELD_DATA_TYPE_NAME, dataType);			
			displayValueMap.put(FIELD_DATA_TYPE_DISPLAY_NAME, dataTypeManager.getDisplayName(dataType));
		}

		// The form's checkbox column is headed "Export?", and each row map supplies the values for
		// that form's three fields.
		userChoices = clientCallback.showTableEntryDialog("Configuration Data Types", 
				"Please select data record types that contain system configurations and data for which should be exported.",
				getFormForDataTypesToDelete("Export?"), displayFieldsAndValues);

		// Cancelling the first table ends the export before either field table is shown.
		if (userChoices == null) {
			return null;
		}
		
		// Only rows whose Select value is exactly TRUE count; null or false leaves the type out.
		for (Map<String, Object> userChoice : userChoices) {
			if (Boolean.TRUE.equals(userChoice.get(FIELD_SELECT))) {
				dataTypesToExport.add((String)userChoice.get(FIELD_DATA_TYPE_NAME));
			}
		}		
		// Whether a type is replaceable is never asked; it comes from the stored replaceable list,
		// so a newly ticked type not in that list maps to false.
		for (String dataType : dataTypesToExport) {
			dataTypeToReplaceable.put(dataType, replaceableDataTypes.contains(dataType));
		}

		// display Exemplar config fields
		List<VeloxFieldDefinition<?>> fieldsToDisplay = dataTypeManager.getDataTypeDefinition("ExemplarConfig").getVeloxFieldDefinitionMap(user).values().stream()
				.filter(x->!x.isSystemField() && !FIELD_TYPES_TO_IGNORE.contains(x.getDataFieldType())).collect(Collectors.toList());
		DataTypeLayout layout = dataTypeManager.getDataTypeDefinition("ExemplarConfig").getDefaultDataTypeLayout(user);
		displayFieldsAndValues = new ArrayList<Map<String, Object>>();
		for (VeloxFieldDefinition<?> field : fieldsToDisplay) {
			Map<String, Object> displayValueMap = new HashMap<>();
			displayFieldsAndValues.add(displayValueMap);
			// A field placed on no form of the default layout gets a null form name, which the
			// sort below treats as blank.
			DataFormComponent form = layout.findFormForField(field.getDataFieldName());
			displayValueMap.put(FIELD_SELECT, preservedConfigFields.contains(field.getDataFieldName()));
			displayValueMap.put(FORM_NAME, form == null ? null : form.getDisplayName());			
			displayValueMap.put(FIELD_DATA_FIELD_NAME, field.getDataFieldName());
			displayValueMap.put(FIELD_DATA_FIELD_DISPLAY_NAME, field.getDisplayName());
		}
		// Fields with a blank form name sort first by field name, then fields on forms sort by
		// form name and within a form by field name; for example a field with no form comes before
		// any field on form "A", and form "A" comes before form "B".
		Collections.sort(displayFieldsAndValues, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> o1, Map<String, Object> o2) {
				final String formName1 = (String) o1.get(FORM_NAME);
				final String formName2 = (String) o2.get(FORM_NAME);
				final String fieldName1 = (String) o1.get(FIELD_DATA_FIELD_NAME);
				final String fieldName2 = (String) o2.get(FIELD_DATA_FIELD_NAME);
				if (StringUtils.isBlank(formName1)) {
					if (StringUtils.isBlank(formName2)) {
						return AlphaIntegerStringComparator.ALPHA_INTEGER.compare(fieldName1, fieldName2);
					} 
					return -1;
				} else if (StringUtils.isBlank(formName2)) {
					return 1;
				} else {
					if (StringUtils.equals(formName1, formName2)) {
						return AlphaIntegerStringComparator.ALPHA_INTEGER.compare(fieldName1, fieldName2);
					}
					return AlphaIntegerStringComparator.ALPHA_INTEGER.compare(formName1, formName2);
				}
			}				
		});

		// Both field tables use the same form; cancelling here returns null and drops the
		// data-type choices already made.
		userChoices = clientCallback.showTableEntryDialog("Exemplar Configuration Fields", 
				"Please select data fields that should be preserved on the Exemplar Configurations.",
				getFormForConfigFieldsToPreserve(), displayFieldsAndValues);
		if (userChoices == null) {
			return null;
		}		
		// Selected field names are gathered in the order the dialog returns the rows.
		for (Map<String, Object> userChoice : userChoices) {
			if (Boolean.TRUE.equals(userChoice.get(FIELD_SELECT))) {
				exemplarConfigFields.add((String)userChoice.get(FIELD_DATA_FIELD_NAME));
			}
		}
		
		// display Client config fields
		fieldsToDisplay = dataTypeManager.getDataTypeDefinition("ClientConfigurations").getVeloxFieldDefinitionMap(user).values().stream()
				.filter(x->!x.isSystemField() && !FIELD_TYPES_TO_IGNORE.contains(x.getDataFieldType())).collect(Collectors.toList());
		// The same steps repeat for ClientConfigurations: filter its fields, look up each field's
		// form, preselect from the stored preserved list, sort, then ask.
		layout = dataTypeManager.getDataTypeDefinition("ClientConfigurations").getDefaultDataTypeLayout(user);
		displayFieldsAndValues = new ArrayList<Map<String, Object>>();
		for (VeloxFieldDefinition<?> field : fieldsToDisplay) {
			Map<String, Object> displayValueMap = new HashMap<>();
			displayFieldsAndValues.add(displayValueMap);
			DataFormComponent form = layout.findFormForField(field.getDataFieldName());
			displayValueMap.put(FIELD_SELECT, preservedClientFields.contains(field.getDataFieldName()));
			displayValueMap.put(FORM_NAME, form == null ? null : form.getDisplayName());			
			displayValueMap.put(FIELD_DATA_FIELD_NAME, field.getDataFieldName());
			displayValueMap.put(FIELD_DATA_FIELD_DISPLAY_NAME, field.getDisplayName());
		}
		// Same ordering rule as the ExemplarConfig table: blank forms first, then by form name,
		// then by field name.
		Collections.sort(displayFieldsAndValues, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> o1, Map<String, Object> o2) {
				final String formName1 = (String) o1.get(FORM_NAME);
				final String formName2 = (String) o2.get(FORM_NAME);
				final String fieldName1 = (String) o1.get(FIELD_DATA_FIELD_NAME);
				final String fieldName2 = (String) o2.get(FIELD_DATA_FIELD_NAME);
				if (StringUtils.isBlank(formName1)) {
					if (StringUtils.isBlank(formName2)) {
						return AlphaIntegerStringComparator.ALPHA_INTEGER.compare(fieldName1, fieldName2);
					} 
					return -1;
				} else if (StringUtils.isBlank(formName2)) {
					return 1;
				} else {
					if (StringUtils.equals(formName1, formName2)) {
						return AlphaIntegerStringComparator.ALPHA_INTEGER.compare(fieldName1, fieldName2);
					}
					return AlphaIntegerStringComparator.ALPHA_INTEGER.compare(formName1, formName2);
				}
			}				
		});

		userChoices = clientCallback.showTableEntryDialog("Client Configuration Fields", 
				"Please select data fields that should be preserved on the Client Configurations.",
				getFormForConfigFieldsToPreserve(), displayFieldsAndValues);
		// Cancelling the last table also discards every earlier choice.
		if (userChoices == null) {
			return null;
		}
		for (Map<String, Object> userChoice : userChoices) {
			if (Boolean.TRUE.equals(userChoice.get(FIELD_SELECT))) {
				clientConfigFields.add((String)userChoice.get(FIELD_DATA_FIELD_NAME));
			}
		}
		
		// Null is returned only when all three selections are empty; one preserved field with no
		// data types still goes on to export.
		if (dataTypeToReplaceable.isEmpty() && exemplarConfigFields.isEmpty() && clientConfigFields.isEmpty()) {
			// nothing selected
			return null;
		}
		
		return Pair.of(dataTypeToReplaceable,Pair.of(exemplarConfigFields,clientConfigFields));
	}
	
	/**
	 * Builds the four-column preserve-field form: only the Select checkbox can be edited, while
	 * the form, field and display name columns are read-only.
	 */
	private TemporaryDataType getFormForConfigFieldsToPreserve() throws RemoteException, ServerException {
		FormBuilder formBuilder = new FormBuilder();

		Pair<VeloxBooleanFieldDefinition,FieldDefinitionPosition> isConfigField = formBuilder.<VeloxBooleanFieldDefinition>addField(FIELD_SELECT, VeloxBooleanFieldDefinition.class);
		isConfigField.getKey().setDisplayName("Select");
		isConfigField.getKey().setRequired(true);
		
		Pair<VeloxStringFieldDefinition,FieldDefinitionPosition> dataFormName = formBuilder.<VeloxStringFieldDefinition>addField(FORM_NAME, VeloxStringFieldDefinition.class);
		dataFormName.getKey().setDisplayName("Data Form Name          ");
		dataFormName.getKey().setEditable(false);
		
		Pair<VeloxStringFieldDefinition,FieldDefinitionPosition> dataFieldName = formBuilder.<VeloxStringFieldDefinition>addField(FIELD_DATA_FIELD_NAME, VeloxStringFieldDefinition.class);
		dataFieldName.getKey().setDisplayName("Data Field Name                 ");
		dataFieldName.getKey().setEditable(false);	
		
		Pair<VeloxStringFieldDefinition,FieldDefinitionPosition> displayDataFieldName = formBuilder.<VeloxStringFieldDefinition>addField(FIELD_DATA_FIELD_DISPLAY_NAME, VeloxStringFieldDefinition.class);
		displayDataFieldName.getKey().setDisplayName("Data Field Display Name                 ");
		displayDataFieldName.getKey().setEditable(false);			
		
		return formBuilder.completeForm("Data Fields to Export").getTemporaryDataType();
	}
	
	/**
	 * Builds the three-column data-type form; selectionFieldName becomes the header of the only
	 * editable column, the Select checkbox, and the two name columns are read-only.
	 */
	private TemporaryDataType getFormForDataTypesToDelete(String selectionFieldName) throws RemoteException, ServerException {
		FormBuilder formBuilder = new FormBuilder();

		Pair<VeloxBooleanFieldDefinition,FieldDefinitionPosition> isConfigField = formBuilder.<VeloxBooleanFieldDefinition>addField(FIELD_SELECT, VeloxBooleanFieldDefinition.class);
		isConfigField.getKey().setDisplayName(selectionFieldName);
		isConfigField.getKey().setRequired(true);
		
		Pair<VeloxStringFieldDefinition,FieldDefinitionPosition> dataTypeField = formBuilder.<VeloxStringFieldDefinition>addField(FIELD_DATA_TYPE_NAME, VeloxStringFieldDefinition.class);
		dataTypeField.getKey().setDisplayName("Data Type Name                 ");
		dataTypeField.getKey().setEditable(false);
		
		Pair<VeloxStringFieldDefinition,FieldDefinitionPosition> displayDataTypeField = formBuilder.<VeloxStringFieldDefinition>addField(FIELD_DATA_TYPE_DISPLAY_NAME, VeloxStringFieldDefinition.class);
		displayDataTypeField.getKey().setDisplayName("Data Type Display Name                 ");
		displayDataTypeField.getKey().setEditable(false);			
		
		return formBuilder.completeForm("Data Types to Export").getTemporaryDataType();
	}

}
