// Part of the stand-in for the LIMS host: the server's folders and the plug-in jar in its plug-ins folder.
package com.renlavex.standin;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The folders of the system a run works on (its "folders" section: "server", "app", "plugins",
 * ...), for the host library's static lookups, and the loading of the plug-in as the host loads
 * it: when the system names a "plugins" folder, the project's own classes and resources are
 * packed into {@link #JAR_NAME} there and the plug-in's classes are loaded from that jar, so that
 * their code source is the jar in the plug-ins folder.
 */
public final class StandinFolders {
    public static final String JAR_NAME = "devtools-plugins.jar";
    /** The project's own packages, which make up the plug-in jar; every other com.renlavex package is the host's. */
    private static final List<String> OWN = List.of("com/renlavex/devplugins/", "com/renlavex/synergy/", "com/renlavex/datagenerator/");
    private static volatile Map<String, String> current = Map.of();

    private StandinFolders() {
    }

    /** Makes the system's folders those of the running server. */
    static void use(StandinSystem system) {
        current = system.folders;
    }

    /** The named folder of the running server, or the fallback when the system names none. */
    public static File folder(String name, File fallback) {
        String path = current.get(name);
        return path == null ? fallback : new File(path);
    }

    /** The plug-in class, from the jar in the system's plug-ins folder when it names one. */
    static Class<?> pluginClass(StandinSystem system, String className) throws ClassNotFoundException, IOException {
        Class<?> built = Class.forName(className);
        String plugins = system.folders.get("plugins");
        if (plugins == null || !own(className.replace('.', '/'))) {
            return built;
        }
        File jar = new File(plugins, JAR_NAME);
        pack(codeSource(built), jar);
        return Class.forName(className, true, new PluginClassLoader(jar.toURI().toURL(), built.getClassLoader()));
    }

    private static boolean own(String path) {
        return OWN.stream().anyMatch(path::startsWith);
    }

    private static Path codeSource(Class<?> type) {
        try {
            return Path.of(type.getProtectionDomain().getCodeSource().getLocation().toURI());
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Writes the jar from the compiled classes when it is missing or older than one of them. */
    private static void pack(Path classes, File jar) throws IOException {
        if (!Files.isDirectory(classes)) {
            Files.copy(classes, jar.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            return;
        }
        List<Path> files;
        try (Stream<Path> walk = Files.walk(classes)) {
            files = walk.filter(Files::isRegularFile).filter(file -> {
                String path = classes.relativize(file).toString().replace(File.separatorChar, '/');
                return !path.startsWith("com/renlavex/") || own(path);
            }).sorted().collect(Collectors.toList());
        }
        long newest = files.stream().mapToLong(file -> file.toFile().lastModified()).max().orElse(0);
        if (jar.isFile() && jar.lastModified() >= newest) {
            return;
        }
        Files.createDirectories(jar.getParentFile().toPath());
        try (OutputStream out = Files.newOutputStream(jar.toPath()); JarOutputStream zip = new JarOutputStream(out)) {
            for (Path file : files) {
                zip.putNextEntry(new JarEntry(classes.relativize(file).toString().replace(File.separatorChar, '/')));
                Files.copy(file, zip);
                zip.closeEntry();
            }
        } catch (UncheckedIOException e) {
            throw e.getCause();
        }
    }

    /** Loads the project's own classes from the plug-in jar and everything else (the host) from the host's loader. */
    private static final class PluginClassLoader extends URLClassLoader {
        PluginClassLoader(URL jar, ClassLoader host) {
            super(new URL[] { jar }, host);
        }

        @Override
        protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            if (!own(name.replace('.', '/'))) {
                return super.loadClass(name, resolve);
            }
            synchronized (getClassLoadingLock(name)) {
                Class<?> type = findLoadedClass(name);
                if (type == null) {
                    type = findClass(name);
                }
                if (resolve) {
                    resolveClass(type);
                }
                return type;
            }
        }
    }
}
