/*
 * Adds a new entry to the current notebook experiment from an ELN toolbar button. run first shows
 * a four-column field-entry form built in createExperimentEntry, whose selection fields are filled
 * by the nested selection-list plugins. Those plugins read the values already entered and label
 * each option as "Display (Name)", which extractActualName later reduces back to the name. run
 * then picks a tab and creates the entry by reflectively calling the NotebookExperiment method
 * mapped to the chosen entry type. It applies the user's flags and type-specific settings,
 * optionally attaches selected records, and stores the experiment before returning a directive
 * that points at the new entry.
 */
package com.renlavex.devplugins.tools.eln.experiment;

import com.renlavex.api.datarecord.DataRecord;
import com.renlavex.api.datatype.DataTypeDefinition;
import com.renlavex.api.datatype.datatypelayout.DataFormComponent;
import com.renlavex.api.datatype.datatypelayout.DataTypeLayout;
import com.renlavex.api.datatype.fielddefinition.FieldDefinitionPosition;
import com.renlavex.api.datatype.fielddefinition.VeloxBooleanFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxSelectionFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxStringFieldDefinition;
import com.renlavex.api.datatype.pojo.TableColumn;
import com.renlavex.api.eln.experimententry.EnbEntry.EnbEntryType;
import com.renlavex.api.eln.experimententry.ExperimentAttachmentEntry;
import com.renlavex.api.eln.experimententry.ExperimentEntry;
import com.renlavex.api.eln.experimententry.ExperimentEntryCriteria;
import com.renlavex.api.eln.experimententry.ExperimentEntryStatus;
import com.renlavex.api.eln.experimententry.ExperimentFormEntry;
import com.renlavex.api.eln.experimententry.ExperimentPluginEntry;
import com.renlavex.api.eln.experimententry.ExperimentTableEntry;
import com.renlavex.api.eln.experimententry.ExperimentTempDataEntry;
import com.renlavex.api.eln.notebookexperiment.NotebookExperiment;
import com.renlavex.api.eln.notebookexperiment.NotebookExperimentTab;
import com.renlavex.api.eln.notebookmanager.NotebookExperimentManager;
import com.renlavex.api.exception.recoverability.serverexception.UserRequestedCancelServerException;
import com.renlavex.api.plugin.EnbPluginResult;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.plugin.directive.ExperimentEntryDirective;
import com.renlavex.api.plugin.invocation.SelectionListPlugin;
import com.renlavex.api.plugin.invocation.context.SelectionListContext;
import com.renlavex.api.servermanager.DataTypeManager;
import com.renlavex.api.user.User;
import com.renlavex.api.util.PopupType;
import com.renlavex.api.util.SearchCriteria;
import com.renlavex.api.util.SearchCriteria.SearchType;
import com.renlavex.api.util.ServerException;
import com.renlavex.devplugins.ToolType;
import com.renlavex.devplugins.buttons.DefaultButtonPlugin;
import com.renlavex.sapio.commons.collection.iterable.IterableUtil;
import com.renlavex.sapio.commons.exemplar.definition.form.FormBuilder;
import com.renlavex.sapio.commons.exemplar.plugin.veloxplugin.ExemplarVeloxServerPlugin;
import com.renlavex.sapioutils.shared.managers.ManagerContext;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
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
 * Notebook Button plugin to add a new entry to the current notebook experiment.
 */
public class AddEntryNotebookButton extends DefaultButtonPlugin {

	/**
	 * Serves as both the temporary data type name and the title of the form; each selection-list
	 * plugin compares the context's data type name with it, ignoring case, so it answers only for
	 * this form.
	 */
	private static final String CALLBACK_DATA_TYPE_NAME = "Add Entry";
	/**
	 * These constants are the data field names of the form, and so the keys of the map the dialog
	 * returns; the plugins also match on them to decide which field is asking.
	 */
	private static final String ENTRY_TYPE = "Entry Type";
	private static final String EXPERIMENT_ENTRY_NAME = "Entry Name";
	private static final String DATA_TYPE_NAME = "Data Type";
	private static final String ENTRY_DESCRIPTION = "Entry Description";
	private static final String STATIC_VIEW = "Static View?";
	private static final String SHOW_IN_TEMPLATE = "Show In Template?";
	private static final String HIDDEN = "Hidden?";
	private static final String REMOVABLE = "Removable?";
	private static final String RENAMABLE = "Renamable?";
	private static final String REQUIRED = "Required?";
	private static final String REQUIRES_ESIGN = "Requires E-Sign?";
	private static final String INITIALIZATION_REQUIRED = "Initialization Required?";
	private static final String LAYOUT_NAME = "Layout Name";
	private static final String EXTENSIONS = "Extensions";
	private static final String PLUGIN_NAME = "Plugin Name";
	private static final String COPY_BYTES_TO_TEMPLATE = "Copy Attachment Bytes to Template?";
	private static final String FORM_NAMES = "Form Names";
	private static final String TABLE_COLUMNS = "Data Fields";

	/**
	 * Given as the list mode of each selection field in the form, each of which is also given a
	 * plugin class through setPlugin.
	 */
	private static final String SELECTION_LIST_PLUGIN = "[Plugin]";

	/**
	 * Matches from the last opening parenthesis whose following text reaches another '(' before
	 * any ')', and captures up to the final ')'. For "A (b (c))" the '(' before c is rejected
	 * because "c)" follows it, the one before b is accepted, and group 1 is "b (c)". For "D (x)
	 * (NAME)" every '(' reaches a ')' first, so find fails.
	 */
	private static final Pattern ACTUAL_NAME_PATTERN = Pattern.compile(".*\\((?![^(]*\\))(.*)\\)");

