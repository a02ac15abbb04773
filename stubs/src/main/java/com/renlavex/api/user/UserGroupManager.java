// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.user;

import com.renlavex.api.access.DataFieldAccess;

import java.util.List;

public interface UserGroupManager {

    List<UserGroup> getUserGroupList(User user);

    List<String> getUserGroupNameList(User user);

    List<UserGroupInfo> getUserGroupInfoList(User user);

    UserGroup getUserGroup(int groupId);

    UserGroup getUserGroup(String groupName);

    UserGroup createUserGroup(User user);

    void commitChanges(UserGroup userGroup, User user);

    void deleteUserGroup(UserGroup userGroup, User user);

    void storeDataFieldAccess(UserGroup userGroup, String dataTypeName, List<DataFieldAccess> dataFieldAccessList, User user);
}
