// Part of the stand-in for the LIMS host: the users and groups of the in-memory system, as the group manager hands them out.
package com.renlavex.standin;

import com.renlavex.api.access.DataFieldAccess;
import com.renlavex.api.user.User;
import com.renlavex.api.user.UserGroup;
import com.renlavex.api.user.UserGroupInfo;
import com.renlavex.api.user.UserGroupManager;

import java.util.ArrayList;
import java.util.List;

/** The system's groups; they are its own objects, so a change made on one is stored at once. */
class StandinUserGroupManager implements UserGroupManager {
    private final StandinSystem system;

    StandinUserGroupManager(StandinSystem system) {
        this.system = system;
    }

    private static UnsupportedOperationException notProvided(String method) {
        return new UnsupportedOperationException("stand-in: UserGroupManager." + method + " is not provided");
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
        throw notProvided("getUserGroup");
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
        // the group is the system's own object: its changes are already stored
    }

    @Override
    public void deleteUserGroup(UserGroup userGroup, User user) {
        throw notProvided("deleteUserGroup");
    }

    @Override
    public void storeDataFieldAccess(UserGroup userGroup, String dataTypeName, List<DataFieldAccess> dataFieldAccessList, User user) {
        throw notProvided("storeDataFieldAccess");
    }
}