	/**
	 * Keyed by entry type; each value is the NotebookExperiment add method taking
	 * (ExperimentEntryCriteria, User), so run can create any of the five types with a single
	 * invoke call.
	 */
	private static final Map<EnbEntryType, Method> ENTRY_TYPE_TO_CREATION_METHOD = new HashMap<>();

	static {
		// The methods are looked up once when the class loads, and any Throwable from these
		// lookups is caught here so class loading does not fail; the map then keeps only the puts
		// that completed first.
		try {
			ENTRY_TYPE_TO_CREATION_METHOD.put(EnbEntryType.Form, NotebookExperiment.class
					.getMethod("addExperimentFormEntry", ExperimentEntryCriteria.class, User.class));
			ENTRY_TYPE_TO_CREATION_METHOD.put(EnbEntryType.Table, NotebookExperiment.class
					.getMethod("addExperimentTableEntry", ExperimentEntryCriteria.class, User.class));
			ENTRY_TYPE_TO_CREATION_METHOD.put(EnbEntryType.Plugin, NotebookExperiment.class
					.getMethod("addExperimentPluginEntry", ExperimentEntryCriteria.class, User.class));
			ENTRY_TYPE_TO_CREATION_METHOD.put(EnbEntryType.Attachment, NotebookExperiment.class
					.getMethod("addExperimentAttachmentEntry", ExperimentEntryCriteria.class, User.class));
			ENTRY_TYPE_TO_CREATION_METHOD.put(EnbEntryType.TempData, NotebookExperiment.class
					.getMethod("addExperimentTempDataEntry", ExperimentEntryCriteria.class, User.class));
		} catch (Throwable e) {
			//ignore
		}
	}

	public AddEntryNotebookButton(ManagerContext context) {
		super(context);
	}

	@Override
	public String getToolName() {
		return "Add Entry";
	}

	@Override
	public ToolType getToolType() {
		return ToolType.ELN_EXPERIMENT_TOOLBAR;
	}

	@Override
	public boolean shouldPromptForConfirmation() {
		return false;
	}

