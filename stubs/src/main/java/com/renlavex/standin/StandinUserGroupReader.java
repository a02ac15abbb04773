// Part of the stand-in for the LIMS host: the system's user groups, as the group manager reads them.
package com.renlavex.standin;

import com.renlavex.api.access.DataFieldAccess;
import com.renlavex.api.user.User;
import com.renlavex.api.user.UserGroup;
import com.renlavex.api.user.UserGroupInfo;
import com.renlavex.api.user.UserGroupManager;

import java.util.ArrayList;
import java.util.List;

/** The groups of the system, read by name or id; changing groups is not provided here. */
class StandinUserGroupReader implements UserGroupManager {
    private final StandinSystem system;

    StandinUserGroupReader(StandinSystem system) {
        this.system = system;
    }

    @Override
    public List<UserGroup> getUserGroupList(User user) {
        return new ArrayList<>(system.groups.values());
    }

    @Override
    public List<String> getUserGroupNameList(User user) {
        return new ArrayList<>(system.groups.keySet());
    }

    @Override
    public List<UserGroupInfo> getUserGroupInfoList(User user) {
        throw notProvided("getUserGroupInfoList");
    }

    @Override
    public UserGroup getUserGroup(int groupId) {
        return system.groups.values().stream().filter(group -> {
            try {
                return group.getGroupId() == groupId;
            } catch (java.rmi.RemoteException e) {
                return false;
            }
        }).findFirst().orElse(null);
    }

    @Override
    public UserGroup getUserGroup(String groupName) {
        return system.groups.get(groupName);
    }

    @Override
    public UserGroup createUserGroup(User user) {
        throw notProvided("createUserGroup");
    }

    @Override
    public void commitChanges(UserGroup userGroup, User user) {
        throw notProvided("commitChanges");
    }

    @Override
    public void deleteUserGroup(UserGroup userGroup, User user) {
        throw notProvided("deleteUserGroup");
    }

    @Override
    public void storeDataFieldAccess(UserGroup userGroup, String dataTypeName, List<DataFieldAccess> dataFieldAccessList, User user) {
        throw notProvided("storeDataFieldAccess");
    }

    private static UnsupportedOperationException notProvided(String method) {
        return new UnsupportedOperationException("stand-in: UserGroupManager." + method + " is not provided");
    }
}
