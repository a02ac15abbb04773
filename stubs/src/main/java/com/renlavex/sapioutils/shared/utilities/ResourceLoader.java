// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.sapioutils.shared.utilities;

import com.renlavex.standin.StandinFolders;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.security.CodeSource;

public final class ResourceLoader {

    private ResourceLoader() {
    }

    /** Reads an icon from the class path (path from the class-path root); null when there is none. */
    public static byte[] getIcon(Class<?> owner, String path) {
        ClassLoader loader = owner.getClassLoader() != null ? owner.getClassLoader() : ClassLoader.getSystemClassLoader();
        String resource = path.startsWith("/") ? path.substring(1) : path;
        try (InputStream in = loader.getResourceAsStream(resource)) {
            return in == null ? null : in.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Path of the jar (or class folder) the class was loaded from. */
    public static String getJarPath(Class<?> owner) {
        CodeSource source = owner.getProtectionDomain().getCodeSource();
        if (source == null || source.getLocation() == null) {
            throw new IllegalStateException("No code source for " + owner.getName());
        }
        try {
            return new File(source.getLocation().toURI()).getAbsolutePath();
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The server's install folder: the system's "server" folder (default: the working directory). */
    public static File getServerDirectory() {
        return StandinFolders.folder("server", new File(System.getProperty("user.dir")));
    }

    /** The app folder that holds the plug-ins: the system's "app" folder (default: the working directory). */
    public static File getAppDirectory() {
        return StandinFolders.folder("app", new File(System.getProperty("user.dir")));
    }
}
