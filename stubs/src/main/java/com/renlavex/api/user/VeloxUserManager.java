// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.user;

import java.util.List;

public interface VeloxUserManager {

    List<User> getUserList(User user);

    List<UserInfo> getUserInfoList(User user);

    User getUser(User user, String username);

    boolean userExists(User user, String username);

    User createUser(UserCriteria userCriteria, User user);
}
