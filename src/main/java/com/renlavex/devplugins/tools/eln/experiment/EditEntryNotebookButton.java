/*
 * Lets a user edit the settings of an existing notebook experiment entry from the experiment
 * toolbar. run() asks for one protocol step, takes its source entry, and hands it to
 * editExperimentEntry, which builds a four-column temporary form prefilled from the entry, shows
 * it, and turns the chosen "Display (NAME)" values back into plain names. run() then copies the
 * answers onto the entry, adds the settings specific to the entry's type, and stores the whole
 * experiment on the server. The nested selection-list plugins fill the form's dropdowns. Each one
 * answers only for this form's data type name and its own field, and reads the other current form
 * values to narrow its choices.
 */
package com.renlavex.devplugins.tools.eln.experiment;

import com.renlavex.api.datatype.DataTypeDefinition;
import com.renlavex.api.datatype.datatypelayout.DataFormComponent;
import com.renlavex.api.datatype.datatypelayout.DataTypeLayout;
import com.renlavex.api.datatype.fielddefinition.FieldDefinitionPosition;
import com.renlavex.api.datatype.fielddefinition.VeloxBooleanFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxBooleanFieldDefinition.VeloxBooleanFieldDefinitionBuilder;
import com.renlavex.api.datatype.fielddefinition.VeloxFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxSelectionFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxSelectionFieldDefinition.VeloxSelectionFieldDefinitionBuilder;
import com.renlavex.api.datatype.fielddefinition.VeloxStringFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxStringFieldDefinition.VeloxStringFieldDefinitionBuilder;
import com.renlavex.api.datatype.pojo.TableColumn;
import com.renlavex.api.eln.experimententry.EnbEntry.EnbEntryType;
import com.renlavex.api.eln.experimententry.ExperimentAttachmentEntry;
import com.renlavex.api.eln.experimententry.ExperimentEntry;
import com.renlavex.api.eln.experimententry.ExperimentFormEntry;
import com.renlavex.api.eln.experimententry.ExperimentPluginEntry;
import com.renlavex.api.eln.experimententry.ExperimentTableEntry;
import com.renlavex.api.eln.notebookmanager.NotebookExperimentManager;
import com.renlavex.api.exception.recoverability.serverexception.UserRequestedCancelServerException;
import com.renlavex.api.plugin.EnbPluginResult;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.plugin.invocation.SelectionListPlugin;
import com.renlavex.api.plugin.invocation.context.SelectionListContext;
import com.renlavex.api.servermanager.DataTypeManager;
import com.renlavex.api.util.PopupType;
import com.renlavex.devplugins.ToolType;
import com.renlavex.devplugins.buttons.DefaultButtonPlugin;
import com.renlavex.devplugins.tools.eln.experiment.util.ProtocolStepSelectionUtil;
import com.renlavex.devplugins.tools.eln.experiment.util.StepSelectionDto;
import com.renlavex.sapio.commons.collection.iterable.IterableUtil;
import com.renlavex.sapio.commons.exemplar.definition.form.FormBuilder;
import com.renlavex.sapio.commons.exemplar.plugin.veloxplugin.ExemplarVeloxServerPlugin;
import com.renlavex.sapio.commons.exemplar.procedural.elements.Step;
import com.renlavex.sapioutils.shared.managers.ManagerContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * Tool for editing an existing entry within a Velox Notebook Experiment
 */
public class EditEntryNotebookButton extends DefaultButtonPlugin {

	/** Callback data type name */
	private static final String CALLBACK_DATA_TYPE_NAME = "Edit Entry";
	/** Name of Entry Type field */
	private static final String ENTRY_TYPE = "Entry Type";
	/** Name of Entry Name field */
	private static final String EXPERIMENT_ENTRY_NAME = "Entry Name";
	/** Name of Entry Data Type field */
	private static final String DATA_TYPE_NAME = "Data Type";
	/** Name of Entry Description field */
	private static final String ENTRY_DESCRIPTION = "Entry Description";
	/** Name of Static View checkbox */
	private static final String STATIC_VIEW = "Static View?";
	/** Name of Show In Template checkbox */
	private static final String SHOW_IN_TEMPLATE = "Show In Template?";
	/** Name of Hidden checkbox */
	private static final String HIDDEN = "Hidden?";
	/** Name of Removable checkbox */
	private static final String REMOVABLE = "Removable?";
	/** Name of Renamable checkbox */
	private static final String RENAMABLE = "Renamable?";
	/** Name of Required checkbox */
	private static final String REQUIRED = "Required?";
	/** Name of Requires E-Sign checkbox */
	private static final String REQUIRES_ESIGN = "Requires E-Sign?";
	/** Name of Initialization Required checkbox */
	private static final String INITIALIZATION_REQUIRED = "Initialization Required?";
	/** Name of Layout Name field */
	private static final String LAYOUT_NAME = "Layout Name";
	/** Name of Extensions field */
	private static final String EXTENSIONS = "Extensions";
	/** Name of Plugin Name field */
	private static final String PLUGIN_NAME = "Plugin Name";
	/** Name of Copy Attachment Bytes To Template checkbox */
	private static final String COPY_BYTES_TO_TEMPLATE = "Copy Attachment Bytes to Template?";
	/** Name of Form Names field */
	private static final String FORM_NAMES = "Form Names";
	/** Name of Table Columns field */
	private static final String TABLE_COLUMNS = "Data Fields";

	// Pattern for extracting name out of the displayed value
	private static final Pattern ACTUAL_NAME_PATTERN = Pattern.compile(".*\\((?![^(]*\\))(.*)\\)"); // NOSONAR

