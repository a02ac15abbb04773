// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.session;

import java.io.Closeable;

/**
 * Receives the server's calls for a session opened from a plug-in; closing it ends them.
 */
public class SessionCallbackHandler implements Closeable {
    private boolean closed;

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        closed = true;
    }
}
