// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.sapio.commons.io;

import java.io.IOException;
import java.io.InputStream;

public final class ResourceLoader {

    private ResourceLoader() {
    }

    /**
     * Reads a class-path resource; a path without a leading slash is taken relative to the
     * package of the given class. Returns null when there is no such resource.
     */
    public static byte[] getResourceBytes(Class<?> relativeTo, String path) throws IOException {
        try (InputStream in = relativeTo.getResourceAsStream(path)) {
            return in == null ? null : in.readAllBytes();
        }
    }
}
