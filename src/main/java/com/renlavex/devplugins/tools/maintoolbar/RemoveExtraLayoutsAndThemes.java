/*
 * Lets the user prune surplus user themes, system themes, homepage layouts and data type layouts
 * from the toolbar. run first fetches the three managers into fields that every later method
 * relies on, then asks which kinds to handle through getLayoutTypes. For each chosen kind, a
 * process method builds one row map per existing item, keyed by the string constants, and hands
 * the rows to getUserFieldsList, which builds a matching table form and shows it. Rows ticked
 * "Remove?" are mapped back to their objects by backing name and deleted. Data type removals are
 * followed by a single store of the definitions.
 */
package com.renlavex.devplugins.tools.maintoolbar;

import com.renlavex.api.datatype.DataTypeDefinition;
import com.renlavex.api.datatype.datatypelayout.DataTypeLayout;
import com.renlavex.api.datatype.fielddefinition.VeloxBooleanFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxDateFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxStringFieldDefinition;
import com.renlavex.api.homepage.HomepageManager;
import com.renlavex.api.homepage.layout.HomepageLayout;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.servermanager.DataTypeManager;
import com.renlavex.api.theming.SystemTheme;
import com.renlavex.api.theming.ThemeManager;
import com.renlavex.api.theming.UserTheme;
import com.renlavex.api.util.PopupType;
import com.renlavex.devplugins.ToolType;
import com.renlavex.devplugins.buttons.DefaultButtonPlugin;
import com.renlavex.sapio.commons.collection.iterable.IterableUtil;
import com.renlavex.sapio.commons.exemplar.definition.form.FormBuilder;
import com.renlavex.sapioutils.shared.managers.ManagerContext;