	@Override 
	public PluginResult run() throws Throwable {
		// An empty or null map from the form ends the run with a false result before any tab is
		// chosen or entry created.
		Map<String, Object> entryDetails = createExperimentEntry();
		if(MapUtils.isEmpty(entryDetails))
			return new PluginResult(false);

		// The entry type is one of the five enum names offered by EntryTypeSelectionList and is
		// not passed through extractActualName, so valueOf maps it straight back.
		EnbEntryType type = EnbEntryType
				.valueOf(MapUtils.getString(entryDetails, ENTRY_TYPE));
		NotebookExperimentTab tab = getNotebookTab();

		//Adding to the first column, after all existing items in the tab.
		//columnSpan is the tab's max columns, defaulting to 4 if not set.
		int tabEntrySize = notebookExperiment.getNotebookExperimentTabEntryList(tab, user).size();
		int maxColumns = ObjectUtils.defaultIfNull(tab.getMaxColumns(), 4);

		// Example: with three entries already on a tab whose max columns is unset, the new entry
		// gets order 4, column 0 and span 4, taking a full row below them. Static view defaults to
		// false and show-in-template to true if their keys are absent.
		ExperimentEntryCriteria experimentEntryCriteria = ExperimentEntryCriteria.builder()
				.columnOrder(0)
				.columnSpan(maxColumns)
				.order(tabEntrySize + 1)
				.dataTypeName(MapUtils.getString(entryDetails, DATA_TYPE_NAME))
				.experimentEntryName(MapUtils.getString(entryDetails, EXPERIMENT_ENTRY_NAME))
				.isStaticView(MapUtils.getBooleanValue(entryDetails, STATIC_VIEW, false))
				.isShownInTemplate(MapUtils.getBooleanValue(entryDetails, SHOW_IN_TEMPLATE, true))
				.notebookExperimentTabId(tab.getNotebookExperimentTabId())
				.build();
		

		// Looks up the add method for the chosen type and calls it on the current experiment with
		// the criteria and user; the returned object is the concrete entry subtype that the switch
		// below casts to.
		ExperimentEntry experimentEntry = (ExperimentEntry)ENTRY_TYPE_TO_CREATION_METHOD.get(type).invoke(notebookExperiment, experimentEntryCriteria, user);

		//setting necessary, mandatory fields
		experimentEntry.setEntryStatus(ExperimentEntryStatus.Enabled);
		experimentEntry.setTemplateItemFulfilledTimestamp(System.currentTimeMillis());

		//User input fields
		experimentEntry.setDescription(MapUtils.getString(entryDetails, ENTRY_DESCRIPTION));
		// Each flag falls back to the same default as its form field when the key is missing:
		// removable and renamable to true, the others to false.
		experimentEntry.setHidden(MapUtils.getBooleanValue(entryDetails, HIDDEN, false));
		experimentEntry.setRemovable(MapUtils.getBooleanValue(entryDetails, REMOVABLE, true));
		experimentEntry.setRenamable(MapUtils.getBooleanValue(entryDetails, RENAMABLE, true));
		experimentEntry.setRequiredEntry(MapUtils.getBooleanValue(entryDetails, REQUIRED, false));
		experimentEntry.setEntryRequiresESign(MapUtils.getBooleanValue(entryDetails, REQUIRES_ESIGN, false));
		experimentEntry.setInitializationRequired(MapUtils.getBooleanValue(entryDetails, INITIALIZATION_REQUIRED, false));


		// Stays null for Plugin and TempData entries, which get no record dialog; each case below
		// checks it with IterableUtil.isBlank before use.
		List<DataRecord> selectedRecords = null;
		if(!EnbEntryType.Plugin.equals(type) && !EnbEntryType.TempData.equals(type)) {
			// Table entries allow multiple records since all of them are added to the table; Form
			// and Attachment allow one, and only the first record's id is used. The dialog offers
			// a create-new option and every search type.
			SearchCriteria searchCriteria = SearchCriteria.builder()
					.showCreateNewOption(true)
					.multiSelect(EnbEntryType.Table.equals(type))
					.enabledSearchTypeSet(EnumSet.allOf(SearchType.class))
					.build();

			// Searches the data type stored on the entry from the Data Type field; selection is
			// optional, so an empty result leaves the entry without records.
			selectedRecords = clientCallback.showInputSelectionDialog(experimentEntry.getDataTypeName(),
					"[Optional] Select record(s) to add to the new Entry:", searchCriteria, user);
		}

		//type-specific fields and record addition
		switch(type) {
		// Layout name, form names and data field names come from the Form-specific fields, already
		// reduced to plain names by createExperimentEntry.
		case Form:
			ExperimentFormEntry formEntry = (ExperimentFormEntry) experimentEntry;
			formEntry.setDataTypeLayoutName(MapUtils.getString(entryDetails, LAYOUT_NAME));
			// A missing value defaults to "" and is split the same way extractActualName joined
			// it. An empty form name value gives a one-element list holding an empty string; blank
			// extension and data field names are dropped.
			formEntry.setFormNameList(Arrays.asList(MapUtils.getString(entryDetails, FORM_NAMES, "").trim().split("\\s*,\\s*")));
			formEntry.setExtensionTypeList(Arrays.stream(MapUtils.getString(entryDetails, EXTENSIONS, "").trim().split("\\s*,\\s*")).filter(StringUtils::isNotBlank).collect(Collectors.toList()));
			formEntry.setDataFieldNameList(Arrays.asList(MapUtils.getString(entryDetails, TABLE_COLUMNS, "").trim().split("\\s*,\\s*")).stream().filter(StringUtils::isNotBlank).collect(Collectors.toList()));
			if (!IterableUtil.isBlank(selectedRecords)) {
				// A form entry holds one record id, so only the first selected record is kept.
				formEntry.setRecordId(selectedRecords.get(0).getRecordId());
			}
			break;
		case Table:
			ExperimentTableEntry tableEntry = (ExperimentTableEntry) experimentEntry;
			tableEntry.setDataTypeLayoutName(MapUtils.getString(entryDetails, LAYOUT_NAME));
			tableEntry.setExtensionTypeList(Arrays.stream(MapUtils.getString(entryDetails, EXTENSIONS, "").trim().split("\\s*,\\s*")).filter(StringUtils::isNotBlank).collect(Collectors.toList()));
			// Each comma-separated data field name becomes one TableColumn, in the order the names
			// were chosen in the form.
			tableEntry.setTableColumnList(Arrays.asList(MapUtils.getString(entryDetails, TABLE_COLUMNS, "").trim().split("\\s*,\\s*")).stream().map(TableColumn::new).collect(Collectors.toList()));
			if (!IterableUtil.isBlank(selectedRecords)) {
				// Records are attached through the experiment rather than set on the entry, so
				// every selected record is added to the table.
				notebookExperiment.addRecordsToTableEntry(tableEntry, selectedRecords, user);
			}
			break;
		case Plugin:
			ExperimentPluginEntry pluginEntry = (ExperimentPluginEntry) experimentEntry;
			// The same Plugin Name field supplies the plugin name here and the plugin path for
			// TempData entries below.
			pluginEntry.setPluginName(MapUtils.getString(entryDetails, PLUGIN_NAME));
			break;
		case TempData:
			ExperimentTempDataEntry tempDataEntry = (ExperimentTempDataEntry) experimentEntry;
			tempDataEntry.setPluginPath(MapUtils.getString(entryDetails, PLUGIN_NAME));
			break;
		case Attachment:
			ExperimentAttachmentEntry attachmentEntry = (ExperimentAttachmentEntry)experimentEntry;
			attachmentEntry.setCopyAttachmentBytesToTemplate(MapUtils.getBooleanValue(entryDetails, COPY_BYTES_TO_TEMPLATE, false));
			if (!IterableUtil.isBlank(selectedRecords)) {
				// An attachment entry refers to one record, so only the first selection's id is
				// set.
				attachmentEntry.setRecordId(selectedRecords.get(0).getRecordId());
			}
			break;
		default:
			break;
		}

		//store to server
		notebookExperiment.setExperimentEntry(experimentEntry, user);
		// The entry is set on the experiment object first, and the experiment as a whole is then
		// stored through the NotebookExperimentManager with the client callback and user.
		NotebookExperimentManager notebookExperimentManager =
				(NotebookExperimentManager) getManager(NotebookExperimentManager.class);
		notebookExperimentManager.storeNotebookExperiment(this.notebookExperiment, this.clientCallback.getClientCallbackRMI(), this.user);

		// The result carries the new entry together with the success flag.
		EnbPluginResult result = new EnbPluginResult(true, experimentEntry);
		//ensure correct selection/updating of the experiment entry
		result.setPluginDirective(new ExperimentEntryDirective(experimentEntry));
		return result;
	}

