/*
 * Lets a user pick a preference type, edit its key and value pairs in a grid, and saves only the
 * differences. run maps the chosen label to a VeloxPrefType, loads that type's preferences, and
 * shows them as rows plus ten empty rows for new entries. It then reads the edited rows back into
 * a map. setPreferences compares the loaded map with the edited one: keys gone from the grid are
 * deleted, changed values are set and new keys are added.
 */
package com.renlavex.devplugins.tools.maintoolbar;

import com.renlavex.api.datatype.TemporaryDataType;
import com.renlavex.api.datatype.fielddefinition.FieldDefinitionPosition;
import com.renlavex.api.datatype.fielddefinition.VeloxStringFieldDefinition;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.system.SystemManager;
import com.renlavex.api.system.VeloxPrefType;
import com.renlavex.devplugins.ToolType;
import com.renlavex.devplugins.buttons.DefaultButtonPlugin;
import com.renlavex.sapio.commons.exemplar.definition.form.FormBuilder;
import com.renlavex.sapioutils.shared.managers.ManagerContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

public class PreferenceManager extends DefaultButtonPlugin {
	/**
	 * Maps the labels offered in the selection dialog to preference types; run sorts the labels,
	 * so the list reads Group, System, User.
	 */
	private static final Map<String, VeloxPrefType> PREF_NAME_TO_TYPE = new HashMap<>();

	static {
		PREF_NAME_TO_TYPE.put("System", VeloxPrefType.System);
		PREF_NAME_TO_TYPE.put("Group", VeloxPrefType.Group);
		PREF_NAME_TO_TYPE.put("User", VeloxPrefType.User);
	}

	/**
	 * Field keys shared by getPopupDef, the row maps sent to the dialog and
	 * convertFieldMapsToPrefs; all three must agree for edits to be read back.
	 */
	private static final String FIELD_KEY = "PrefKey";
	private static final String FIELD_VALUE = "PrevVAlue";

	public PreferenceManager(ManagerContext managerContext) {
		super(managerContext);
	}

	@Override
	public String getToolName() {
		return "View and manage preference tables";
	}

	@Override
	public ToolType getToolType() {
		return ToolType.MAIN_TOOLBAR;
	}

	@Override
	public PluginResult run() throws Throwable {
		final List<String> prefSelection = clientCallback.showListDialog("Select Pref Type",
				PREF_NAME_TO_TYPE.keySet().stream().sorted().collect(Collectors.toList()), false, user);
		if (prefSelection == null || prefSelection.isEmpty()) {
			return new PluginResult();
		}
		// Only the first selected label is used, both for the type and the dialog title.
		VeloxPrefType veloxPrefType = PREF_NAME_TO_TYPE.get(prefSelection.iterator().next());
		final Map<String, String> preferences = dataMgmtServer.getSystemManager(user).getPreferences(veloxPrefType, "0",
				user);
		List<Map<String, Object>> prefsAsFieldMaps = convertPrefsToFieldMaps(preferences);
		// The empty maps become blank rows; any still without a key are dropped by
		// convertFieldMapsToPrefs, so unused ones change nothing.
		for (int i = 0; i < 10; i++) {
			// add a few more blank rows
			prefsAsFieldMaps.add(new HashMap<String, Object>());
		}
		TemporaryDataType popupDef = getPopupDef();
		List<Map<String, Object>> userEditedPrefs = clientCallback.showTableEntryDialog(
				"Preferences: " + prefSelection.iterator().next(), null, popupDef, prefsAsFieldMaps);
		// A null or empty result returns without saving, so an emptied grid deletes nothing.
		if (userEditedPrefs == null || userEditedPrefs.isEmpty()) {
			return new PluginResult();
		}
		final Map<String, String> changedPrefs = convertFieldMapsToPrefs(userEditedPrefs);
		setPreferences(preferences, changedPrefs, veloxPrefType);
		return new PluginResult();
	}

	private void setPreferences(final Map<String, String> preferences, final Map<String, String> changedPrefs,
			VeloxPrefType veloxPrefType) throws Throwable {
		SystemManager systemManager = dataMgmtServer.getSystemManager(user);
		// First pass over the loaded keys: a key with no row after editing is deleted, and one
		// whose value differs is set; StringUtils.equals treats two nulls as equal, so an
		// unchanged null value is not rewritten.
		for (String key : preferences.keySet()) {
			if (!changedPrefs.containsKey(key)) {
				// AKA it was deleted
				systemManager.deletePreference(veloxPrefType, "0", key, user);
			} else {
				String value1 = preferences.get(key);
				String value2 = changedPrefs.get(key);
				if (!StringUtils.equals(value1, value2)) {
					// AKA changed value
					systemManager.setPreference(veloxPrefType, "0", key, value2, user);
				}
			}
		}
		// Second pass adds keys that were not loaded, such as ones typed into the blank rows.
		for (String key : changedPrefs.keySet()) {
			if (!preferences.containsKey(key)) {
				// new
				systemManager.setPreference(veloxPrefType, "0", key, changedPrefs.get(key), user);
			}
		}
	}

	/**
	 * Rows whose key is null, empty or whitespace are skipped, so clearing a key in the grid
	 * deletes that preference on save; when two rows share a key, the later row's value wins.
	 */
	private Map<String, String> convertFieldMapsToPrefs(List<Map<String, Object>> prefFieldMaps) {
		final Map<String, String> preferences = new HashMap<String, String>(prefFieldMaps.size());
		for (Map<String, Object> prefFieldMap : prefFieldMaps) {
			final String key = (String) prefFieldMap.get(FIELD_KEY);
			final String value = (String) prefFieldMap.get(FIELD_VALUE);
			if (StringUtils.isBlank(key)) {
				continue;
			}
			preferences.put(key, value);
		}
		return preferences;
	}

	/**
	 * Both columns are string fields with maximum length Integer.MAX_VALUE, so the form places no
	 * practical limit on key or value length.
	 */
	private TemporaryDataType getPopupDef() throws Throwable {
		FormBuilder formBuilder = new FormBuilder();
		Pair<VeloxStringFieldDefinition, FieldDefinitionPosition> key = formBuilder.addField(FIELD_KEY,
				VeloxStringFieldDefinition.class);
		key.getKey().setMaxLength(Integer.MAX_VALUE);
		Pair<VeloxStringFieldDefinition, FieldDefinitionPosition> value = formBuilder.addField(FIELD_VALUE,
				VeloxStringFieldDefinition.class);
		value.getKey().setMaxLength(Integer.MAX_VALUE);
		return formBuilder.getTemporaryDataType();
	}

	/**
	 * Each preference becomes one row map with its key and value, in the loaded map's iteration
	 * order.
	 */
	private List<Map<String, Object>> convertPrefsToFieldMaps(final Map<String, String> preferences) {
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>(preferences.size());
		for (String key : preferences.keySet()) {
			Map<String, Object> map = new HashMap<>();
			map.put(FIELD_KEY, key);
			map.put(FIELD_VALUE, preferences.get(key));
			result.add(map);
		}
		return result;
	}

	@Override
	public boolean shouldPromptForConfirmation() {
		return false;
	}

}
