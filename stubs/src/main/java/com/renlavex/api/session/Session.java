// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.session;

import com.renlavex.api.user.User;

import java.io.Closeable;

/**
 * A logged-in session; closing it logs out.
 */
public interface Session extends Closeable {

    User getUser();

    @Override
    void close();
}