	/**
	 * Get the current experiment's notebook experiment's tab. If there is only one tab, use that tab. Otherwise,
	 * show a list dialog and return the experiment notebook tab the user selected.
	 * @return NotebookExperimentTab
	 * @throws ServerException 
	 * @throws RemoteException 
	 */
	private NotebookExperimentTab getNotebookTab() throws ServerException, RemoteException {
		List<NotebookExperimentTab> tabs = notebookExperiment.getNotebookExperimentTabList(user);
		// Having no tabs is an error; a single tab is used without asking the user.
		if (tabs == null || tabs.isEmpty()) {
			throw new IllegalStateException("No notebook experiment tabs found.");
		} else if (tabs.size() == 1) {
			return tabs.iterator().next();
		} else {
			// Tabs are offered by name; when two tabs share a name, the later one replaces the
			// earlier in the map, so only the later can be chosen.
			Map<String, NotebookExperimentTab> tabNameToTabObjectMap = new HashMap<>();
			for (NotebookExperimentTab tab : tabs) {
				tabNameToTabObjectMap.put(tab.getNotebookExperimentTabName(), tab);
			}

			List<String> selectedTabs = clientCallback.showListDialog("Select a Tab to add this entry to",
					new ArrayList<>(tabNameToTabObjectMap.keySet()), false, user);

			// A null selection shows an info popup and aborts the whole run by throwing
			// UserRequestedCancelServerException, before any entry is created.
			if (selectedTabs == null) {
				clientCallback.displayPopup("Cancelling...", "", PopupType.Info);
				throw new UserRequestedCancelServerException();
			}

			// Only the first selected name is used, mapped back to its tab object.
			return tabNameToTabObjectMap.get(selectedTabs.iterator().next());
		}
	}

