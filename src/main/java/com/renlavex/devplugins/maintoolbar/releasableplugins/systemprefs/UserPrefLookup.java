/*
 * Lets the user pick one username from every name the user manager lists and shows that user's
 * preferences, preselecting the current user. The username choice and a character limit come from
 * getPrefCriteria, and the preferences fetched with scope code 0 are shown by showPreferences.
 */
package com.renlavex.devplugins.maintoolbar.releasableplugins.systemprefs;

import com.renlavex.api.datafielddefinition.EnumFieldDefinition;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.user.UserManager;
import com.renlavex.sapioutils.shared.managers.ManagerContext;
import com.renlavex.sapioutils.shared.utilities.datadefinitions.TempFieldDefUtils;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;

public class UserPrefLookup extends VeloxPrefLookupBase {

  public UserPrefLookup(ManagerContext managerContext) {
    super(managerContext);
  }

  @Override
  public PluginResult run() throws Throwable {

    UserManager userMan = dataMgmtServer.getUserManager();
    List<String> usernamesList = userMan.getUserNameList(user);
    EnumFieldDefinition usernameDef = new EnumFieldDefinition();
    TempFieldDefUtils.setDefFields(usernameDef, "Username", "Username", true, true);
    TempFieldDefUtils.setDefFormFields(usernameDef, "Pref Map Details", 0, 2, 0);
    usernameDef.values = usernamesList.toArray(new String[usernamesList.size()]);
    // The default is the current user's position in values, e.g. 2 when that username is the third
    // entry.
    usernameDef.defaultValue = (short) ArrayUtils.indexOf(usernameDef.values, user.getUsername());

    Map<String, Object> prefFields = getPrefCriteria(usernameDef);
    if (prefFields == null) {
      return new PluginResult(false);
    }
    // The stored Short index selects the username from the same values array the field was built
    // with.
    String username = usernameDef.values[(Short) prefFields.get("Username")];
    Integer maxChars = (Integer) prefFields.get("MaxPrefChars");
    if (maxChars == null) {
      maxChars = Integer.MAX_VALUE;
    }

    // 0 selects user preferences
    Map<String, String> workflowPrefs =
        dataMgmtServer.getSystemManager(user).getPreferences(0, username);

    showPreferences(workflowPrefs, maxChars);

    return new PluginResult(true);
  }
}
