// Part of the stand-in for the LIMS host: logins from a plug-in (recorded) and the reload of client applications (recorded).
package com.renlavex.standin;

import com.renlavex.api.datamgmtserver.ClientManager;
import com.renlavex.api.session.Session;
import com.renlavex.api.session.SessionBuilder;
import com.renlavex.api.session.SessionCallbackHandler;
import com.renlavex.api.session.SessionInfo;
import com.renlavex.api.session.SessionManager;
import com.renlavex.api.user.User;

import java.util.List;

/**
 * A login is recorded and gives the system's user of that name (a portal login reaches no portal);
 * an unknown name fails the login. Reloading the client applications is recorded and changes nothing.
 */
class StandinPortalSessions implements SessionManager, ClientManager {
    private final StandinSystem system;

    StandinPortalSessions(StandinSystem system) {
        this.system = system;
    }

    @Override
    public void reloadClientApplications(User user) {
        system.record("reload client applications (as " + user.getUsername() + ")");
    }

    @Override
    public SessionBuilder sessionBuilder(SessionCallbackHandler callbackHandler) {
        return new SessionBuilder() {
            private String username;
            private boolean portal;

            @Override
            public SessionBuilder username(String name) {
                username = name;
                return this;
            }

            @Override
            public SessionBuilder password(String password) {
                return this;
            }

            @Override
            public SessionBuilder ipAddress(String ipAddress) {
                return this;
            }

            @Override
            public SessionBuilder portal() {
                portal = true;
                return this;
            }

            @Override
            public Session login() {
                system.record((portal ? "portal " : "") + "login as " + username);
                User user = system.users.get(username);
                if (user == null) {
                    throw new IllegalArgumentException("Login failed for " + username);
                }
                return new Session() {
                    @Override
                    public User getUser() {
                        return user;
                    }

                    @Override
                    public void close() {
                        system.record("logout of " + username);
                    }
                };
            }
        };
    }

    @Override
    public List<SessionInfo> getSessionInfoList(User user) {
        throw new UnsupportedOperationException("stand-in: SessionManager.getSessionInfoList is not provided");
    }

    @Override
    public void broadcastMessage(String message, boolean popup) {
        throw new UnsupportedOperationException("stand-in: SessionManager.broadcastMessage is not provided");
    }
}