	/**
	 * Asks for user input ; everything after this method returns depends on this method's return value.
	 * @return current user's input, encapsulated in a Map.
	 * @throws Throwable
	 */
	private Map<String, Object> createExperimentEntry() throws Throwable {
		// Both the builder's name and title are CALLBACK_DATA_TYPE_NAME, the data type name the
		// selection-list plugins check for.
		FormBuilder fb = new FormBuilder(CALLBACK_DATA_TYPE_NAME, CALLBACK_DATA_TYPE_NAME);
		Pair<VeloxSelectionFieldDefinition,FieldDefinitionPosition> typePair = fb.addField(
				VeloxFieldDefinition.selectionFieldBuilder()
				.dataFieldName(ENTRY_TYPE)
				.displayName(ENTRY_TYPE)
				.required(true)
				.directEdit(false)
				.multiSelect(false)
				.autoSort(false)
				.listMode(SELECTION_LIST_PLUGIN)
				.build()
				);
		
		// Fields sit on a four-column grid, since the form is completed with 4 columns below: the
		// entry type takes column 0 and the entry name columns 1 to 3 beside it, while full-width
		// fields use span 4.
		typePair.getValue().setFormColumn(0); typePair.getValue().setFormColumnSpan(1); 
		
		// Entry type options come from EntryTypeSelectionList, and autoSort is off so they keep
		// that class's order.
		typePair.getKey().setHideDisabledFields(true);
		typePair.getKey().setPlugin(EntryTypeSelectionList.class.getName());
		// Each addDependentFieldList call pairs an entry type value with the type-specific fields
		// that run does not read for that type; for example, Table lists Form Names, Copy Bytes
		// and Plugin Name. The empty and null values list all six.
		typePair.getKey().addDependentFieldList("", new ArrayList<>(
			    Arrays.asList(LAYOUT_NAME, EXTENSIONS, TABLE_COLUMNS, FORM_NAMES, COPY_BYTES_TO_TEMPLATE, PLUGIN_NAME)));
		typePair.getKey().addDependentFieldList(null, new ArrayList<>(
			    Arrays.asList(LAYOUT_NAME, EXTENSIONS, TABLE_COLUMNS, FORM_NAMES, COPY_BYTES_TO_TEMPLATE, PLUGIN_NAME)));
		typePair.getKey().addDependentFieldList(EnbEntryType.Table.name(), new ArrayList<>(
			    Arrays.asList(FORM_NAMES, COPY_BYTES_TO_TEMPLATE, PLUGIN_NAME)));
		typePair.getKey().addDependentFieldList(EnbEntryType.Form.name(), new ArrayList<>(
			    Arrays.asList(COPY_BYTES_TO_TEMPLATE, PLUGIN_NAME)));
		typePair.getKey().addDependentFieldList(EnbEntryType.Attachment.name(),new ArrayList<>(
			    Arrays.asList(LAYOUT_NAME,EXTENSIONS, TABLE_COLUMNS, FORM_NAMES, PLUGIN_NAME)));
		typePair.getKey().addDependentFieldList(EnbEntryType.Plugin.name(), new ArrayList<>(
			    Arrays.asList(LAYOUT_NAME, EXTENSIONS, TABLE_COLUMNS, FORM_NAMES, COPY_BYTES_TO_TEMPLATE)));
		// TempData also lists Data Type, in line with run skipping the record dialog for TempData
		// entries.
		typePair.getKey().addDependentFieldList(EnbEntryType.TempData.name(), new ArrayList<>(
			    Arrays.asList(LAYOUT_NAME, EXTENSIONS, TABLE_COLUMNS, FORM_NAMES, COPY_BYTES_TO_TEMPLATE, DATA_TYPE_NAME)));
		
		Pair<VeloxStringFieldDefinition,FieldDefinitionPosition> entryNamePair = fb.addField(
				VeloxFieldDefinition.stringFieldBuilder()
				.dataFieldName(EXPERIMENT_ENTRY_NAME)
				.displayName(EXPERIMENT_ENTRY_NAME)
				.required(true)
				.maxLength(200)
				.build()
				);
		
		entryNamePair.getValue().setFormColumn(1); entryNamePair.getValue().setFormColumnSpan(3); 
		
		// Data Type options list every data type as "Display (Name)" through
		// EntryDataTypeSelectionList; the other plugins read this field's current value.
		Pair<VeloxSelectionFieldDefinition,FieldDefinitionPosition> dataTypePair = fb.addField(
				VeloxFieldDefinition.selectionFieldBuilder()
				.dataFieldName(DATA_TYPE_NAME)
				.displayName(DATA_TYPE_NAME)
				.required(true)
				.directEdit(false)
				.multiSelect(false)
				.listMode(SELECTION_LIST_PLUGIN)
				.build()
				);
		
		dataTypePair.getValue().setFormColumn(0); dataTypePair.getValue().setFormColumnSpan(4); 
		
		dataTypePair.getKey().setPlugin(EntryDataTypeSelectionList.class.getName());

		// Plugin Name holds the plugin name for Plugin entries and the plugin path for TempData
		// entries, up to 1000 characters.
		Pair<VeloxStringFieldDefinition,FieldDefinitionPosition> pluginNamePair = fb.addField(
				VeloxFieldDefinition.stringFieldBuilder()
				.dataFieldName(PLUGIN_NAME)
				.displayName(PLUGIN_NAME)
				.required(true)
				.maxLength(1000)
				.build()
				);
		
		pluginNamePair.getValue().setFormColumn(0); pluginNamePair.getValue().setFormColumnSpan(4); 

		Pair<VeloxStringFieldDefinition,FieldDefinitionPosition> descriptionPair = fb.addField(
				VeloxFieldDefinition.stringFieldBuilder()
				.dataFieldName(ENTRY_DESCRIPTION)
				.displayName(ENTRY_DESCRIPTION)
				.maxLength(4000)
				.numLines(5)
				.htmlEditor(true)
				.build()
				);
		
		descriptionPair.getValue().setFormColumn(0); descriptionPair.getValue().setFormColumnSpan(4); 

		// Each boolean field's default here matches the default run uses when its key is missing:
		// show in template, removable and renamable are true, and the rest are false.
		Pair<VeloxBooleanFieldDefinition,FieldDefinitionPosition> showInTemplatePair = fb.addField(
				VeloxFieldDefinition.booleanFieldBuilder()
				.dataFieldName(SHOW_IN_TEMPLATE)
				.displayName(SHOW_IN_TEMPLATE)
				.required(true)
				.defaultValue(true)
				.build()
				);
		
		// The eight entry flags fill two rows of four, taking columns 0 to 3 in turn.
		showInTemplatePair.getValue().setFormColumn(0); showInTemplatePair.getValue().setFormColumnSpan(1); 
		
		Pair<VeloxBooleanFieldDefinition,FieldDefinitionPosition> staticViewPair = fb.addField(
				VeloxFieldDefinition.booleanFieldBuilder()
				.dataFieldName(STATIC_VIEW)
				.displayName(STATIC_VIEW)
				.required(true)
				.defaultValue(false)
				.build()
				);
		
		staticViewPair.getValue().setFormColumn(1); staticViewPair.getValue().setFormColumnSpan(1); 
		
		Pair<VeloxBooleanFieldDefinition,FieldDefinitionPosition> hiddenPair = fb.addField(
				VeloxFieldDefinition.booleanFieldBuilder()
				.dataFieldName(HIDDEN)
				.displayName(HIDDEN)
				.required(true)
				.defaultValue(false)
				.build()
				);
		
		hiddenPair.getValue().setFormColumn(2); hiddenPair.getValue().setFormColumnSpan(1); 
		
		Pair<VeloxBooleanFieldDefinition,FieldDefinitionPosition> removablePair = fb.addField(
				VeloxFieldDefinition.booleanFieldBuilder()
				.dataFieldName(REMOVABLE)
				.displayName(REMOVABLE)
				.required(true)
				.defaultValue(true)
				.build()
				);
		
		removablePair.getValue().setFormColumn(3); removablePair.getValue().setFormColumnSpan(1); 
		
		Pair<VeloxBooleanFieldDefinition,FieldDefinitionPosition> renamablePair = fb.addField(
				VeloxFieldDefinition.booleanFieldBuilder()
				.dataFieldName(RENAMABLE)
				.displayName(RENAMABLE)
				.required(true)
				.defaultValue(true)
				.build()
				);
		
		renamablePair.getValue().setFormColumn(0); renamablePair.getValue().setFormColumnSpan(1); 
		
		Pair<VeloxBooleanFieldDefinition,FieldDefinitionPosition> requiredPair = fb.addField(
				VeloxFieldDefinition.booleanFieldBuilder()
				.dataFieldName(REQUIRED)
				.displayName(REQUIRED)
				.required(true)
				.defaultValue(false)
				.build()
				);
		
		requiredPair.getValue().setFormColumn(1); requiredPair.getValue().setFormColumnSpan(1); 
		
		Pair<VeloxBooleanFieldDefinition,FieldDefinitionPosition> eSignPair = fb.addField(
				VeloxFieldDefinition.booleanFieldBuilder()
				.dataFieldName(REQUIRES_ESIGN)
				.displayName(REQUIRES_ESIGN)
				.required(true)
				.defaultValue(false)
				.build()
				);
		
		eSignPair.getValue().setFormColumn(2); eSignPair.getValue().setFormColumnSpan(1); 
		
		Pair<VeloxBooleanFieldDefinition,FieldDefinitionPosition> initRequiredPair = fb.addField(
				VeloxFieldDefinition.booleanFieldBuilder()
				.dataFieldName(INITIALIZATION_REQUIRED)
				.displayName(INITIALIZATION_REQUIRED)
				.required(true)
				.defaultValue(false)
				.build()
				);
		
		initRequiredPair.getValue().setFormColumn(3); initRequiredPair.getValue().setFormColumnSpan(1); 
		
		Pair<VeloxBooleanFieldDefinition,FieldDefinitionPosition> copyBytesPair = fb.addField(
				VeloxFieldDefinition.booleanFieldBuilder()
				.dataFieldName(COPY_BYTES_TO_TEMPLATE)
				.displayName(COPY_BYTES_TO_TEMPLATE)
				.required(true)
				.defaultValue(false)
				.build()
				);
		
		copyBytesPair.getValue().setFormColumn(0); copyBytesPair.getValue().setFormColumnSpan(4); 

		// Layout Name, Extensions, Form Names and Data Fields are optional and listed from the
		// chosen data type; the multi-select ones are split on commas by extractActualName and
		// run.
		Pair<VeloxSelectionFieldDefinition,FieldDefinitionPosition> layoutNamePair = fb.addField(
				VeloxFieldDefinition.selectionFieldBuilder()
				.dataFieldName(LAYOUT_NAME)
				.displayName(LAYOUT_NAME)
				.required(false)
				.directEdit(false)
				.multiSelect(false)
				.listMode(SELECTION_LIST_PLUGIN)
				.build()
				);

		layoutNamePair.getValue().setFormColumn(0); layoutNamePair.getValue().setFormColumnSpan(4); 
		
		layoutNamePair.getKey().setPlugin(EntryLayoutNameSelectionList.class.getName());
		
		
		Pair<VeloxSelectionFieldDefinition,FieldDefinitionPosition> extensionsPair = fb.addField(
				VeloxFieldDefinition.selectionFieldBuilder()
				.dataFieldName(EXTENSIONS)
				.displayName(EXTENSIONS)
				.required(false)
				.directEdit(false)
				.multiSelect(true)
				.listMode(SELECTION_LIST_PLUGIN)
				.build()
				);

		extensionsPair.getValue().setFormColumn(0); extensionsPair.getValue().setFormColumnSpan(4); 
		
		extensionsPair.getKey().setPlugin(EntryExtensionSelectionList.class.getName());
		
		
		// Form Names and Data Fields list nothing until both a data type and a layout have been
		// chosen.
		Pair<VeloxSelectionFieldDefinition,FieldDefinitionPosition> formNamesPair = fb.addField(
				VeloxFieldDefinition.selectionFieldBuilder()
				.dataFieldName(FORM_NAMES)
				.displayName(FORM_NAMES)
				.required(false)
				.directEdit(false)
				.multiSelect(true)
				.autoSort(false)
				.listMode(SELECTION_LIST_PLUGIN)
				.build()
				);

		formNamesPair.getValue().setFormColumn(0); formNamesPair.getValue().setFormColumnSpan(4); 
		
		formNamesPair.getKey().setPlugin(EntryFormNameSelectionList.class.getName());
		

		Pair<VeloxSelectionFieldDefinition,FieldDefinitionPosition> tableColumnsPair = fb.addField(
				VeloxFieldDefinition.selectionFieldBuilder()
				.dataFieldName(TABLE_COLUMNS)
				.displayName(TABLE_COLUMNS)
				.required(false)
				.directEdit(false)
				.multiSelect(true)
				.autoSort(false)
				.listMode(SELECTION_LIST_PLUGIN)
				.build()
				);

		tableColumnsPair.getValue().setFormColumn(0); tableColumnsPair.getValue().setFormColumnSpan(4); 
		
		tableColumnsPair.getKey().setPlugin(EntryTableColumnSelectionList.class.getName());

		
		// The completed form is shown as a field-entry dialog, and the returned map is read by the
		// data field names above.
		Map<String, Object> entryDetails = clientCallback.showFieldEntryDialog(CALLBACK_DATA_TYPE_NAME, 
				"Enter the details for a new Entry:", fb.completeForm(CALLBACK_DATA_TYPE_NAME, 4).getTemporaryDataType(), user);

		// A null or empty result is returned unchanged, and run treats it as no entry.
		if(MapUtils.isEmpty(entryDetails))
			return entryDetails;

		//Post-user-input-handling
		entryDetails.replace(EXTENSIONS, extractActualName(MapUtils.getString(entryDetails, EXTENSIONS)));
		entryDetails.replace(FORM_NAMES, extractActualName(MapUtils.getString(entryDetails, FORM_NAMES)));
		entryDetails.replace(LAYOUT_NAME, extractActualName(MapUtils.getString(entryDetails, LAYOUT_NAME)));
		entryDetails.replace(TABLE_COLUMNS, extractActualName(MapUtils.getString(entryDetails, TABLE_COLUMNS)));
		entryDetails.replace(DATA_TYPE_NAME, extractActualName(MapUtils.getString(entryDetails, DATA_TYPE_NAME)));

		return entryDetails;
	}

