// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.session;

/**
 * Collects the credentials of a login; login() opens the session.
 */
public interface SessionBuilder {

    SessionBuilder username(String username);

    SessionBuilder password(String password);

    SessionBuilder ipAddress(String ipAddress);

    /** Logs in to the portal instead of an application. */
    SessionBuilder portal();

    Session login();
}