import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class RemoveExtraLayoutsAndThemes extends DefaultButtonPlugin {

	/**
	 * Each constant is used both as a column's data field name and as its display name, and the
	 * same string keys the row maps passed in and read back, so changing one value changes the
	 * column and the lookup together.
	 */
	private final String REMOVE = "Remove?";
	private final String DATA_TYPE_NAME = "Data Type Backing Name";
	private final String DATA_TYPE_DISPLAY_NAME = "Data Type Display Name";
	private final String NAME = "Backing Name";
	private final String DISPLAY_NAME = "Display Name";
	private final String DESCRIPTION = "Description";
	private final String DEFAULT = "Default?";
	private final String CREATED_BY = "Created By";
	private final String DATE_CREATED = "Date Created";

	/**
	 * These stay null until run assigns them, so every method that uses them must only be reached
	 * through run.
	 */
	private ThemeManager themeMan;
	private DataTypeManager dtMan;
	private HomepageManager homepageMan;

	public RemoveExtraLayoutsAndThemes(ManagerContext managerContext) {
		super(managerContext);
	}

	@Override
	public String getToolName() {
		return "Remove Extra Layouts And Themes";
	}

	@Override
	public ToolType getToolType() {
		return ToolType.MAIN_TOOLBAR;
	}

	@Override
	public PluginResult run() throws Throwable {

		// The managers must be assigned before getLayoutTypes, which calls
		// dtMan.isDataTypeDesignerLicensed to decide whether data type layouts are offered.
		themeMan = dataMgmtServer.getThemeManager(user);
		dtMan = dataMgmtServer.getDataTypeManager(user);
		homepageMan = dataMgmtServer.getHomepageManager(user);

		EnumSet<LayoutType> layoutTypes = getLayoutTypes();

		// A cancelled or empty choice returns a false result and deletes nothing.
		if (IterableUtil.isBlank(layoutTypes)) {
			return new PluginResult(false);
		}

		// An EnumSet iterates in declaration order, so the dialogs always come in the order user
		// themes, system themes, homepage layouts, data type layouts, whatever order the user
		// picked them in.
		for (LayoutType layoutType : layoutTypes) {

			switch (layoutType) {
			case HOMEPAGE_LAYOUT:
				processHomePageLayouts();
				break;
			case DATATYPE_LAYOUT:
				processDataTypeLayouts();
				break;
			case USER_THEME:
				processUserThemeLayouts();
				break;
			case SYSTEM_THEME:
				processSystemThemeLayouts();
				break;
			default:
				break;
			}
		}

		return new PluginResult(true);
	}

	/**
	 * Builds the table columns for one kind and returns the rows as the user left them. Only
	 * "Remove?" is editable, and it defaults to false. Data type columns are added only for
	 * DATATYPE_LAYOUT, and creator and date columns only for the two theme kinds. For example,
	 * HOMEPAGE_LAYOUT gets five columns: Remove?, Backing Name, Display Name, Description and
	 * Default?.
	 */
	private List<Map<String, Object>> getUserFieldsList(String title, String message,
			List<Map<String, Object>> defaultValuesList, LayoutType layoutType) throws Throwable {
		FormBuilder fb = new FormBuilder();

		fb.addField(VeloxFieldDefinition.booleanFieldBuilder().dataFieldName(REMOVE).displayName(REMOVE).defaultValue(false)
				.editable(true).required(true).build());

		if (LayoutType.DATATYPE_LAYOUT.equals(layoutType)) {

			fb.addField(VeloxFieldDefinition.stringFieldBuilder().dataFieldName(DATA_TYPE_NAME).displayName(DATA_TYPE_NAME)
					.editable(false).build());

			fb.addField(VeloxFieldDefinition.stringFieldBuilder().dataFieldName(DATA_TYPE_DISPLAY_NAME)
					.displayName(DATA_TYPE_DISPLAY_NAME).editable(false).build());

		}

		fb.addField(
				VeloxFieldDefinition.stringFieldBuilder().dataFieldName(NAME).displayName(NAME).editable(false).build());

		fb.addField(VeloxFieldDefinition.stringFieldBuilder().dataFieldName(DISPLAY_NAME).displayName(DISPLAY_NAME)
				.editable(false).build());

		fb.addField(VeloxFieldDefinition.stringFieldBuilder().dataFieldName(DESCRIPTION).displayName(DESCRIPTION)
				.editable(false).build());

		fb.addField(VeloxFieldDefinition.booleanFieldBuilder().dataFieldName(DEFAULT).displayName(DEFAULT).defaultValue(false).editable(false).build());

		if (LayoutType.SYSTEM_THEME.equals(layoutType) || LayoutType.USER_THEME.equals(layoutType)) {

			fb.addField(VeloxFieldDefinition.stringFieldBuilder().dataFieldName(CREATED_BY).displayName(CREATED_BY)
					.editable(false).build());

			// The theme row maps supply this date as epoch milliseconds from Date.getTime rather
			// than as a Date object.
			fb.addField(VeloxFieldDefinition.dateFieldBuilder().dataFieldName(DATE_CREATED)
					.displayName(DATE_CREATED).editable(false).dateTimeFormat("MM/dd/yyyy HH:mm").build());

		}

		// Rows the user leaves unticked keep the false default and are skipped by the caller's
		// Boolean.TRUE check.
		return clientCallback.showTableEntryDialog(title, message, fb.completeForm("Remove From System").getTemporaryDataType(),
				defaultValuesList);

	}

	private void processUserThemeLayouts() throws Throwable {

		// Unlike system themes and homepage layouts, there is no single-item check here, so a lone
		// user theme is still listed and can be removed.
		List<UserTheme> userThemeList = themeMan.getUserThemeList(user);

		if (IterableUtil.isBlank(userThemeList)) {
			clientCallback.displayPopup("No Themes", "There are no user themes in the system.", PopupType.Info);
			return;
		}

		// Keyed by theme name: if two themes share a name, the later one in the list wins, and the
		// ticked row resolves to that theme.
		Map<String, UserTheme> nameToUserTheme = new HashMap<>();
		List<Map<String, Object>> defaultFieldsList = new ArrayList<>();

		for (UserTheme userTheme : userThemeList) {

			String name = userTheme.getThemeName();
			nameToUserTheme.put(name, userTheme);

			String displayName = userTheme.getDisplayName();
			String description = userTheme.getDescription();
			boolean defaultTheme = userTheme.isDefaultTheme();
			String createdBy = userTheme.getCreatedBy();
			Date dateCreated = userTheme.getDateCreated();

			Map<String, Object> defaultFields = new HashMap<>();
			defaultFieldsList.add(defaultFields);

			defaultFields.put(NAME, name);
			defaultFields.put(DISPLAY_NAME, displayName);
			defaultFields.put(DESCRIPTION, description);
			defaultFields.put(DEFAULT, defaultTheme);
			defaultFields.put(CREATED_BY, createdBy);
			// A missing creation date stays null instead of failing on getTime.
			defaultFields.put(DATE_CREATED, dateCreated == null ? null : dateCreated.getTime());

		}

		List<Map<String, Object>> userFieldsList = getUserFieldsList("Remove Extra User Themes",
				"Select User Themes to remove from the system", defaultFieldsList, LayoutType.USER_THEME);

		if (IterableUtil.isBlank(userFieldsList)) {
			return;
		}

		for (Map<String, Object> userFields : userFieldsList) {

			// Boolean.TRUE.equals treats both null and false as not selected.
			if (!Boolean.TRUE.equals(userFields.get(REMOVE))) {
				continue;
			}

			String name = (String) userFields.get(NAME);

			UserTheme userTheme = nameToUserTheme.get(name);

			// A row whose name matches no fetched theme is skipped rather than passed to
			// deleteTheme.
			if (userTheme == null) {
				continue;
			}

			// User themes are deleted by theme id, while system themes and homepage layouts are
			// deleted by name.
			themeMan.deleteTheme(userTheme.getThemeId(), user);
			displayInfo("Removed User Theme: " + name + " - " + userTheme.getDisplayName() + " (" + userTheme.getThemeId()
					+ ")");

		}

	}

	private void processSystemThemeLayouts() throws Throwable {

		List<SystemTheme> systemThemeList = themeMan.getSystemThemeList(user);

		// A single system theme is never offered for removal
		if (IterableUtil.isBlank(systemThemeList) || systemThemeList.size() == 1) {
			clientCallback.displayPopup("No Extra Themes", "There are no extra system themes in the system.",
					PopupType.Info);
			return;
		}

		Map<String, SystemTheme> nameToSystemTheme = new HashMap<>();
		List<Map<String, Object>> defaultFieldsList = new ArrayList<>();

		for (SystemTheme systemTheme : systemThemeList) {

			String name = systemTheme.getThemeName();
			nameToSystemTheme.put(name, systemTheme);

			String displayName = systemTheme.getDisplayName();
			String description = systemTheme.getDescription();
			boolean defaultTheme = systemTheme.isDefaultTheme();
			String createdBy = systemTheme.getCreatedBy();
			Date dateCreated = systemTheme.getDateCreated();

			Map<String, Object> defaultFields = new HashMap<>();
			defaultFieldsList.add(defaultFields);

			defaultFields.put(NAME, name);
			defaultFields.put(DISPLAY_NAME, displayName);
			defaultFields.put(DESCRIPTION, description);
			defaultFields.put(DEFAULT, defaultTheme);
			defaultFields.put(CREATED_BY, createdBy);
			defaultFields.put(DATE_CREATED, dateCreated == null ? null : dateCreated.getTime());

		}

		List<Map<String, Object>> userFieldsList = getUserFieldsList("Remove Extra System Themes",
				"Select System Themes to remove from the system", defaultFieldsList, LayoutType.SYSTEM_THEME);

		if (IterableUtil.isBlank(userFieldsList)) {
			return;
		}

		for (Map<String, Object> userFields : userFieldsList) {

			if (!Boolean.TRUE.equals(userFields.get(REMOVE))) {
				continue;
			}

			String name = (String) userFields.get(NAME);

			SystemTheme systemTheme = nameToSystemTheme.get(name);

			if (systemTheme == null) {
				continue;
			}

			// Deletion goes by backing name; the map lookup above only confirms that the name was
			// among the listed themes.
			themeMan.deleteSystemTheme(name, user);
			displayInfo("Removed System Theme: " + name + " - " + systemTheme.getDisplayName());

		}

	}

	private void processHomePageLayouts() throws Throwable {

		List<HomepageLayout> homepageLayoutList = homepageMan.getHomepageLayoutList(user);

		// As with system themes, a list of exactly one layout shows the popup instead of the
		// table. For example, one homepage layout gives size() == 1, so it cannot be removed here.
		if (IterableUtil.isBlank(homepageLayoutList) || homepageLayoutList.size() == 1) {
			clientCallback.displayPopup("No Extra Layouts", "There are no extra homepage layouts in the system.",
					PopupType.Info);
			return;
		}

		Map<String, HomepageLayout> nameToHomepageLayout = new HashMap<>();
		List<Map<String, Object>> defaultFieldsList = new ArrayList<>();

		for (HomepageLayout homepageLayout : homepageLayoutList) {

			String name = homepageLayout.getLayoutName();
			nameToHomepageLayout.put(name, homepageLayout);

			String displayName = homepageLayout.getDisplayName();
			String description = homepageLayout.getDescription();
			// Layouts have no creator or date, matching the form, which omits those columns for
			// this kind.
			boolean defaultLayout = homepageLayout.isDefaultLayout();

			Map<String, Object> defaultFields = new HashMap<>();
			defaultFieldsList.add(defaultFields);

			defaultFields.put(NAME, name);
			defaultFields.put(DISPLAY_NAME, displayName);
			defaultFields.put(DESCRIPTION, description);
			defaultFields.put(DEFAULT, defaultLayout);

		}

		List<Map<String, Object>> userFieldsList = getUserFieldsList("Remove Extra Homepage Layouts",
				"Select Homepage Layouts to remove from the system", defaultFieldsList, LayoutType.HOMEPAGE_LAYOUT);

		if (IterableUtil.isBlank(userFieldsList)) {
			return;
		}

		for (Map<String, Object> userFields : userFieldsList) {

			if (!Boolean.TRUE.equals(userFields.get(REMOVE))) {
				continue;
			}

			String name = (String) userFields.get(NAME);

			HomepageLayout homepageLayout = nameToHomepageLayout.get(name);

			if (homepageLayout == null) {
				continue;
			}

			homepageMan.deleteHomepageLayout(name, user);
			displayInfo("Removed Homepage Layout: " + name + " - " + homepageLayout.getDisplayName());

		}

	}

	private void processDataTypeLayouts() throws Throwable {

		List<Map<String, Object>> defaultFieldsList = new ArrayList<>();
		Map<String, DataTypeDefinition> nameToDataTypeDef = new HashMap<>();
		// Layout names are only looked up within their own data type, so a selected row is
		// resolved in two steps: data type name to definition, then definition to that type's
		// name-to-layout map.
		Map<DataTypeDefinition, Map<String, DataTypeLayout>> dataTypeDefToNameToLayout = new HashMap<>();

		for (DataTypeDefinition dataTypeDef : dtMan.getDataTypeDefinitionList()) {

			List<DataTypeLayout> dataTypeLayoutList = dataTypeDef.getDataTypeLayoutList(user);

			// Only data types with more than one layout are listed
			if (IterableUtil.isBlank(dataTypeLayoutList) || dataTypeLayoutList.size() <= 1) {
				continue;
			}

			String dataTypeName = dataTypeDef.getDataTypeName();
			// Only data types with two or more layouts reach this put, so an empty
			// nameToDataTypeDef after the loop means no data type has extra layouts.
			nameToDataTypeDef.put(dataTypeName, dataTypeDef);

			String dataTypeDisplayName = dataTypeDef.getDisplayName(user);

			Map<String, DataTypeLayout> nameToLayout = new HashMap<>();

			for (DataTypeLayout dataTypeLayout : dataTypeLayoutList) {

				String name = dataTypeLayout.getLayoutName();
				nameToLayout.put(name, dataTypeLayout);

				String displayName = dataTypeLayout.getDisplayName();
				String description = dataTypeLayout.getDescription();
				boolean defaultLayout = dataTypeLayout.isDefaultLayout();

				Map<String, Object> defaultFields = new HashMap<>();
				defaultFieldsList.add(defaultFields);

				defaultFields.put(NAME, name);
				defaultFields.put(DISPLAY_NAME, displayName);
				defaultFields.put(DESCRIPTION, description);
				defaultFields.put(DEFAULT, defaultLayout);
				defaultFields.put(DATA_TYPE_NAME, dataTypeName);
				// Every row carries its data type's backing name, because that is the only way to
				// find the owning definition when the row comes back.
				defaultFields.put(DATA_TYPE_DISPLAY_NAME, dataTypeDisplayName);
			}

			dataTypeDefToNameToLayout.put(dataTypeDef, nameToLayout);
		}

		if (nameToDataTypeDef.isEmpty()) {
			clientCallback.displayPopup("No Extra Layouts", "There are no extra layouts for any data types in the system.",
					PopupType.Info);
			return;
		}

		List<Map<String, Object>> userFieldsList = getUserFieldsList("Remove Extra Data Type Layouts",
				"Select Data Type Layouts to remove from the system", defaultFieldsList, LayoutType.DATATYPE_LAYOUT);

		if (IterableUtil.isBlank(userFieldsList)) {
			return;
		}

		// Records whether anything was removed, so the definitions are stored once after the loop
		// and not at all when nothing was ticked.
		boolean store = false;

		for (Map<String, Object> userFields : userFieldsList) {

			if (!Boolean.TRUE.equals(userFields.get(REMOVE))) {
				continue;
			}

			String dataTypeName = (String) userFields.get(DATA_TYPE_NAME);

			DataTypeDefinition dataTypeDef = nameToDataTypeDef.get(dataTypeName);

			// An unknown data type name gives a null definition; the lookup with a null key then
			// finds no entry, and the row is skipped.
			Map<String, DataTypeLayout> nameToLayout = dataTypeDefToNameToLayout.get(dataTypeDef);

			if (nameToLayout == null) {
				continue;
			}

			String name = (String) userFields.get(NAME);

			DataTypeLayout dataTypeLayout = nameToLayout.get(name);

			if (dataTypeLayout == null) {
				continue;
			}

			store = true;
			// The removal is not followed by a store here; the single storeDataTypeDefinitions
			// call after the loop follows all removals.
			dataTypeDef.removeDataTypeLayout(name, user);
			displayInfo("Removed Data Type Layout: " + name + " - " + dataTypeLayout.getDisplayName() + " (" + dataTypeName
					+ " - " + dataTypeDef.getDisplayName(user) + ")");

		}

		if (store) {
			dtMan.storeDataTypeDefinitions(user);
		}

	}

	private EnumSet<LayoutType> getLayoutTypes() throws Throwable {

		// The LinkedHashMap keeps enum declaration order for the list dialog and maps each label
		// from toString back to its constant.
		Map<String, LayoutType> nameToLayoutType = new LinkedHashMap<>();

		for (LayoutType layoutType : LayoutType.values()) {

			// Data type layouts are only offered when the data type designer is licensed
			if (!LayoutType.DATATYPE_LAYOUT.equals(layoutType) || dtMan.isDataTypeDesignerLicensed()) {
				nameToLayoutType.put(layoutType.toString(), layoutType);
			}
		}

		List<String> names = clientCallback.showListDialog("Select Layouts/Themes to remove extra of:",
				new ArrayList<>(nameToLayoutType.keySet()), true, user);

		// A blank result maps to an empty set, which makes run return a false result.
		if (IterableUtil.isBlank(names)) {
			return EnumSet.noneOf(LayoutType.class);
		}

		// Collectors.toSet collapses repeated labels. The blank check above ensures EnumSet.copyOf
		// receives a non-empty collection, which it requires when the argument is not already an
		// EnumSet.
		return EnumSet.copyOf(names.stream().map(nameToLayoutType::get).collect(Collectors.toSet()));

	}

	@Override
	public boolean shouldPromptForConfirmation() {
		return false;
	}

	/**
	 * Each constant's label, returned by toString, is both the entry shown in the list dialog and
	 * the key used to map the choice back in getLayoutTypes, so labels must stay distinct.
	 */
	private enum LayoutType {

		USER_THEME("User Themes"), SYSTEM_THEME("System Themes"), HOMEPAGE_LAYOUT(
				"Homepage Layouts"), DATATYPE_LAYOUT("Data Type Layouts");

		private String type;

		LayoutType(String type) {
			this.type = type;
		}

		@Override
		public String toString() {
			return type;
		}

	}

}