	/**
	 * Reduces a comma-separated list of labels to the names inside their parentheses and joins
	 * them with commas, so "Name A (FieldA), Name B (FieldB)" gives "FieldA,FieldB". Blank or null
	 * input gives null, and a label with no '(' or no ')' is kept whole.
	 */
	private static String extractActualName(String value) {
		if (StringUtils.isBlank(value = StringUtils.trim(value)))
			return null;

		// The split also drops spaces around each comma, so the names come out trimmed at the
		// joins.
		List<String> names = new ArrayList<>(Arrays.asList(value.split("\\s*,\\s*")));
		// One matcher is created here and reset for each name.
		Matcher nameMatcher = ACTUAL_NAME_PATTERN.matcher("");
		List<String> actualNames = new ArrayList<>();

		for(String name : names) {
			// Labels with two or more '(' try ACTUAL_NAME_PATTERN first; if it finds no match, the
			// same last-'(' to last-')' rule used for simpler labels applies.
			if(StringUtils.countMatches(name, '(') > 1) { 
				//if the name param has more than one opening parenthesis, we do some extra processing with regex.
				if((nameMatcher = nameMatcher.reset(name)).find()) {
					 //first "greedy" try with regex
					actualNames.add(nameMatcher.group(1));
				} else { 
					//find the last opening and closing parenthesis (need not be balanced) and get that substring.
					int startIndex = name.lastIndexOf("(");
					// For "D (x) (NAME)" the regex fails, and this branch yields "NAME".
					int endIndex = name.lastIndexOf(")");
					if(startIndex == -1 || endIndex == -1) {
						//opening or closing parenthesis missing
						actualNames.add(name);
					} else {
						//everything between the last opening and the last closing parenthesis is considered the actual name.
						actualNames.add(name.substring(name.lastIndexOf("(")+ 1, name.lastIndexOf(")")));
					}
				}
			} else {
				//if the name param has at most one opening parenthesis, as is the case in most cases -
				int startIndex = name.lastIndexOf("(");
				// For "Sample (SampleType)" the text between the last '(' and the last ')' gives
				// "SampleType".
				int endIndex = name.lastIndexOf(")");
				if(startIndex == -1 || endIndex == -1) {
					//opening or closing parenthesis missing
					actualNames.add(name);
				} else {
					//everything within parentheses (balanced or not)
					actualNames.add(name.substring(name.lastIndexOf("(")+ 1, name.lastIndexOf(")")));
				}
			}
		}
		// Names are rejoined with plain commas, which run splits again when filling the entry.
		return StringUtils.join(actualNames, ",");
	}
	

