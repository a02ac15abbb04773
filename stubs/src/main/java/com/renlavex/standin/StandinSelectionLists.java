// Part of the stand-in for the LIMS host: the selection-list plug-ins that fill a dialog field's choices.
package com.renlavex.standin;

import com.renlavex.api.datafielddefinition.DataFieldDefinition;
import com.renlavex.api.datafielddefinition.SelectionFieldDefinition;
import com.renlavex.api.datamgmtserver.DataMgmtServer;
import com.renlavex.api.datatype.fielddefinition.VeloxFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxSelectionFieldDefinition;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.plugin.invocation.SelectionListPlugin;
import com.renlavex.api.plugin.invocation.context.SelectionListContext;
import com.renlavex.api.servermanager.PickListConfig;
import com.renlavex.api.user.User;
import com.renlavex.sapio.commons.exemplar.plugin.ExemplarGenericPlugin;
import com.renlavex.sapio.commons.exemplar.plugin.veloxplugin.ExemplarVeloxServerPlugin;
import com.renlavex.sapioutils.server.plugin.DefaultGenericPlugin;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * How the host fills a dialog field's choices. A selection field that names a pick list offers its
 * entries; one whose list mode is "[UserGroups]" the system's group names. A selection field whose list mode is "[Plugin]"
 * names the class of the plug-in that fills it (VeloxSelectionFieldDefinition.getPlugin()). A
 * selection field that names no pick list or plug-in is offered, by its name, to the loaded plug-ins
 * that fill selection fields (those that set selectionDataField): the first whose shouldRun takes
 * the field gives the choices. A plug-in is handed the run's context, the form's data type name,
 * the field name and the form's current values, and its result's return list is offered.
 */
final class StandinSelectionLists {
    private static final List<String> PACKAGES = List.of("com/renlavex/devplugins", "com/renlavex/synergy", "com/renlavex/datagenerator");
    private static List<Class<?>> registered;

    private StandinSelectionLists() {
    }

    /** The choices of the field, or null when no plug-in fills it. */
    static List<String> choices(VeloxFieldDefinition<?> field, ScriptedClientCallback callback, StandinContext context) {
        if (!(field instanceof VeloxSelectionFieldDefinition)) {
            return null;
        }
        VeloxSelectionFieldDefinition selection = (VeloxSelectionFieldDefinition) field;
        if (selection.getPlugin() != null && "[Plugin]".equalsIgnoreCase(selection.getListMode())) {
            try {
                Constructor<?> constructor = Class.forName(selection.getPlugin()).getDeclaredConstructor();
                constructor.setAccessible(true);
                return items(run(constructor.newInstance(), field.getDataFieldName(), callback, context));
            } catch (Throwable e) {
                Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
                return List.of("(selection list failed: " + cause + ")");
            }
        }
        if ("[UserGroups]".equalsIgnoreCase(selection.getListMode())) {
            return new ArrayList<>(context.system.groups.keySet());
        }
        return selection.getPickListName() == null ? choices(field.getDataFieldName(), callback, context)
                : entries(selection.getPickListName(), context);
    }

    /** The choices of a field of the older kind: its pick list's entries, else what the loaded plug-ins give it by name. */
    static List<String> choices(DataFieldDefinition field, ScriptedClientCallback callback, StandinContext context) {
        if (!(field instanceof SelectionFieldDefinition)) {
            return null;
        }
        String pickList = ((SelectionFieldDefinition) field).pickList;
        return pickList == null ? choices(field.dataFieldName, callback, context) : entries(pickList, context);
    }

    private static List<String> entries(String pickListName, StandinContext context) {
        PickListConfig pickList = context.system.design.pickLists.get(pickListName);
        return pickList == null ? null : new ArrayList<>(pickList.getEntryList());
    }

    /** The choices the loaded selection-list plug-ins give the field of this name, or null when none takes it. */
    static List<String> choices(String dataFieldName, ScriptedClientCallback callback, StandinContext context) {
        for (Class<?> type : registered()) {
            try {
                Object plugin = type.getConstructor().newInstance();
                boolean selectionList = plugin instanceof DefaultGenericPlugin ? ((DefaultGenericPlugin) plugin).isSelectionDataField()
                        : ((ExemplarGenericPlugin) plugin).isSelectionDataField();
                PluginResult result = selectionList ? run(plugin, dataFieldName, callback, context) : null;
                if (result != null && result.isSuccess()) {
                    return items(result);
                }
            } catch (Throwable e) {
                return List.of("(selection list " + type.getSimpleName() + " failed: " + e + ")");
            }
        }
        return null;
    }

    private static List<String> items(PluginResult result) {
        return result == null || result.getReturnList() == null ? new ArrayList<>()
                : result.getReturnList().stream().map(String::valueOf).collect(Collectors.toList());
    }

    private static PluginResult run(Object plugin, String fieldName, ScriptedClientCallback callback, StandinContext context)
            throws Throwable {
        Map<String, Object> values = new LinkedHashMap<>(callback.shownValues);
        if (plugin instanceof SelectionListPlugin) {
            if (plugin instanceof ExemplarVeloxServerPlugin) {
                ((ExemplarVeloxServerPlugin<?>) plugin).setExemplarContext(context);
            }
            return ((SelectionListPlugin) plugin).runPlugin(context(callback.shownDataTypeName, fieldName, values, context));
        } else if (plugin instanceof ExemplarGenericPlugin) {
            ExemplarGenericPlugin generic = (ExemplarGenericPlugin) plugin;
            generic.setExemplarContext(context);
            generic.setInvocation(context.notebookExperiment, context.experimentEntry, null, fieldName, values);
            return generic.runPlugin();
        } else if (plugin instanceof DefaultGenericPlugin) {
            return ((DefaultGenericPlugin) plugin).invoke(context, fieldName);
        }
        throw new IllegalArgumentException("not a selection-list plug-in: " + plugin.getClass().getName());
    }

    private static SelectionListContext context(String dataTypeName, String fieldName, Map<String, Object> values, StandinContext context) {
        return new SelectionListContext() {
            @Override
            public String getDataTypeName() {
                return dataTypeName;
            }

            @Override
            public String getDataFieldName() {
                return fieldName;
            }

            @Override
            public Map<String, Object> getFieldMap() {
                return values;
            }

            @Override
            public User getUser() {
                return context.user;
            }

            @Override
            public DataMgmtServer getDataMgmtServer() {
                return context.server;
            }
        };
    }

    private static Stream<URL> resources(ClassLoader loader, String pkg) {
        try {
            return Collections.list(loader.getResources(pkg)).stream();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The project's generic plug-ins that can fill selection fields, found among its classes as the host loads them. */
    private static synchronized List<Class<?>> registered() {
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
                        if ((DefaultGenericPlugin.class.isAssignableFrom(type) || ExemplarGenericPlugin.class.isAssignableFrom(type))
                                && !Modifier.isAbstract(type.getModifiers()) && Modifier.isPublic(type.getModifiers())
                                && Stream.of(type.getConstructors()).anyMatch(c -> c.getParameterCount() == 0)) {
                            registered.add(type);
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
