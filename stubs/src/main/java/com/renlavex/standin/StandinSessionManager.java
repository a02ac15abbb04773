// Part of the stand-in for the LIMS host: the sessions of the users logged in to the in-memory system.
package com.renlavex.standin;

import com.renlavex.api.session.SessionBuilder;
import com.renlavex.api.session.SessionCallbackHandler;
import com.renlavex.api.session.SessionInfo;
import com.renlavex.api.session.SessionManager;
import com.renlavex.api.user.User;

import java.util.List;
import java.util.stream.Collectors;

/** One session for each user the system file lists under "sessions"; a broadcast is only recorded. */
class StandinSessionManager implements SessionManager {
    private final StandinSystem system;

    StandinSessionManager(StandinSystem system) {
        this.system = system;
    }

    @Override
    public List<SessionInfo> getSessionInfoList(User user) {
        return system.sessions.stream().map(SessionInfo::new).collect(Collectors.toList());
    }

    @Override
    public void broadcastMessage(String message, boolean popup) {
        system.record("broadcast to all sessions" + (popup ? " (popup)" : "") + ": " + message);
    }

    @Override
    public SessionBuilder sessionBuilder(SessionCallbackHandler callbackHandler) {
        throw new UnsupportedOperationException("stand-in: SessionManager.sessionBuilder is not provided");
    }
}
