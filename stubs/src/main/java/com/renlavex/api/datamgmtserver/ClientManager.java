// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.datamgmtserver;

import com.renlavex.api.user.User;

/**
 * Manages the client applications the server serves.
 */
public interface ClientManager {

    void reloadClientApplications(User user);
}