	/**
	 * Constructor
	 * 
	 * @param managerContext
	 *            server/api manager context
	 */
	public EditEntryNotebookButton(ManagerContext managerContext) {
		// Fields used below, such as user, clientCallback, notebookExperiment and dataMgmtServer,
		// are not declared here and come from the superclass chain.
		super(managerContext);
	}

	@Override
	public String getToolName() {
		// The tool name is also the temporary data type name of the dialog, and every nested
		// selection list checks it before answering.
		return CALLBACK_DATA_TYPE_NAME;
	}

	@Override
	public ToolType getToolType() {
		return ToolType.ELN_EXPERIMENT_TOOLBAR;
	}

	@Override
	public boolean shouldPromptForConfirmation() {
		// No separate confirmation is requested. Dismissing the edit dialog already ends the tool
		// without changes.
		return false;
	}

	@Override
	public PluginResult run() throws Throwable {
		// Prompts for exactly one step using default selection options. The step's source is cast
		// to an experiment entry; a null source passes the cast and is handled just below.
		Step step = ProtocolStepSelectionUtil.selectSingleStep(StepSelectionDto.builder().build(), exemplarContext);
		ExperimentEntry experimentEntry = (ExperimentEntry) step.getSource();

		// A step without a source entry ends the tool as unsuccessful, and nothing is changed.
		if (experimentEntry == null) {
			return new PluginResult(false);
		}
		// An empty or null answer means the dialog was dismissed, so nothing is written. An entry
		// whose data type cannot be found never reaches this check, because editExperimentEntry
		// throws a cancel exception instead.
		Map<String, Object> entryDetails = editExperimentEntry(experimentEntry);
		if (MapUtils.isEmpty(entryDetails)) {
			return new PluginResult(false);
		}
		// The type is taken from the entry itself, not from the dialog, because the Entry Type
		// field is read-only. The switch below therefore only casts to the entry's existing class.
		EnbEntryType type = experimentEntry.getEnbEntryType();
		// Common settings are copied for every type. Each boolean falls back to a default when the
		// key is missing or null: true for Removable, Renamable and Show In Template, false for
		// the rest. String values come back as null when absent.
		experimentEntry.setHidden(MapUtils.getBooleanValue(entryDetails, HIDDEN, false));
		experimentEntry.setDescription(MapUtils.getString(entryDetails, ENTRY_DESCRIPTION));
		experimentEntry.setRemovable(MapUtils.getBooleanValue(entryDetails, REMOVABLE, true));
		experimentEntry.setRenamable(MapUtils.getBooleanValue(entryDetails, RENAMABLE, true));
		experimentEntry.setStaticView(MapUtils.getBooleanValue(entryDetails, STATIC_VIEW, false));
		experimentEntry.setRequiredEntry(MapUtils.getBooleanValue(entryDetails, REQUIRED, false));
		experimentEntry.setExperimentEntryName(MapUtils.getString(entryDetails, EXPERIMENT_ENTRY_NAME));
		experimentEntry.setShownInTemplate(MapUtils.getBooleanValue(entryDetails, SHOW_IN_TEMPLATE, true));
		experimentEntry.setEntryRequiresESign(MapUtils.getBooleanValue(entryDetails, REQUIRES_ESIGN, false));
		experimentEntry
				.setInitializationRequired(MapUtils.getBooleanValue(entryDetails, INITIALIZATION_REQUIRED, false));

		// Type-specific values are parsed from the comma-joined names made by extractActualName.
		// The split pattern removes spaces around commas, so " A , B " becomes [A, B]. A missing
		// value becomes the empty string, which splits to [""]; the blank filter removes that
		// where a filter is applied.
		switch (type) {
		case Form:
			ExperimentFormEntry formEntry = (ExperimentFormEntry) experimentEntry;
			formEntry.setDataTypeLayoutName(MapUtils.getString(entryDetails, LAYOUT_NAME));
			formEntry.setFormNameList(Arrays.asList(MapUtils.getString(entryDetails, FORM_NAMES, "").trim().split("\\s*,\\s*"))); //$NON-NLS-1$ //$NON-NLS-2$
			formEntry.setExtensionTypeList(Arrays.stream(MapUtils.getString(entryDetails, EXTENSIONS, "").trim().split("\\s*,\\s*")).filter(StringUtils::isNotBlank).collect(Collectors.toList())); //$NON-NLS-1$ //$NON-NLS-2$
			formEntry.setDataFieldNameList(Arrays.asList(MapUtils.getString(entryDetails, TABLE_COLUMNS, "").trim().split("\\s*,\\s*")) //$NON-NLS-1$ //$NON-NLS-2$
					.stream().filter(StringUtils::isNotBlank).collect(Collectors.toList()));
			break;
		case Table:
			ExperimentTableEntry tableEntry = (ExperimentTableEntry) experimentEntry;
			tableEntry.setDataTypeLayoutName(MapUtils.getString(entryDetails, LAYOUT_NAME));
			tableEntry.setExtensionTypeList(Arrays.stream(MapUtils.getString(entryDetails, EXTENSIONS, "").trim().split("\\s*,\\s*")).filter(StringUtils::isNotBlank).collect(Collectors.toList())); //$NON-NLS-1$ //$NON-NLS-2$
			// Each name is passed as-is to the TableColumn String constructor, including a
			// dot-qualified name such as Other.Volume kept from the prefill.
			tableEntry.setTableColumnList(Arrays.asList(MapUtils.getString(entryDetails, TABLE_COLUMNS, "").trim().split("\\s*,\\s*")) //$NON-NLS-1$ //$NON-NLS-2$
					.stream().map(TableColumn::new).collect(Collectors.toList()));
			break;
		case Plugin:
			ExperimentPluginEntry pluginEntry = (ExperimentPluginEntry) experimentEntry;
			pluginEntry.setPluginName(MapUtils.getString(entryDetails, PLUGIN_NAME));
			break;
		case Attachment:
			// An Attachment entry only takes its copy-bytes flag, which defaults to false when
			// absent.
			ExperimentAttachmentEntry attachmentEntry = (ExperimentAttachmentEntry) experimentEntry;
			attachmentEntry.setCopyAttachmentBytesToTemplate(
					MapUtils.getBooleanValue(entryDetails, COPY_BYTES_TO_TEMPLATE, false));
			break;
		// Any other entry type gets only the common settings above.
		default:
			break;
		}
		// update the local notebookExperiment object
		notebookExperiment.setExperimentEntry(experimentEntry, user);
		// Store the NotebookExperiment object to the server
		((NotebookExperimentManager) getManager(NotebookExperimentManager.class)).storeNotebookExperiment(
				notebookExperiment, clientCallback.getClientCallbackRMI(), user);

		// The result carries the edited entry together with the success flag.
		return new EnbPluginResult(true, new ExperimentEntry[] { experimentEntry });
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private Map<String, Object> editExperimentEntry(ExperimentEntry experimentEntry) throws Throwable {
		// Looks up the entry's data type. An entry without a definition is refused with a warning
		// popup and a cancel exception, which ends the tool instead of returning an empty map.
		DataTypeManager dtMan = dataMgmtServer.getDataTypeManager(user);
		DataTypeDefinition dataTypeDef = dtMan.getDataTypeDefinition(experimentEntry.getDataTypeName());
		if (dataTypeDef == null) {
			clientCallback.displayPopup("Entry Not Supported", //$NON-NLS-1$
					"This experiment entry does not have a data type defined, which is not supported by this tool.", //$NON-NLS-1$
					PopupType.Warning);
			throw new UserRequestedCancelServerException();
		}
		// Field definitions, including those of extension types, keyed by data field name. They
		// are used only to show display names in the Data Fields prefill.
		Map<String, VeloxFieldDefinition<?>> nameToDef = dataTypeDef.getVeloxFieldDefinitionMapWithExtensions(user);
		EnbEntryType type = experimentEntry.getEnbEntryType();
		// Each added field takes the next value of order, so the sequence of addField calls below
		// is the order of the fields on the form.
		int order = 0;

		// The builder's data type name is the tool name, which the selection-list plugins compare
		// with ctx.getDataTypeName().
		FormBuilder fb = new FormBuilder(CALLBACK_DATA_TYPE_NAME, CALLBACK_DATA_TYPE_NAME);

		// Entry Type is read-only and prefilled with the entry's type name. Its choices come from
		// EntryTypeSelectionList.
		Pair<VeloxSelectionFieldDefinition, FieldDefinitionPosition> typePair = fb.addField(
				VeloxFieldDefinition.<VeloxSelectionFieldDefinitionBuilder>selectionFieldBuilder()//
						.dataFieldName(ENTRY_TYPE)//
						.displayName(ENTRY_TYPE)//
						.editable(false)//
						.defaultValue(type.name())//
						.required(true)//
						.directEdit(false)//
						.multiSelect(false)//
						.autoSort(false)//
						.listMode("[Plugin]")//
						.build());
		// The form has four columns (see completeForm). Entry Type, Data Type and the two-column
		// Entry Name fill the first row.
		typePair.getValue().setFormColumn(0);
		typePair.getValue().setOrder(order++);
		typePair.getValue().setFormColumnSpan(1);
		// Each dependent-field list below pairs an Entry Type value with the type-specific fields
		// that do not apply to it, and hideDisabledFields is set. For example, Table lists Form
		// Names, Copy Attachment Bytes and Plugin Name. That leaves Layout Name, Extensions and
		// Data Fields, exactly the values run() reads for a Table.
		typePair.getKey().setHideDisabledFields(true);
		typePair.getKey().setPlugin(EntryTypeSelectionList.class.getName());
		// A blank or null type lists all six type-specific fields.
		typePair.getKey().addDependentFieldList("", new ArrayList<>(Arrays.asList( //$NON-NLS-1$
				LAYOUT_NAME, //
				EXTENSIONS, //
				TABLE_COLUMNS, //
				FORM_NAMES, //
				COPY_BYTES_TO_TEMPLATE, //
				PLUGIN_NAME //
		)));
		typePair.getKey().addDependentFieldList(null, new ArrayList<>(Arrays.asList( //
				LAYOUT_NAME, //
				EXTENSIONS, //
				TABLE_COLUMNS, //
				FORM_NAMES, //
				COPY_BYTES_TO_TEMPLATE, //
				PLUGIN_NAME //
		)));
		typePair.getKey().addDependentFieldList(EnbEntryType.Table.name(), new ArrayList<>(Arrays.asList( //
				FORM_NAMES, //
				COPY_BYTES_TO_TEMPLATE, //
				PLUGIN_NAME //
		)));
		// Form leaves Layout Name, Extensions, Form Names and Data Fields, which are all set by
		// run() for a Form.
		typePair.getKey().addDependentFieldList(EnbEntryType.Form.name(), new ArrayList<>(Arrays.asList( //
				COPY_BYTES_TO_TEMPLATE, //
				PLUGIN_NAME //
		)));
		// Attachment leaves only Copy Attachment Bytes, and Plugin leaves only Plugin Name.
		typePair.getKey().addDependentFieldList(EnbEntryType.Attachment.name(), new ArrayList<>(Arrays.asList( //
				LAYOUT_NAME, //
				EXTENSIONS, //
				TABLE_COLUMNS, //
				FORM_NAMES, //
				PLUGIN_NAME //
		)));
		typePair.getKey().addDependentFieldList(EnbEntryType.Plugin.name(), new ArrayList<>(Arrays.asList( //
				LAYOUT_NAME, //
				EXTENSIONS, //
				TABLE_COLUMNS, //
				FORM_NAMES, //
				COPY_BYTES_TO_TEMPLATE //
		)));

		// Data Type is read-only and prefilled as "Display (NAME)". The other selection lists read
		// it back from the field map and strip the display part with extractActualName.
		Pair<VeloxSelectionFieldDefinition, FieldDefinitionPosition> dataTypePair = fb.addField(
				VeloxFieldDefinition.<VeloxSelectionFieldDefinitionBuilder>selectionFieldBuilder()//
						.dataFieldName(DATA_TYPE_NAME)//
						.displayName(DATA_TYPE_NAME)//
						.required(true)//
						.editable(false)//
						.defaultValue(dataTypeDef.getDisplayName(user) + " (" + experimentEntry.getDataTypeName() + ")") //$NON-NLS-1$ //$NON-NLS-2$
						.directEdit(false)//
						.multiSelect(false)//
						.listMode("[Plugin]")//
						.build());
		dataTypePair.getValue().setFormColumn(1);
		dataTypePair.getValue().setOrder(order++);
		dataTypePair.getValue().setFormColumnSpan(1);
		dataTypePair.getKey().setPlugin(EntryDataTypeSelectionList.class.getName());

		// Entry Name is required, holds up to 200 characters, and spans the last two columns of
		// the first row.
		Pair<VeloxStringFieldDefinition, FieldDefinitionPosition> entryNamePair = fb
				.addField(VeloxFieldDefinition.<VeloxStringFieldDefinitionBuilder>stringFieldBuilder()//
						.dataFieldName(EXPERIMENT_ENTRY_NAME)//
						.displayName(EXPERIMENT_ENTRY_NAME)//
						.required(true)//
						.maxLength(200)//
						.defaultValue(experimentEntry.getExperimentEntryName())//
						.build());
		entryNamePair.getValue().setFormColumn(2);
		entryNamePair.getValue().setOrder(order++);
		entryNamePair.getValue().setFormColumnSpan(2);

		// Description is a five-line HTML editor field of up to 4000 characters that takes a full
		// row.
		Pair<VeloxStringFieldDefinition, FieldDefinitionPosition> descriptionPair = fb
				.addField(VeloxFieldDefinition.<VeloxStringFieldDefinitionBuilder>stringFieldBuilder()//
						.dataFieldName(ENTRY_DESCRIPTION)//
						.displayName(ENTRY_DESCRIPTION)//
						.maxLength(4000)//
						.numLines(5)//
						.htmlEditor(true)//
						.defaultValue(experimentEntry.getDescription())//
						.build());
		descriptionPair.getValue().setFormColumn(0);
		descriptionPair.getValue().setOrder(order++);
		descriptionPair.getValue().setFormColumnSpan(4);

		// The eight checkboxes fill two rows of four columns. Each prefill uses
		// Boolean.TRUE.equals, so a null flag on the entry shows as unchecked.
		Pair<VeloxBooleanFieldDefinition, FieldDefinitionPosition> showInTemplatePair = fb.addField(
				VeloxFieldDefinition.<VeloxBooleanFieldDefinitionBuilder>booleanFieldBuilder() // NOSONAR
						.dataFieldName(SHOW_IN_TEMPLATE) //
						.displayName(SHOW_IN_TEMPLATE) //
						.required(true) //
						.defaultValue(Boolean.TRUE.equals(experimentEntry.isShownInTemplate())) //
						.build());
		showInTemplatePair.getValue().setFormColumn(0);
		showInTemplatePair.getValue().setOrder(order++);
		showInTemplatePair.getValue().setFormColumnSpan(1);

		Pair<VeloxBooleanFieldDefinition, FieldDefinitionPosition> staticViewPair = fb.addField(
				VeloxFieldDefinition.<VeloxBooleanFieldDefinitionBuilder>booleanFieldBuilder() // NOSONAR
						.dataFieldName(STATIC_VIEW) //
						.displayName(STATIC_VIEW) //
						.required(true) //
						.defaultValue(Boolean.TRUE.equals(experimentEntry.isStaticView()))
						.build());
		staticViewPair.getValue().setFormColumn(1);
		staticViewPair.getValue().setOrder(order++);
		staticViewPair.getValue().setFormColumnSpan(1);

		Pair<VeloxBooleanFieldDefinition, FieldDefinitionPosition> hiddenPair = fb.addField(
				VeloxFieldDefinition.<VeloxBooleanFieldDefinitionBuilder>booleanFieldBuilder() // NOSONAR
						.dataFieldName(HIDDEN) //
						.displayName(HIDDEN) //
						.required(true) //
						.defaultValue(Boolean.TRUE.equals(experimentEntry.isHidden())) //
						.build());
		hiddenPair.getValue().setFormColumn(2);
		hiddenPair.getValue().setOrder(order++);
		hiddenPair.getValue().setFormColumnSpan(1);

		Pair<VeloxBooleanFieldDefinition, FieldDefinitionPosition> removablePair = fb.addField(
				VeloxFieldDefinition.<VeloxBooleanFieldDefinitionBuilder>booleanFieldBuilder() // NOSONAR
						.dataFieldName(REMOVABLE) //
						.displayName(REMOVABLE) //
						.required(true) //
						.defaultValue(Boolean.TRUE.equals(experimentEntry.isRemovable())) //
						.build());
		removablePair.getValue().setFormColumn(3);
		removablePair.getValue().setOrder(order++);
		removablePair.getValue().setFormColumnSpan(1);

		Pair<VeloxBooleanFieldDefinition, FieldDefinitionPosition> renamablePair = fb.addField(
				VeloxFieldDefinition.<VeloxBooleanFieldDefinitionBuilder>booleanFieldBuilder() // NOSONAR
						.dataFieldName(RENAMABLE) //
						.displayName(RENAMABLE) //
						.required(true) //
						.defaultValue(Boolean.TRUE.equals(experimentEntry.isRenamable())) //
						.build());
		renamablePair.getValue().setFormColumn(0);
		renamablePair.getValue().setOrder(order++);
		renamablePair.getValue().setFormColumnSpan(1);

		Pair<VeloxBooleanFieldDefinition, FieldDefinitionPosition> requiredPair = fb.addField(
				VeloxFieldDefinition.<VeloxBooleanFieldDefinitionBuilder>booleanFieldBuilder() // NOSONAR
						.dataFieldName(REQUIRED) //
						.displayName(REQUIRED) //
						.required(true) //
						.defaultValue(Boolean.TRUE.equals(experimentEntry.isRequiredEntry())) //
						.build());
		requiredPair.getValue().setFormColumn(1);
		requiredPair.getValue().setOrder(order++);
		requiredPair.getValue().setFormColumnSpan(1);

		Pair<VeloxBooleanFieldDefinition, FieldDefinitionPosition> eSignPair = fb.addField(
				VeloxFieldDefinition.<VeloxBooleanFieldDefinitionBuilder>booleanFieldBuilder() // NOSONAR
						.dataFieldName(REQUIRES_ESIGN) //
						.displayName(REQUIRES_ESIGN) //
						.required(true) //
						.defaultValue(Boolean.TRUE.equals(experimentEntry.entryRequiresESign())) //
						.build());
		eSignPair.getValue().setFormColumn(2);
		eSignPair.getValue().setOrder(order++);
		eSignPair.getValue().setFormColumnSpan(1);

		Pair<VeloxBooleanFieldDefinition, FieldDefinitionPosition> initRequiredPair = fb.addField(
				VeloxFieldDefinition.<VeloxBooleanFieldDefinitionBuilder>booleanFieldBuilder() // NOSONAR
						.dataFieldName(INITIALIZATION_REQUIRED) //
						.displayName(INITIALIZATION_REQUIRED) //
						.required(true) //
						.defaultValue(Boolean.TRUE.equals(experimentEntry.isInitializationRequired())) //
						.build());
		initRequiredPair.getValue().setFormColumn(3);
		initRequiredPair.getValue().setOrder(order++);
		initRequiredPair.getValue().setFormColumnSpan(1);

		// Only an Attachment entry has a copy-bytes flag to show. For every other type the box
		// starts unchecked, and run() does not read it.
		Pair<VeloxBooleanFieldDefinition, FieldDefinitionPosition> copyBytesPair = fb.addField(
				VeloxFieldDefinition.<VeloxBooleanFieldDefinitionBuilder>booleanFieldBuilder() // NOSONAR
						.dataFieldName(COPY_BYTES_TO_TEMPLATE) //
						.displayName(COPY_BYTES_TO_TEMPLATE) //
						.required(true) //
						.defaultValue(EnbEntryType.Attachment.equals(type)
								? ((ExperimentAttachmentEntry) experimentEntry).isCopyAttachmentBytesToTemplate()
								: false) //
						.build());
		copyBytesPair.getValue().setFormColumn(0);
		copyBytesPair.getValue().setOrder(order++);
		copyBytesPair.getValue().setFormColumnSpan(4);

		// Plugin Name is prefilled only for Plugin entries and starts null for all other types.
		Pair<VeloxStringFieldDefinition, FieldDefinitionPosition> pluginNamePair = fb
				.addField(VeloxFieldDefinition.<VeloxStringFieldDefinitionBuilder>stringFieldBuilder()//
						.dataFieldName(PLUGIN_NAME)//
						.displayName(PLUGIN_NAME)//
						.required(true)//
						.maxLength(1000)//
						.defaultValue(EnbEntryType.Plugin.equals(type) ? ((ExperimentPluginEntry) experimentEntry).getPluginName()
								: null)//
						.build());
		pluginNamePair.getValue().setFormColumn(0);
		pluginNamePair.getValue().setOrder(order++);
		pluginNamePair.getValue().setFormColumnSpan(4);

		// Layout Name
		String layoutName = null;
		// Only Form and Table entries carry a layout name. Every other type falls through to the
		// default layout.
		if (EnbEntryType.Form.equals(type)) {
			layoutName = ((ExperimentFormEntry) experimentEntry).getDataTypeLayoutName();
		} else if (EnbEntryType.Table.equals(type)) {
			layoutName = ((ExperimentTableEntry) experimentEntry).getDataTypeLayoutName();
		}
		DataTypeLayout layout = null;
		// A blank stored name skips the lookup. If no named layout is found, the default layout is
		// loaded and useLayout becomes false. Layout Name then starts empty, but the default
		// layout is still used to resolve form names below.
		if (StringUtils.isNotBlank(layoutName)) {
			layout = dataTypeDef.getDataTypeLayout(layoutName, user);
		}
		boolean useLayout = true;
		if (layout == null) {
			useLayout = false;
			layout = dataTypeDef.getDefaultDataTypeLayout(user);
		}
		Pair<VeloxSelectionFieldDefinition, FieldDefinitionPosition> layoutNamePair = fb.addField(
				VeloxFieldDefinition.<VeloxSelectionFieldDefinitionBuilder>selectionFieldBuilder()//
						.dataFieldName(LAYOUT_NAME)//
						.displayName(LAYOUT_NAME)//
						.required(true)//
						.directEdit(false)//
						.multiSelect(false)//
						.listMode("[Plugin]")//
						.defaultValue(!useLayout ? null : layout.getDisplayName() + " (" + layout.getLayoutName() + ")")//
						.build());
		layoutNamePair.getValue().setFormColumn(0);
		layoutNamePair.getValue().setOrder(order++);
		layoutNamePair.getValue().setFormColumnSpan(4);
		layoutNamePair.getKey().setPlugin(EntryLayoutNameSelectionList.class.getName());

		// Extensions
		List<String> extensionsToUse = new ArrayList<>();
		// Form and Table entries supply their stored extension types. Other types keep the empty
		// list and get no prefill.
		if (EnbEntryType.Form.equals(type)) {
			extensionsToUse = ((ExperimentFormEntry) experimentEntry).getExtensionTypeList();
		} else if (EnbEntryType.Table.equals(type)) {
			extensionsToUse = ((ExperimentTableEntry) experimentEntry).getExtensionTypeList();
		}
		// Stored extension type names are shown as "Display (NAME)" joined with commas, the same
		// shape that EntryExtensionSelectionList offers and extractActualName reverses.
		// dtMan.getDisplayName is called inside the stream through
		// IterableUtil.throwingFunctionWrapper.
		Pair<VeloxSelectionFieldDefinition, FieldDefinitionPosition> extensionsPair = fb.addField(
				VeloxFieldDefinition.<VeloxSelectionFieldDefinitionBuilder>selectionFieldBuilder()//
						.dataFieldName(EXTENSIONS)//
						.displayName(EXTENSIONS)//
						.required(false)//
						.directEdit(false)//
						.multiSelect(true)//
						.listMode("[Plugin]")//
						.defaultValue(IterableUtil.isBlank(extensionsToUse) ? null
								: extensionsToUse.stream().map(IterableUtil.throwingFunctionWrapper(extension -> {
								return dtMan.getDisplayName(extension) + " (" + extension + ")";
							})).collect(Collectors.joining(",")))//
						.build());
		extensionsPair.getValue().setFormColumn(0);
		extensionsPair.getValue().setOrder(order++);
		extensionsPair.getValue().setFormColumnSpan(4);
		extensionsPair.getKey().setPlugin(EntryExtensionSelectionList.class.getName());

		// Form Names
		final DataTypeLayout layoutFin = layout;
		// The layout is copied to a final local because the lambda needs an effectively final
		// variable. Form names are prefilled only for Form entries, each resolved against that
		// layout. A name the layout lacks maps to null, and the blank filter drops it from the
		// prefill. A null stored list is treated as empty.
		@SuppressWarnings("squid:S1604")
		Pair<VeloxSelectionFieldDefinition, FieldDefinitionPosition> formNamesPair = fb.addField(
				VeloxFieldDefinition.<VeloxSelectionFieldDefinitionBuilder>selectionFieldBuilder()//
						.dataFieldName(FORM_NAMES)//
						.displayName(FORM_NAMES)//
						.required(true)//
						.directEdit(false)//
						.autoSort(false)//
						.multiSelect(true)//
						.listMode("[Plugin]")//
						.defaultValue(EnbEntryType.Form.equals(type)
								? ObjectUtils.defaultIfNull(((ExperimentFormEntry) experimentEntry).getFormNameList(),
										new ArrayList<>()).stream().map(formName -> {
											DataFormComponent form = layoutFin.getDataFormComponent(formName);
											return form == null ? null
													: form.getDisplayName() + " (" + form.getComponentName() + ")";
										}).filter(StringUtils::isNotBlank).collect(Collectors.joining(","))
								: null)
						.build());
		formNamesPair.getValue().setFormColumn(0);
		formNamesPair.getValue().setOrder(order++);
		formNamesPair.getValue().setFormColumnSpan(4);
		formNamesPair.getKey().setPlugin(EntryFormNameSelectionList.class.getName());

		// Table Columns
		List<String> fieldsToShow = new ArrayList<>();
		// Form entries give plain field names. Table entries give each column's field name,
		// prefixed with its data type and a dot when the column names one: data type Other and
		// field Volume give Other.Volume.
		if (EnbEntryType.Form.equals(type)) {
			fieldsToShow = ((ExperimentFormEntry) experimentEntry).getDataFieldNameList();
		} else if (EnbEntryType.Table.equals(type)) {
			fieldsToShow = (((ExperimentTableEntry) experimentEntry).getTableColumnList()).stream().map(col -> {
				String dataType = col.getDataTypeName();
				String fieldName = col.getDataFieldName();
				return StringUtils.isBlank(dataType) ? fieldName : (dataType + "." + fieldName);
			}).collect(Collectors.toList());
		}
		// Names found in nameToDef show as "Display (name)", and any other name, such as a
		// dot-qualified one, shows raw. Data Fields is required only for Table entries.
		Pair<VeloxSelectionFieldDefinition, FieldDefinitionPosition> tableColumnsPair = fb.addField(
				VeloxFieldDefinition.<VeloxSelectionFieldDefinitionBuilder>selectionFieldBuilder()//
						.dataFieldName(TABLE_COLUMNS)//
						.displayName(TABLE_COLUMNS)//
						.required(EnbEntryType.Table.equals(type))//
						.directEdit(false)//
						.autoSort(false)//
						.multiSelect(true)//
						.listMode("[Plugin]")//
						.defaultValue(IterableUtil.isBlank(fieldsToShow) ? null : fieldsToShow.stream()
								.map(field -> nameToDef.get(field) == null ? field : nameToDef.get(field).getDisplayName() + " (" + field + ")")
								.collect(Collectors.joining(",")))
						.build());
		tableColumnsPair.getValue().setFormColumn(0);
		tableColumnsPair.getValue().setOrder(order++);
		tableColumnsPair.getValue().setFormColumnSpan(4);
		tableColumnsPair.getKey().setPlugin(EntryTableColumnSelectionList.class.getName());

		// Shows the four-column form built above and returns the user's answers keyed by data
		// field name.
		Map<String, Object> entryDetails = clientCallback.showFieldEntryDialog("Add Entry", //$NON-NLS-1$
				"Enter the details for a new Entry:", //$NON-NLS-1$
				fb.completeForm("Add Entry", 4).getTemporaryDataType(), //$NON-NLS-1$
				user);
		// A null or empty answer is passed back unchanged, and run() stops there.
		if (MapUtils.isEmpty(entryDetails)) {
			return entryDetails;
		}

		// Selection values arrive in display form and each is reduced to the names inside the
		// parentheses; "Main (MainLayout)" becomes "MainLayout". Map.replace only touches keys
		// already in the map, so absent fields stay absent.
		entryDetails.replace(EXTENSIONS, extractActualName(MapUtils.getString(entryDetails, EXTENSIONS)));
		entryDetails.replace(FORM_NAMES, extractActualName(MapUtils.getString(entryDetails, FORM_NAMES)));
		entryDetails.replace(LAYOUT_NAME, extractActualName(MapUtils.getString(entryDetails, LAYOUT_NAME)));
		entryDetails.replace(TABLE_COLUMNS, extractActualName(MapUtils.getString(entryDetails, TABLE_COLUMNS)));
		entryDetails.replace(DATA_TYPE_NAME, extractActualName(MapUtils.getString(entryDetails, DATA_TYPE_NAME)));
		return entryDetails;
	}

	/**
	 * Reverses the "Display (NAME)" format used by the prefills and selection lists, for one value
	 * or a comma-separated list. Blank or null input returns null. Each item yields the text
	 * inside its last parentheses, or the item itself when it lacks "(" or ")": "A (X), B" gives
	 * "X,B".
	 */
	private static String extractActualName(String value) {
		if (StringUtils.isBlank(value = StringUtils.trim(value))) {
			return null;
		}
		// Items are split on commas, with spaces around each comma removed.
		List<String> names = new ArrayList<>(Arrays.asList(value.split("\\s*,\\s*"))); //$NON-NLS-1$
		// One matcher is created on an empty string and reset for each item that needs the
		// pattern, instead of creating a new matcher per name.
		Matcher nameMatcher = ACTUAL_NAME_PATTERN.matcher(""); //$NON-NLS-1$
		List<String> actualNames = new ArrayList<>();
		for (String name : names) {
			// Items with more than one "(" use ACTUAL_NAME_PATTERN. It finds a "(" whose text
			// reaches another "(" before any ")", then captures everything up to the final ")".
			// For "Label (A(B))" it captures "A(B)". An item the pattern does not match adds
			// nothing.
			if (StringUtils.countMatches(name, '(') > 1) {
				if ((nameMatcher = nameMatcher.reset(name)).find()) {
					actualNames.add(nameMatcher.group(1));
				}
				continue;
			}
			// With one or no "(", the text between the last "(" and the last ")" is the name;
			// "Main (MainLayout)" gives "MainLayout".
			int startIndex = name.lastIndexOf("("); //NOSONAR //$NON-NLS-1$
			int endIndex = name.lastIndexOf(")"); //NOSONAR //$NON-NLS-1$
			if (startIndex == -1 || endIndex == -1) {
				actualNames.add(name);
			} else {
				actualNames.add(name.substring(name.lastIndexOf("(") + 1, name.lastIndexOf(")"))); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		// Names are joined with bare commas, and run() splits them again.
		return StringUtils.join(actualNames, ","); //$NON-NLS-1$
	}

	/**
	 * Offers the fields placed on the forms of the chosen layout as "Display (NAME)" values. Like
	 * every nested list, it returns an empty result for any other data type or field.
	 */
	public static final class EntryTableColumnSelectionList extends ExemplarVeloxServerPlugin<SelectionListContext>
			implements SelectionListPlugin {

		@Override
		protected PluginResult run(SelectionListContext ctx) throws Throwable {
			// Both Layout Name and Data Type must already hold values. If either is blank after
			// stripping the display text, the list is empty.
			if (CALLBACK_DATA_TYPE_NAME.equalsIgnoreCase(ctx.getDataTypeName())
					&& TABLE_COLUMNS.equalsIgnoreCase(ctx.getDataFieldName())) {
				String layout = extractActualName(MapUtils.getString(ctx.getFieldMap(), LAYOUT_NAME));
				String dataType = extractActualName(MapUtils.getString(ctx.getFieldMap(), DATA_TYPE_NAME));
				if (StringUtils.isAnyBlank(layout, dataType)) {
					return new PluginResult();
				}
				// Field definitions include extension types. Any form position whose field has no
				// definition is skipped.
				DataTypeDefinition def = getInstance(DataTypeManager.class).getDataTypeDefinition(dataType);
				Map<String, VeloxFieldDefinition<?>> nameToFieldDef = def
						.getVeloxFieldDefinitionMapWithExtensions(user);
				List<DataFormComponent> forms = def.getDataTypeLayout(layout, user).getDataTypeLayoutComponentList()
						.stream().filter(c -> c instanceof DataFormComponent).map(DataFormComponent.class::cast)
						.collect(Collectors.toList());
				List<Object> fields = new ArrayList<>();
				for (DataFormComponent form : forms) {
					for (FieldDefinitionPosition pos : form.getFieldDefinitionPositionList()) {
						VeloxFieldDefinition<?> fieldDef = nameToFieldDef.get(pos.getDataFieldName());
						if (fieldDef == null) {
							continue;
						}
						fields.add(fieldDef.getDisplayName() + " (" + fieldDef.getDataFieldName() + ")");
					}
				}
				return new PluginResult(fields);
			}
			return new PluginResult();
		}

	}

	/**
	 * Lists the form components of the chosen layout as "Display (component name)".
	 * extractActualName turns these back into the component names that run() stores. Both Layout
	 * Name and Data Type must be set.
	 */
	public static final class EntryFormNameSelectionList extends ExemplarVeloxServerPlugin<SelectionListContext>
			implements SelectionListPlugin {

		@Override
		protected PluginResult run(SelectionListContext ctx) throws Throwable {
			if (CALLBACK_DATA_TYPE_NAME.equalsIgnoreCase(ctx.getDataTypeName())
					&& FORM_NAMES.equalsIgnoreCase(ctx.getDataFieldName())) {
				String layout = extractActualName(MapUtils.getString(ctx.getFieldMap(), LAYOUT_NAME));
				String dataType = extractActualName(MapUtils.getString(ctx.getFieldMap(), DATA_TYPE_NAME));
				if (StringUtils.isAnyBlank(layout, dataType)) {
					return new PluginResult();
				}
				List<DataFormComponent> forms = getInstance(DataTypeManager.class).getDataTypeDefinition(dataType)
						.getDataTypeLayout(layout, user).getDataTypeLayoutComponentList().stream()
						.filter(c -> c instanceof DataFormComponent).map(DataFormComponent.class::cast)
						.collect(Collectors.toList());
				List<Object> formNames = new ArrayList<>();
				for (DataFormComponent form : forms) {
					formNames.add(form.getDisplayName() + " (" + form.getComponentName() + ")");
				}
				return new PluginResult(formNames);
			}
			return new PluginResult();
		}

	}

	/**
	 * Lists the extension child types of the chosen data type. Only Data Type needs to be set.
	 */
	public static final class EntryExtensionSelectionList extends ExemplarVeloxServerPlugin<SelectionListContext>
			implements SelectionListPlugin {

		@Override
		protected PluginResult run(SelectionListContext ctx) throws Throwable {
			if (CALLBACK_DATA_TYPE_NAME.equalsIgnoreCase(ctx.getDataTypeName())
					&& EXTENSIONS.equalsIgnoreCase(ctx.getDataFieldName())) {
				String dataType = extractActualName(MapUtils.getString(ctx.getFieldMap(), DATA_TYPE_NAME));
				if (StringUtils.isBlank(dataType)) {
					return new PluginResult();
				}
				List<DataTypeDefinition> defs = getInstance(DataTypeManager.class).getDataTypeDefinition(dataType)
						.getExtensionChildTypes(user);
				List<Object> extensions = new ArrayList<>();
				for (DataTypeDefinition def : defs) {
					extensions.add(def.getDisplayName(user) + " (" + def.getDataTypeName() + ")");
				}
				return new PluginResult(extensions);
			}
			return new PluginResult();
		}

	}

	/**
	 * Lists every layout of the chosen data type, in the same "Display (name)" shape used for the
	 * Layout Name prefill.
	 */
	public static final class EntryLayoutNameSelectionList extends ExemplarVeloxServerPlugin<SelectionListContext>
			implements SelectionListPlugin {

		@Override
		protected PluginResult run(SelectionListContext ctx) throws Throwable {
			if (CALLBACK_DATA_TYPE_NAME.equalsIgnoreCase(ctx.getDataTypeName())
					&& LAYOUT_NAME.equalsIgnoreCase(ctx.getDataFieldName())) {
				String dataType = extractActualName(MapUtils.getString(ctx.getFieldMap(), DATA_TYPE_NAME));
				if (StringUtils.isBlank(dataType)) {
					return new PluginResult();
				}
				List<DataTypeLayout> layouts = getInstance(DataTypeManager.class).getDataTypeDefinition(dataType)
						.getDataTypeLayoutList(user);
				List<Object> layoutNames = new ArrayList<>();
				for (DataTypeLayout layout : layouts) {
					layoutNames.add(layout.getDisplayName() + " (" + layout.getLayoutName() + ")");
				}
				return new PluginResult(layoutNames);
			}
			return new PluginResult();
		}

	}

	/**
	 * Lists every data type definition and needs no other form value. The dialog shows Data Type
	 * as read-only.
	 */
	public static final class EntryDataTypeSelectionList extends ExemplarVeloxServerPlugin<SelectionListContext>
			implements SelectionListPlugin {

		@Override
		protected PluginResult run(SelectionListContext ctx) throws Throwable {
			if (CALLBACK_DATA_TYPE_NAME.equalsIgnoreCase(ctx.getDataTypeName())
					&& DATA_TYPE_NAME.equalsIgnoreCase(ctx.getDataFieldName())) {
				List<DataTypeDefinition> dataTypeDefs = getInstance(DataTypeManager.class).getDataTypeDefinitionList();
				List<Object> dataTypes = new ArrayList<>();
				for (DataTypeDefinition def : dataTypeDefs) {
					dataTypes.add(def.getDisplayName(user) + " (" + def.getDataTypeName() + ")");
				}
				return new PluginResult(dataTypes);
			}
			return new PluginResult();
		}

	}

	/**
	 * Offers the four entry types that run() handles in its switch: Form, Table, Plugin and
	 * Attachment. These names match the values used in the Entry Type field's dependent-field
	 * lists.
	 */
	public static final class EntryTypeSelectionList extends ExemplarVeloxServerPlugin<SelectionListContext>
			implements SelectionListPlugin {

		@Override
		protected PluginResult run(SelectionListContext ctx) throws Throwable {
			if (CALLBACK_DATA_TYPE_NAME.equalsIgnoreCase(ctx.getDataTypeName())
					&& ENTRY_TYPE.equalsIgnoreCase(ctx.getDataFieldName())) {
				return new PluginResult(
						new ArrayList<>(
								Arrays.asList(EnbEntryType.Form.name(), EnbEntryType.Table.name(), EnbEntryType.Plugin.name(),
										EnbEntryType.Attachment.name())));
			}
			return new PluginResult();
		}

	}

}