	/**
	 * Lists the data fields placed on the form components of the chosen layout, each as "Display
	 * (FieldName)", for the Data Fields field. Nothing is listed until both Data Type and Layout
	 * Name have values.
	 */
	public static final class EntryTableColumnSelectionList extends ExemplarVeloxServerPlugin<SelectionListContext> implements SelectionListPlugin {

		@Override
		protected PluginResult run(SelectionListContext ctx) throws Throwable {

			// Answers only for the Data Fields field of this form; any other caller gets an empty
			// result.
			if(CALLBACK_DATA_TYPE_NAME.equalsIgnoreCase(ctx.getDataTypeName()) && TABLE_COLUMNS.equalsIgnoreCase(ctx.getDataFieldName())) {

				// Current form values are still labels, so they are reduced to names before the
				// lookup.
				String layout = extractActualName(MapUtils.getString(ctx.getFieldMap(), LAYOUT_NAME));
				String dataType = extractActualName(MapUtils.getString(ctx.getFieldMap(), DATA_TYPE_NAME));

				if(StringUtils.isAnyBlank(layout, dataType))
					return new PluginResult();

				DataTypeDefinition def = getInstance(DataTypeManager.class).getDataTypeDefinition(dataType);

				// The definition map includes fields of extension types, so extension fields
				// placed on the layout can be listed too.
				Map<String, VeloxFieldDefinition<?>> nameToFieldDef = def.getVeloxFieldDefinitionMapWithExtensions(user);

				// Only form components of the layout are scanned; other component kinds are
				// filtered out.
				List<DataFormComponent> forms = def.getDataTypeLayout(layout, user)
						.getDataTypeLayoutComponentList().stream()
						.filter(c -> c instanceof DataFormComponent).map(DataFormComponent.class::cast)
						.collect(Collectors.toList());

				List<Object> fields = new ArrayList<>();
				for(DataFormComponent form : forms) {
					for(FieldDefinitionPosition pos : form.getFieldDefinitionPositionList()) {
						VeloxFieldDefinition<?> fieldDef = nameToFieldDef.get(pos.getDataFieldName());
						// Positions whose field has no definition in the map are skipped, and a
						// field placed on several forms is listed once per placement.
						if(fieldDef == null) continue;
						fields.add(fieldDef.getDisplayName()+" ("+fieldDef.getDataFieldName()+")");
					}
				}

				return new PluginResult(fields);
			}

			return new PluginResult();
		}

	}

	/**
	 * Lists each form component of the chosen layout as "Display (ComponentName)" for Form Names,
	 * and needs both a data type and a layout first.
	 */
	public static final class EntryFormNameSelectionList extends ExemplarVeloxServerPlugin<SelectionListContext> implements SelectionListPlugin {

