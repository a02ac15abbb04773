// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.user;

import com.renlavex.api.util.ServerException;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.List;

public interface UserManager {

    User[] getUserList(User user);

    List<User> getUserList(User user, Collection<String> usernames);

    List<String> getUserNameList(User user) throws RemoteException, ServerException;

    List<UserInfo> getUserInfoList(User user);

    User getUser(User user, String username);
}
