// Part of the stand-in for the LIMS host: the users of the in-memory system, as the user manager hands them out.
package com.renlavex.standin;

import com.renlavex.api.user.User;
import com.renlavex.api.user.UserInfo;
import com.renlavex.api.user.UserManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** The system's users; they are its own objects, so locking or logging one out changes the system. */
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
        List<User> found = new ArrayList<>();
        usernames.stream().map(system.users::get).filter(u -> u != null).forEach(found::add);
        return found;
    }

    @Override
    public List<String> getUserNameList(User user) {
        return new ArrayList<>(system.users.keySet());
    }

    @Override
    public List<UserInfo> getUserInfoList(User user) {
        throw new UnsupportedOperationException("stand-in: UserManager.getUserInfoList is not provided");
    }

    @Override
    public User getUser(User user, String username) {
        return system.users.get(username);
    }
}
