// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.session;

import com.renlavex.api.user.User;

import java.util.List;

public interface SessionManager {

    List<SessionInfo> getSessionInfoList(User user);

    void broadcastMessage(String message, boolean popup);

    SessionBuilder sessionBuilder(SessionCallbackHandler callbackHandler);
}