		@Override
		protected PluginResult run(SelectionListContext ctx) throws Throwable {

			if(CALLBACK_DATA_TYPE_NAME.equalsIgnoreCase(ctx.getDataTypeName()) && FORM_NAMES.equalsIgnoreCase(ctx.getDataFieldName())) {

				String layout = extractActualName(MapUtils.getString(ctx.getFieldMap(), LAYOUT_NAME));
				String dataType = extractActualName(MapUtils.getString(ctx.getFieldMap(), DATA_TYPE_NAME));

				if(StringUtils.isAnyBlank(layout, dataType))
					return new PluginResult();

				List<DataFormComponent> forms = getInstance(DataTypeManager.class)
						.getDataTypeDefinition(dataType)
						.getDataTypeLayout(layout, user)
						.getDataTypeLayoutComponentList().stream()
						.filter(c -> c instanceof DataFormComponent).map(DataFormComponent.class::cast)
						.collect(Collectors.toList());

				List<Object> formNames = new ArrayList<>();
				for(DataFormComponent form : forms) {
					formNames.add(form.getDisplayName()+" ("+form.getComponentName()+")");
				}

				return new PluginResult(formNames);
			}

			return new PluginResult();
		}

	}

	/**
	 * Lists the extension child types of the chosen data type as "Display (TypeName)" for the
	 * Extensions field.
	 */
	public static final class EntryExtensionSelectionList extends ExemplarVeloxServerPlugin<SelectionListContext> implements SelectionListPlugin {

		@Override
		protected PluginResult run(SelectionListContext ctx) throws Throwable {

			if(CALLBACK_DATA_TYPE_NAME.equalsIgnoreCase(ctx.getDataTypeName()) && EXTENSIONS.equalsIgnoreCase(ctx.getDataFieldName())) {
				String dataType = extractActualName(MapUtils.getString(ctx.getFieldMap(), DATA_TYPE_NAME));

				if(StringUtils.isBlank(dataType))
					return new PluginResult();

				List<DataTypeDefinition> defs = getInstance(DataTypeManager.class)
						.getDataTypeDefinition(dataType)
						.getExtensionChildTypes(user);

				List<Object> extensions = new ArrayList<>();
				for(DataTypeDefinition def : defs) {
					extensions.add(def.getDisplayName(user)+" ("+def.getDataTypeName()+")");
				}

				return new PluginResult(extensions);
			}

			return new PluginResult();
		}

	}

	/**
	 * Lists the layouts of the chosen data type as "Display (LayoutName)" for the Layout Name
	 * field.
	 */
	public static final class EntryLayoutNameSelectionList extends ExemplarVeloxServerPlugin<SelectionListContext> implements SelectionListPlugin {

		@Override
		protected PluginResult run(SelectionListContext ctx) throws Throwable {

			if(CALLBACK_DATA_TYPE_NAME.equalsIgnoreCase(ctx.getDataTypeName()) && LAYOUT_NAME.equalsIgnoreCase(ctx.getDataFieldName())) {

				String dataType = extractActualName(MapUtils.getString(ctx.getFieldMap(), DATA_TYPE_NAME));

				if(StringUtils.isBlank(dataType))
					return new PluginResult();

				List<DataTypeLayout> layouts = getInstance(DataTypeManager.class)
						.getDataTypeDefinition(dataType)
						.getDataTypeLayoutList(user);

				List<Object> layoutNames = new ArrayList<>();
				for(DataTypeLayout layout : layouts) {
					layoutNames.add(layout.getDisplayName()+" ("+layout.getLayoutName()+")");
				}

				return new PluginResult(layoutNames);
			}

			return new PluginResult();
		}

	}

	/**
	 * Lists every data type definition as "Display (TypeName)"; unlike the other lists, it needs
	 * no earlier field value.
	 */
	public static final class EntryDataTypeSelectionList extends ExemplarVeloxServerPlugin<SelectionListContext> implements SelectionListPlugin {

		@Override
		protected PluginResult run(SelectionListContext ctx) throws Throwable {

			if(CALLBACK_DATA_TYPE_NAME.equalsIgnoreCase(ctx.getDataTypeName()) && DATA_TYPE_NAME.equalsIgnoreCase(ctx.getDataFieldName())) {
				List<DataTypeDefinition> dataTypeDefs = getInstance(DataTypeManager.class).getDataTypeDefinitionList();

				List<Object> dataTypes = new ArrayList<>();
				for(DataTypeDefinition def : dataTypeDefs) {
					dataTypes.add(def.getDisplayName(user)+" ("+def.getDataTypeName()+")");
				}

				return new PluginResult(dataTypes);
			}

			return new PluginResult();	
		}
	}

	/**
	 * Offers the five entry type names, which run parses with EnbEntryType.valueOf and which match
	 * the values given to addDependentFieldList. They carry no parentheses, so they need no name
	 * extraction.
	 */
	public static final class EntryTypeSelectionList extends ExemplarVeloxServerPlugin<SelectionListContext> implements SelectionListPlugin {

		@Override
		protected PluginResult run(SelectionListContext ctx) throws Throwable {
			if(CALLBACK_DATA_TYPE_NAME.equalsIgnoreCase(ctx.getDataTypeName()) && ENTRY_TYPE.equalsIgnoreCase(ctx.getDataFieldName())) {
				return new PluginResult(new ArrayList<>(
						Arrays.asList(
								EnbEntryType.Form.name(),
								EnbEntryType.Table.name(),
								EnbEntryType.Plugin.name(),
								EnbEntryType.Attachment.name(),
								EnbEntryType.TempData.name()
								)));
			}
			// Any other field or form gets an empty result.
			return new PluginResult();	
		}
	}
}
