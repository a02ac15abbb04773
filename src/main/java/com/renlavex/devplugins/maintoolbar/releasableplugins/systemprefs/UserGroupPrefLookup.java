/*
 * Lets the user pick one user group from every group name the user group manager lists, then shows
 * that group's preferences. The current user's group is preselected, the choice and a character
 * limit come back from getPrefCriteria, and the preferences fetched with scope code 1 are shown by
 * showPreferences.
 */
package com.renlavex.devplugins.maintoolbar.releasableplugins.systemprefs;

import com.renlavex.api.datafielddefinition.EnumFieldDefinition;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.user.UserGroup;
import com.renlavex.api.user.UserGroupManager;
import com.renlavex.sapioutils.shared.managers.ManagerContext;
import com.renlavex.sapioutils.shared.utilities.datadefinitions.TempFieldDefUtils;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;

public class UserGroupPrefLookup extends VeloxPrefLookupBase {

  public UserGroupPrefLookup(ManagerContext managerContext) {
    super(managerContext);
  }

  @Override
  public PluginResult run() throws Throwable {
    UserGroup userGroup = user.getUserGroup();

    UserGroupManager userGroupMan = dataMgmtServer.getUserGroupManager(user);
    List<String> userGroupList = userGroupMan.getUserGroupNameList(user);

    EnumFieldDefinition groupNameDef = new EnumFieldDefinition();
    TempFieldDefUtils.setDefFields(groupNameDef, "UserGroup", "User Group", true, true);
    TempFieldDefUtils.setDefFormFields(groupNameDef,"Pref Map Details",0,2,0);
    groupNameDef.values = userGroupList.toArray(new String[userGroupList.size()]);
    // The default is the index of the user's own group in values; with no group, or a name not in
    // the list, indexOf gives -1, which the next line resets to the first entry. E.g. values
    // [Admin, Lab] and group Lab give default 1.
    groupNameDef.defaultValue = (short) ArrayUtils.indexOf(groupNameDef.values,(userGroup == null?null : userGroup.getGroupName()));
    if (groupNameDef.defaultValue == -1)
      groupNameDef.defaultValue = 0;

    Map<String, Object> prefFields = getPrefCriteria(groupNameDef);
    if (prefFields == null) {
      return new PluginResult(false);
    }
    // The enum field returns the chosen index as a Short, which maps back to the group name
    // through the same values array.
    String groupName = groupNameDef.values[(Short) prefFields.get("UserGroup")];
    Integer maxChars = (Integer) prefFields.get("MaxPrefChars");
    if (maxChars == null) {
      maxChars = Integer.MAX_VALUE;
    }

    // 1 selects user group preferences
    Map<String, String> workflowPrefs =
        dataMgmtServer.getSystemManager(user).getPreferences(1, groupName);

    showPreferences(workflowPrefs, maxChars);

    return new PluginResult(true);
  }
}
