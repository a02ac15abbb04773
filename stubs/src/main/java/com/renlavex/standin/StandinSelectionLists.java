// Part of the stand-in for the LIMS host: runs the selection-list plug-in a dialog field names, to fill its choices.
package com.renlavex.standin;

import com.renlavex.api.datamgmtserver.DataMgmtServer;
import com.renlavex.api.datatype.fielddefinition.VeloxFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxSelectionFieldDefinition;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.plugin.invocation.SelectionListPlugin;
import com.renlavex.api.plugin.invocation.context.SelectionListContext;
import com.renlavex.api.user.User;
import com.renlavex.sapio.commons.exemplar.plugin.ExemplarGenericPlugin;
import com.renlavex.sapio.commons.exemplar.plugin.veloxplugin.ExemplarVeloxServerPlugin;
import com.renlavex.sapioutils.server.plugin.DefaultGenericPlugin;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A selection field whose list mode is "[Plugin]" names the class of the plug-in that fills its
 * choices (VeloxSelectionFieldDefinition.getPlugin()). The host creates that plug-in, hands it the
 * run's context, the form's data type name, the field name and the form's current values, runs it
 * and offers the items of the result's return list.
 */
final class StandinSelectionLists {
    private StandinSelectionLists() {
    }

    /** The choices of the field, or null when it names no selection-list plug-in. */
    static List<String> choices(VeloxFieldDefinition<?> field, ScriptedClientCallback callback, StandinContext context) {
        if (!(field instanceof VeloxSelectionFieldDefinition) || ((VeloxSelectionFieldDefinition) field).getPlugin() == null
                || !"[Plugin]".equalsIgnoreCase(((VeloxSelectionFieldDefinition) field).getListMode())) {
            return null;
        }
        String fieldName = field.getDataFieldName();
        Map<String, Object> values = new LinkedHashMap<>(callback.shownValues);
        try {
            Constructor<?> constructor = Class.forName(((VeloxSelectionFieldDefinition) field).getPlugin()).getDeclaredConstructor();
            constructor.setAccessible(true);
            Object plugin = constructor.newInstance();
            PluginResult result;
            if (plugin instanceof SelectionListPlugin) {
                if (plugin instanceof ExemplarVeloxServerPlugin) {
                    ((ExemplarVeloxServerPlugin<?>) plugin).setExemplarContext(context);
                }
                result = ((SelectionListPlugin) plugin).runPlugin(context(callback.shownDataTypeName, fieldName, values, context));
            } else if (plugin instanceof ExemplarGenericPlugin) {
                ExemplarGenericPlugin generic = (ExemplarGenericPlugin) plugin;
                generic.setExemplarContext(context);
                generic.setInvocation(context.notebookExperiment, context.experimentEntry, null, fieldName, values);
                result = generic.runPlugin();
            } else if (plugin instanceof DefaultGenericPlugin) {
                result = ((DefaultGenericPlugin) plugin).invoke(context, fieldName);
            } else {
                return List.of("(not a selection-list plug-in: " + plugin.getClass().getName() + ")");
            }
            List<String> choices = new ArrayList<>();
            if (result != null && result.getReturnList() != null) {
                result.getReturnList().forEach(item -> choices.add(String.valueOf(item)));
            }
            return choices;
        } catch (Throwable e) {
            Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
            return List.of("(selection list failed: " + cause + ")");
        }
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
}
