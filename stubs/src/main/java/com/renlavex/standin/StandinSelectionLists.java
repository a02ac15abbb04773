// Part of the stand-in for the LIMS host: the selection-list plug-ins that fill a form field's choices.
package com.renlavex.standin;

import com.renlavex.api.plugin.PluginResult;
import com.renlavex.sapioutils.server.plugin.DefaultGenericPlugin;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The plug-ins the server has loaded that fill selection fields (those that set selectionDataField),
 * found among the project's classes. For a selection field that names no pick list or plug-in, the
 * host runs them with the field's name; the first that takes the field (shouldRun) gives the choices.
 */
final class StandinSelectionLists {
    private static final List<String> PACKAGES = List.of("com/renlavex/devplugins", "com/renlavex/synergy", "com/renlavex/datagenerator");
    private static List<Class<? extends DefaultGenericPlugin>> registered;

    private StandinSelectionLists() {
    }

    /** The choices for the field, or null when no registered plug-in takes it. */
    static List<String> choices(String dataFieldName, StandinContext context) {
        for (Class<? extends DefaultGenericPlugin> type : registered()) {
            try {
                DefaultGenericPlugin plugin = type.getConstructor().newInstance();
                if (plugin.isSelectionDataField()) {
                    PluginResult result = plugin.invoke(context, dataFieldName);
                    if (result != null && result.getReturnList() != null) {
                        return result.getReturnList().stream().map(String::valueOf).collect(Collectors.toList());
                    }
                }
            } catch (Throwable e) {
                throw new IllegalStateException("stand-in: selection list " + type.getName() + " failed: " + e, e);
            }
        }
        return null;
    }

    private static Stream<URL> resources(ClassLoader loader, String pkg) {
        try {
            return Collections.list(loader.getResources(pkg)).stream();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static synchronized List<Class<? extends DefaultGenericPlugin>> registered() {
        if (registered == null) {
            registered = new ArrayList<>();
            ClassLoader loader = StandinSelectionLists.class.getClassLoader();
            for (URL url : PACKAGES.stream().flatMap(pkg -> resources(loader, pkg)).collect(Collectors.toList())) {
                if (!url.getProtocol().equals("file")) {
                    continue;
                }
                try (Stream<Path> files = Files.walk(Paths.get(url.toURI()))) {
                    Path root = Paths.get(url.toURI()).getParent().getParent().getParent();
                    for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class")).sorted()::iterator) {
                        String name = root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".").replaceFirst("\\.class$", "");
                        Class<?> type = Class.forName(name, false, loader);
                        if (DefaultGenericPlugin.class.isAssignableFrom(type) && !Modifier.isAbstract(type.getModifiers())
                                && Modifier.isPublic(type.getModifiers()) && Stream.of(type.getConstructors()).anyMatch(c -> c.getParameterCount() == 0)) {
                            registered.add((Class<? extends DefaultGenericPlugin>) type);
                        }
                    }
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                } catch (URISyntaxException | ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
            registered = Collections.unmodifiableList(registered);
        }
        return registered;
    }
}
