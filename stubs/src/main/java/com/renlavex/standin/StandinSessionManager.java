// Part of the stand-in for the LIMS host: the sessions of the in-memory system; portal logins are recorded.
package com.renlavex.standin;

import com.renlavex.api.datamgmtserver.ClientManager;
import com.renlavex.api.session.Session;
import com.renlavex.api.session.SessionBuilder;
import com.renlavex.api.session.SessionCallbackHandler;
import com.renlavex.api.session.SessionInfo;
import com.renlavex.api.session.SessionManager;
import com.renlavex.api.user.User;

import java.util.ArrayList;
import java.util.List;

/**
 * The open sessions of the system. A broadcast and a login (to the portal or an app) are recorded,
 * not done: the session a login gives names the user, and closing it records the logout. The
 * client manager's reload of the client applications is recorded the same way.
 */
class StandinSessionManager implements SessionManager, ClientManager {
    private final StandinSystem system;

    StandinSessionManager(StandinSystem system) {
        this.system = system;
    }

    @Override
    public List<SessionInfo> getSessionInfoList(User user) {
        return new ArrayList<>(system.serverState.sessions);
    }

    @Override
    public void broadcastMessage(String message, boolean popup) {
        system.record("broadcast to " + system.serverState.sessions.size() + " session(s)" + (popup ? " as a pop-up" : "") + ": " + message);
    }

    @Override
    public void reloadClientApplications(User user) {
        system.record("reload client applications, as " + user.getUsername());
    }

    @Override
    public SessionBuilder sessionBuilder(SessionCallbackHandler callbackHandler) {
        return new SessionBuilder() {
            private String username;
            private String ipAddress;
            private boolean portal;

            @Override
            public SessionBuilder username(String username) {
                this.username = username;
                return this;
            }

            @Override
            public SessionBuilder password(String password) {
                return this;
            }

            @Override
            public SessionBuilder ipAddress(String ipAddress) {
                this.ipAddress = ipAddress;
                return this;
            }

            @Override
            public SessionBuilder portal() {
                this.portal = true;
                return this;
            }

            @Override
            public Session login() {
                String where = portal ? "portal" : "app";
                system.record("log in to the " + where + " as " + username + " from " + ipAddress);
                User user = system.getUser(username) != null ? system.getUser(username) : new User(username);
                return new Session() {
                    @Override
                    public User getUser() {
                        return user;
                    }

                    @Override
                    public void close() {
                        system.record("log out of the " + where + " as " + username);
                    }
                };
            }
        };
    }
}
