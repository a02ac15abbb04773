// Part of the stand-in for the LIMS host: the user group manager of the in-memory system.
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

/**
 * Groups of the system, handed out as copies: a change is kept when the group is committed. A
 * created group is stored on its first commit, which needs a name not taken by another group.
 */
class StandinUserGroupManager implements UserGroupManager {
    private final StandinSystem system;

    StandinUserGroupManager(StandinSystem system) {
        this.system = system;
    }

    @Override
    public List<UserGroup> getUserGroupList(User user) {
        return system.groups.values().stream().map(StandinDirectory::handOut).collect(Collectors.toList());
    }

    @Override
    public List<String> getUserGroupNameList(User user) {
        return new ArrayList<>(system.groups.keySet());
    }

    @Override
    public List<UserGroupInfo> getUserGroupInfoList(User user) {
        return system.groups.values().stream().map(g -> new UserGroupInfo(id(g), name(g))).collect(Collectors.toList());
    }

    @Override
    public UserGroup getUserGroup(int groupId) {
        return StandinDirectory.handOut(stored(groupId));
    }

    @Override
    public UserGroup getUserGroup(String groupName) {
        return StandinDirectory.handOut(system.groups.get(groupName));
    }

    @Override
    public UserGroup createUserGroup(User user) {
        int id = system.groups.values().stream().mapToInt(StandinUserGroupManager::id).max().orElse(0) + 1;
        UserGroup group = new UserGroup(id, null);
        group.setUserLookup(system.users::get);
        return group;
    }

    @Override
    public void commitChanges(UserGroup group, User user) {
        String name = name(group);
        if (name == null || name.isBlank()) {
            throw new IllegalArgumentException("A group needs a name");
        }
        UserGroup other = system.groups.get(name);
        if (other != null && id(other) != id(group)) {
            throw new IllegalArgumentException("Group " + name + " already exists");
        }
        UserGroup before = stored(id(group));
        if (before != null && !name(before).equals(name)) {
            system.groups.remove(name(before));
        }
        UserGroup stored = group.copy();
        // the server keeps a group's toolbar functions under that group
        stored.getFunctionList().forEach(function -> function.setGroupId(id(group)));
        system.groups.put(name, stored);
        for (User u : system.users.values()) {
            boolean current = u.getUserGroup() != null && id(u.getUserGroup()) == id(group);
            if (current || (u.getUserGroup() == null && stored.getUsernameList(user).contains(u.getUsername()))) {
                u.setUserGroup(stored);
            }
        }
    }

    @Override
    public void deleteUserGroup(UserGroup group, User user) {
        if (!system.groups.values().removeIf(g -> id(g) == id(group))) {
            throw new IllegalArgumentException("No group " + name(group) + " in the system");
        }
        system.users.values().stream().filter(u -> u.getUserGroup() != null && id(u.getUserGroup()) == id(group))
                .forEach(u -> u.setUserGroup(null));
    }

    /** Stores the field access of the group for the data type, as entries of that group. */
    @Override
    public void storeDataFieldAccess(UserGroup group, String dataTypeName, List<DataFieldAccess> accessList, User user) {
        List<DataFieldAccess> given = new ArrayList<>(accessList);
        UserGroup stored = stored(id(group));
        for (UserGroup target : stored == null ? List.of(group) : List.of(group, stored)) {
            List<DataFieldAccess> list = target.getDataFieldAccessList(dataTypeName);
            list.clear();
            for (DataFieldAccess access : given) {
                DataFieldAccess copy = new DataFieldAccess(id(group), dataTypeName, access.getDataFieldName());
                access.getGrantedAccessTypes().forEach(type -> copy.setAccess(type, true));
                list.add(copy);
            }
        }
    }

    private UserGroup stored(int groupId) {
        return system.groups.values().stream().filter(g -> id(g) == groupId).findFirst().orElse(null);
    }

    static int id(UserGroup group) {
        try {
            return group.getGroupId();
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }

    static String name(UserGroup group) {
        try {
            return group.getGroupName();
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }
}
