// Part of the stand-in for the LIMS host: the user manager of the in-memory system.
package com.renlavex.standin;

import com.renlavex.api.user.User;
import com.renlavex.api.user.UserInfo;
import com.renlavex.api.user.UserManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/** Users of the system, handed out as copies that commitChanges stores back. */
class StandinUserManager implements UserManager {
    private final StandinSystem system;

    StandinUserManager(StandinSystem system) {
        this.system = system;
    }

    @Override
    public User[] getUserList(User user) {
        return users(system).toArray(new User[0]);
    }

    @Override
    public List<User> getUserList(User user, Collection<String> usernames) {
        return usernames.stream().map(name -> StandinDirectory.handOut(system, name)).filter(Objects::nonNull).collect(Collectors.toList());
    }

    @Override
    public List<String> getUserNameList(User user) {
        return new ArrayList<>(system.users.keySet());
    }

    @Override
    public List<UserInfo> getUserInfoList(User user) {
        return infos(system);
    }

    @Override
    public User getUser(User user, String username) {
        return StandinDirectory.handOut(system, username);
    }

    static List<User> users(StandinSystem system) {
        return system.users.keySet().stream().map(name -> StandinDirectory.handOut(system, name)).collect(Collectors.toList());
    }

    static List<UserInfo> infos(StandinSystem system) {
        List<UserInfo> infos = new ArrayList<>();
        for (User u : system.users.values()) {
            infos.add(new UserInfo(u.getUsername(), u.getFirstName(), u.getMiddleName(), u.getLastName(), u.getEmailAddress(),
                    u.getJobTitle(), u.isApiUser(), u.getUserGroup() == null ? null : groupName(u),
                    StandinDirectory.groupNames(system, u.getUsername())));
        }
        return infos;
    }

    private static String groupName(User user) {
        try {
            return user.getUserGroup().getGroupName();
        } catch (java.rmi.RemoteException e) {
            throw new IllegalStateException(e);
        }
    }
}
