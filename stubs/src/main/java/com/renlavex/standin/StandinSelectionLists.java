// Part of the stand-in for the LIMS host: fills a dialog field's choices by running the selection-list plug-in it names.
package com.renlavex.standin;

import com.renlavex.api.datamgmtserver.DataMgmtServer;
import com.renlavex.api.datatype.fielddefinition.VeloxFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxSelectionFieldDefinition;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.plugin.invocation.SelectionListPlugin;
import com.renlavex.api.plugin.invocation.context.SelectionListContext;
import com.renlavex.api.user.User;
import com.renlavex.sapioutils.server.plugin.DefaultGenericPlugin;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * A selection field in "[Plugin]" list mode names a plug-in class; as the host does, this runs it
 * for the field (its data type being the dialog's) and takes its result's return list as the choices.
 */
class StandinSelectionLists implements Function<VeloxFieldDefinition<?>, List<String>> {
    private final StandinContext context;
    private final ScriptedClientCallback callback;

    StandinSelectionLists(StandinContext context, ScriptedClientCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public List<String> apply(VeloxFieldDefinition<?> field) {
        if (!(field instanceof VeloxSelectionFieldDefinition) || !"[Plugin]".equals(((VeloxSelectionFieldDefinition) field).getListMode())
                || ((VeloxSelectionFieldDefinition) field).getPlugin() == null) {
            return null;
        }
        String typeName = field.getDataTypeName() != null ? field.getDataTypeName() : callback.shownDataTypeName;
        try {
            Object plugin = Class.forName(((VeloxSelectionFieldDefinition) field).getPlugin()).getConstructor().newInstance();
            PluginResult result;
            if (plugin instanceof SelectionListPlugin) {
                result = ((SelectionListPlugin) plugin).runPlugin(new SelectionListContext() {
                    @Override
                    public User getUser() {
                        return context.getUser();
                    }

                    @Override
                    public DataMgmtServer getDataMgmtServer() {
                        return context.getDataMgmtServer();
                    }

                    @Override
                    public String getDataTypeName() {
                        return typeName;
                    }

                    @Override
                    public String getDataFieldName() {
                        return field.getDataFieldName();
                    }

                    @Override
                    public Map<String, Object> getFieldMap() {
                        return Map.of();
                    }
                });
            } else {
                String shownType = context.dataTypeName;
                context.dataTypeName = typeName;
                try {
                    result = ((DefaultGenericPlugin) plugin).invoke(context, field.getDataFieldName());
                } finally {
                    context.dataTypeName = shownType;
                }
            }
            return result == null || result.getReturnList() == null ? null
                    : result.getReturnList().stream().map(String::valueOf).collect(Collectors.toList());
        } catch (Throwable e) {
            throw new IllegalStateException("stand-in: the selection list " + ((VeloxSelectionFieldDefinition) field).getPlugin()
                    + " failed: " + e, e);
        }
    }
}
