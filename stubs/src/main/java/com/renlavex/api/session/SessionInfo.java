// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.session;

public class SessionInfo {
    private final String userName;

    public SessionInfo(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }
}
