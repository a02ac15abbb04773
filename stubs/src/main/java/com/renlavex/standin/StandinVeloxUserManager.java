// Part of the stand-in for the LIMS host: the users of the in-memory system, as the newer user manager gives them.
package com.renlavex.standin;

import com.renlavex.api.user.User;
import com.renlavex.api.user.UserCriteria;
import com.renlavex.api.user.UserInfo;
import com.renlavex.api.user.VeloxUserManager;

import java.util.ArrayList;
import java.util.List;

/** Reads the system's users (as StandinUserManager does); creating users is not provided yet. */
class StandinVeloxUserManager implements VeloxUserManager {
    private final StandinSystem system;

    StandinVeloxUserManager(StandinSystem system) {
        this.system = system;
    }

    @Override
    public List<User> getUserList(User user) {
        return new ArrayList<>(system.users.values());
    }

    @Override
    public List<UserInfo> getUserInfoList(User user) {
        return new StandinUserManager(system).getUserInfoList(user);
    }

    @Override
    public User getUser(User user, String username) {
        return system.getUser(username);
    }

    @Override
    public boolean userExists(User user, String username) {
        return system.users.containsKey(username);
    }

    @Override
    public User createUser(UserCriteria userCriteria, User user) {
        throw new UnsupportedOperationException("stand-in: VeloxUserManager.createUser is not provided");
    }
}
