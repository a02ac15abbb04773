// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.io;

import java.io.Closeable;
import java.io.IOException;

/**
 * A stream to a file on the user's side.
 */
public interface RemoteOutputStream extends Closeable {

    void write(byte[] buffer, int offset, int length) throws IOException;
}
