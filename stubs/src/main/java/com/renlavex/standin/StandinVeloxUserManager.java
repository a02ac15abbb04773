// Part of the stand-in for the LIMS host: the user manager that also creates users.
package com.renlavex.standin;

import com.renlavex.api.user.User;
import com.renlavex.api.user.UserCriteria;
import com.renlavex.api.user.UserInfo;
import com.renlavex.api.user.VeloxUserManager;

import java.util.List;

/** Lists, finds and creates users of the system; a created user is stored at once, as the server does. */
class StandinVeloxUserManager implements VeloxUserManager {
    private final StandinSystem system;

    StandinVeloxUserManager(StandinSystem system) {
        this.system = system;
    }

    @Override
    public List<User> getUserList(User user) {
        return StandinUserManager.users(system);
    }

    @Override
    public List<UserInfo> getUserInfoList(User user) {
        return StandinUserManager.infos(system);
    }

    @Override
    public User getUser(User user, String username) {
        return StandinDirectory.handOut(system, username);
    }

    @Override
    public boolean userExists(User user, String username) {
        return system.users.containsKey(username);
    }

    @Override
    public User createUser(UserCriteria criteria, User user) {
        if (criteria.getUsername() == null || criteria.getUsername().isBlank()) {
            throw new IllegalArgumentException("A user needs a username");
        }
        if (system.users.containsKey(criteria.getUsername())) {
            throw new IllegalArgumentException("User " + criteria.getUsername() + " already exists");
        }
        User created = new User(criteria.getUsername());
        created.setPassword(criteria.getPassword());
        created.setPasswordExpireDate(criteria.getPasswordExpireDate());
        created.setPasswordExpireInterval(criteria.getPasswordExpireInterval());
        created.setFirstName(criteria.getFirstName());
        created.setMiddleName(criteria.getMiddleName());
        created.setLastName(criteria.getLastName());
        created.setJobTitle(criteria.getJobTitle());
        created.setEmailAddress(criteria.getEmailAddress());
        created.setApiUser(criteria.isApiUser(), user);
        StandinDirectory.add(system, created);
        return created.copy();
    }
}
