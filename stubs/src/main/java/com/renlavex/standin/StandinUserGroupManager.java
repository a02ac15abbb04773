// Part of the stand-in for the LIMS host: the user groups of the in-memory system.
package com.renlavex.standin;

import com.renlavex.api.access.DataFieldAccess;
import com.renlavex.api.user.User;
import com.renlavex.api.user.UserGroup;
import com.renlavex.api.user.UserGroupInfo;
import com.renlavex.api.user.UserGroupManager;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** The system's user groups, read: all of them, their names and ids, or one by id or name. */
class StandinUserGroupManager implements UserGroupManager {
    private final StandinSystem system;

    StandinUserGroupManager(StandinSystem system) {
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
        return system.groups.entrySet().stream().map(e -> new UserGroupInfo(id(e.getValue()), e.getKey())).collect(Collectors.toList());
    }

    @Override
    public UserGroup getUserGroup(int groupId) {
        return system.groups.values().stream().filter(group -> id(group) == groupId).findFirst().orElse(null);
    }

    @Override
    public UserGroup getUserGroup(String groupName) {
        return system.groups.get(groupName);
    }

    @Override
    public UserGroup createUserGroup(User user) {
        throw new UnsupportedOperationException("stand-in: UserGroupManager.createUserGroup is not provided");
    }

    @Override
    public void commitChanges(UserGroup userGroup, User user) {
        throw new UnsupportedOperationException("stand-in: UserGroupManager.commitChanges is not provided");
    }

    @Override
    public void deleteUserGroup(UserGroup userGroup, User user) {
        throw new UnsupportedOperationException("stand-in: UserGroupManager.deleteUserGroup is not provided");
    }

    @Override
    public void storeDataFieldAccess(UserGroup userGroup, String dataTypeName, List<DataFieldAccess> dataFieldAccessList, User user) {
        throw new UnsupportedOperationException("stand-in: UserGroupManager.storeDataFieldAccess is not provided");
    }

    private static int id(UserGroup group) {
        try {
            return group.getGroupId();
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }
}
