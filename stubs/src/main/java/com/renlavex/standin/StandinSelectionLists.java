// Part of the stand-in for the LIMS host: fills a dialog field's choices, as the host does for selection fields.
package com.renlavex.standin;

import com.renlavex.api.datafielddefinition.DataFieldDefinition;
import com.renlavex.api.datafielddefinition.SelectionFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxListFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxSelectionFieldDefinition;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.servermanager.PickListConfig;
import com.renlavex.sapioutils.server.plugin.DefaultGenericPlugin;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The choices of a selection field in a dialog: the entries of the pick list it names, or what a
 * selection-list plug-in returns for it. A field that names its plug-in gets that one's list; a
 * field of the older kind is offered to every installed selection-list plug-in (those that call
 * setSelectionDataField(true)), each deciding in shouldRun() by the field's name, as on the host.
 */
class StandinSelectionLists {
    private static List<Class<? extends DefaultGenericPlugin>> installed;
    private final StandinContext context;

    StandinSelectionLists(StandinContext context) {
        this.context = context;
    }

    List<String> choices(VeloxFieldDefinition<?> field) {
        if (field instanceof VeloxSelectionFieldDefinition selection && selection.getPlugin() != null) {
            try {
                return run(Class.forName(selection.getPlugin()).asSubclass(DefaultGenericPlugin.class), field.getDataFieldName());
            } catch (ClassNotFoundException e) {
                return null;
            }
        }
        return field instanceof VeloxListFieldDefinition list ? entries(list.getPickListName()) : null;
    }

    List<String> choices(DataFieldDefinition field) {
        if (!(field instanceof SelectionFieldDefinition selection)) {
            return null;
        }
        if (selection.pickList != null) {
            return entries(selection.pickList);
        }
        List<String> choices = null;
        for (Class<? extends DefaultGenericPlugin> plugin : installed()) {
            List<String> list = run(plugin, field.dataFieldName);
            if (list != null) {
                choices = choices == null ? new ArrayList<>() : choices;
                choices.addAll(list);
            }
        }
        return choices;
    }

    private List<String> entries(String pickListName) {
        PickListConfig pickList = pickListName == null ? null : context.system.design.pickLists.get(pickListName);
        return pickList == null ? null : new ArrayList<>(pickList.getEntryList());
    }

    private List<String> run(Class<? extends DefaultGenericPlugin> type, String dataFieldName) {
        try {
            PluginResult result = type.getConstructor().newInstance().invoke(context, dataFieldName);
            return result == null || result.getReturnList() == null ? null
                    : result.getReturnList().stream().map(String::valueOf).collect(Collectors.toList());
        } catch (Throwable e) {
            throw new IllegalStateException("stand-in: selection list " + type.getName() + " failed: " + e, e);
        }
    }

    /** The selection-list plug-ins among the project's classes (found once, from the class folder). */
    private static synchronized List<Class<? extends DefaultGenericPlugin>> installed() {
        if (installed != null) {
            return installed;
        }
        installed = new ArrayList<>();
        try {
            Path root = new File(DefaultGenericPlugin.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toPath();
            for (String area : List.of("devplugins", "synergy", "datagenerator")) {
                Path folder = root.resolve("com/renlavex/" + area);
                if (!Files.isDirectory(folder)) {
                    continue;
                }
                try (Stream<Path> files = Files.walk(folder)) {
                    for (Path file : files.filter(f -> f.toString().endsWith(".class")).collect(Collectors.toList())) {
                        String name = root.relativize(file).toString().replace(File.separatorChar, '.').replaceAll("\\.class$", "");
                        try {
                            Class<?> type = Class.forName(name, false, StandinSelectionLists.class.getClassLoader());
                            if (DefaultGenericPlugin.class.isAssignableFrom(type) && !Modifier.isAbstract(type.getModifiers())
                                    && Modifier.isPublic(type.getModifiers()) && Stream.of(type.getConstructors()).anyMatch(c -> c.getParameterCount() == 0)
                                    && type.asSubclass(DefaultGenericPlugin.class).getConstructor().newInstance().isSelectionDataField()) {
                                installed.add(type.asSubclass(DefaultGenericPlugin.class));
                            }
                        } catch (ReflectiveOperationException | LinkageError | RuntimeException e) {
                            // a plug-in that cannot be loaded is not offered, as on the host
                        }
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("stand-in: cannot list the installed plug-ins: " + e, e);
        }
        return installed;
    }
}
