// Part of the stand-in for the LIMS host: the users of the in-memory system.
package com.renlavex.standin;

import com.renlavex.api.user.User;
import com.renlavex.api.user.UserGroup;
import com.renlavex.api.user.UserInfo;
import com.renlavex.api.user.UserManager;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

/** Reads the system's users; a user's groups are the groups that list the username. */
class StandinUserManager implements UserManager {
    private final StandinSystem system;

    StandinUserManager(StandinSystem system) {
        this.system = system;
    }

    @Override
    public User[] getUserList(User user) {
        return system.users.values().toArray(new User[0]);
    }

    @Override
    public List<User> getUserList(User user, Collection<String> usernames) {
        return system.users.values().stream().filter(each -> usernames.contains(each.getUsername())).collect(Collectors.toList());
    }

    @Override
    public List<String> getUserNameList(User user) {
        return new ArrayList<>(system.users.keySet());
    }

    @Override
    public List<UserInfo> getUserInfoList(User user) {
        List<UserInfo> infos = new ArrayList<>();
        for (User each : system.users.values()) {
            List<String> groupNames = system.groups.entrySet().stream()
                    .filter(group -> group.getValue().getUsernameList(user).contains(each.getUsername()))
                    .map(group -> group.getKey()).collect(Collectors.toList());
            infos.add(new UserInfo(each.getUsername(), each.getFirstName(), each.getMiddleName(), each.getLastName(),
                    each.getEmailAddress(), each.getJobTitle(), each.isApiUser(), groupName(each.getUserGroup()), groupNames));
        }
        return infos;
    }

    private static String groupName(UserGroup group) {
        try {
            return group == null ? null : group.getGroupName();
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public User getUser(User user, String username) {
        return system.getUser(username);
    }
}
