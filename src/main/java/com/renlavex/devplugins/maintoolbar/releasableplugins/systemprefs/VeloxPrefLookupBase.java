/*
 * Shared dialog steps for the preference lookups: getPrefCriteria shows one field-entry dialog
 * that combines the caller's key field with a maximum-characters field, and showPreferences
 * renders the result as a key/value table. A subclass run calls getPrefCriteria first, reads its
 * own key and MaxPrefChars from the returned map, fetches preferences and passes them to
 * showPreferences.
 */
package com.renlavex.devplugins.maintoolbar.releasableplugins.systemprefs;

import com.renlavex.api.datafielddefinition.DataFieldDefinition;
import com.renlavex.api.datafielddefinition.IntegerFieldDefinition;
import com.renlavex.api.datafielddefinition.StringFieldDefinition;
import com.renlavex.api.util.ServerException;
import com.renlavex.devplugins.maintoolbar.MainButtonDefaultPlugin;
import com.renlavex.sapioutils.shared.managers.ManagerContext;
import com.renlavex.sapioutils.shared.utilities.datadefinitions.TempFieldDefUtils;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class VeloxPrefLookupBase extends MainButtonDefaultPlugin {

  public VeloxPrefLookupBase(ManagerContext managerContext) {
    super(managerContext);
  }

  /**
   * Returns the entered values keyed by field name, or null when the dialog returns null, which
   * each caller treats as a cancel. The caller's field and MaxPrefChars are both placed on the
   * Pref Map Details form of one dialog.
   */
  protected Map<String, Object> getPrefCriteria(DataFieldDefinition prefSpecifcDef) throws RemoteException, ServerException {
    IntegerFieldDefinition maxPrefCharsDef = new IntegerFieldDefinition();
    TempFieldDefUtils.setDefFields(maxPrefCharsDef, "MaxPrefChars", "Max Characters Pref Value", true, true);
    TempFieldDefUtils.setDefFormFields(maxPrefCharsDef,"Pref Map Details",2,2,1);
    // MaxPrefChars starts at 2048, so unless the user changes it, values longer than that are
    // replaced in the table.
    maxPrefCharsDef.defaultValue = "2048";
    Map<String, Object> enteredFields = clientCallback.showFieldEntryDialog("Enter ActiveWorkflowId", null,
        TempFieldDefUtils.buildDataFieldDefinitions("PREF_DETAILS_ENTRY",
            Arrays.asList(prefSpecifcDef, maxPrefCharsDef)));

    if (enteredFields == null) {
      return null;
    }
    
    return enteredFields;
  }

  protected void showPreferences(Map<String, String> preferences, int charLimit) throws ServerException, RemoteException {

    // An empty map shows a popup and returns before any table is built.
    if (preferences.isEmpty()) {
      clientCallback.displayPopupInfo("No prefences to display");
      return;
    }

    StringFieldDefinition prefKey = (StringFieldDefinition) TempFieldDefUtils.setDefFields(new StringFieldDefinition(), "Key", "Key", true,false);
    StringFieldDefinition prefValue = (StringFieldDefinition) TempFieldDefUtils.setDefFields(new StringFieldDefinition(), "Value", "Value", true,false);
  
    // build values(rows) for table
    List<Map<String, Object>> prefsList = new ArrayList<Map<String, Object>>();
    // Each preference becomes one row map whose Key and Value entries match the column names
    // defined above; rows follow the map's iteration order.
    for (Map.Entry<String, String> prefEntry : preferences.entrySet()) {
      String key = prefEntry.getKey();
      String value = prefEntry.getValue();

      // A value over the limit is replaced by a notice, e.g. a 3000-character value with limit
      // 2048 shows the text built from 2048; null values pass through as null.
      if (value != null && value.length() > charLimit) {
        value = "Value longer then " + charLimit + " characters";
      }

      Map<String, Object> prefMap = new HashMap<String, Object>();
      prefMap.put("Key", key);
      prefMap.put("Value", value);

      prefsList.add(prefMap);

    }

  
    // build fields(columns) for table
    clientCallback.showTableEntryDialog("Workflow Prefs", null,
        TempFieldDefUtils.buildDataFieldDefinitions("PREFERENCES_VIEW",
            Arrays.asList(prefKey, prefValue)),
        prefsList);
  }
}
