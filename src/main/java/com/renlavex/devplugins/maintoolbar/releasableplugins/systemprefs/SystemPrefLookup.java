/*
 * Prompts for a system id and a character limit, then shows the system preferences for that id in
 * a table. It builds a string field for the id, passes it to getPrefCriteria from
 * VeloxPrefLookupBase, fetches preferences with scope code 2 and hands them to showPreferences.
 */
package com.renlavex.devplugins.maintoolbar.releasableplugins.systemprefs;

import com.renlavex.api.datafielddefinition.StringFieldDefinition;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.sapioutils.shared.managers.ManagerContext;
import com.renlavex.sapioutils.shared.utilities.datadefinitions.TempFieldDefUtils;

import java.util.Map;

/**
 * Shows the system preferences for an entered system id.
 */
public class SystemPrefLookup extends VeloxPrefLookupBase {

  public SystemPrefLookup(ManagerContext managerContext) {
    super(managerContext);
  }

  @Override
  public PluginResult run() throws Throwable {

    StringFieldDefinition systemIdDef = new StringFieldDefinition();
    TempFieldDefUtils.setDefFields(systemIdDef, "SystemId", "System Id", true, true);
    TempFieldDefUtils.setDefFormFields(systemIdDef, "Pref Map Details", 0, 2, 0);
    systemIdDef.defaultValue = "0";

    Map<String, Object> prefFields = getPrefCriteria(systemIdDef);
    // A null map means the dialog gave no entries, so the run ends as unsuccessful without
    // fetching anything.
    if (prefFields == null) {
      return new PluginResult(false);
    }
    String systemId = (String) prefFields.get("SystemId");
    Integer maxChars = (Integer) prefFields.get("MaxPrefChars");
    // A missing limit becomes Integer.MAX_VALUE, so no value is replaced in the table.
    if (maxChars == null) {
      maxChars = Integer.MAX_VALUE;
    }

    // 2 selects system preferences
    Map<String, String> workflowPrefs =
        dataMgmtServer.getSystemManager(user).getPreferences(2, systemId);

    showPreferences(workflowPrefs, maxChars);

    return new PluginResult(true);
  }
}
