// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.sapio.commons.io;

import java.io.IOException;
import java.io.InputStream;

public final class ResourceLoader {

    private ResourceLoader() {
    }

    /**
     * Reads a resource from the class path of the jar the given class was loaded with (the path is
     * taken from the class-path root). Returns null when there is no such resource.
     */
    public static byte[] getResourceBytes(Class<?> relativeTo, String path) throws IOException {
        try (InputStream in = relativeTo.getClassLoader().getResourceAsStream(path.startsWith("/") ? path.substring(1) : path)) {
            return in == null ? null : in.readAllBytes();
        }
    }
}
