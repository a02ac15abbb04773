// Part of the stand-in for the LIMS host: runs the selection-list plug-in a dialog field names.
package com.renlavex.standin;

import com.renlavex.api.datamgmtserver.DataMgmtServer;
import com.renlavex.api.datatype.TemporaryDataType;
import com.renlavex.api.datatype.fielddefinition.VeloxFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxSelectionFieldDefinition;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.plugin.invocation.SelectionListPlugin;
import com.renlavex.api.plugin.invocation.context.SelectionListContext;
import com.renlavex.api.user.User;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * The choices of a selection field that names a plug-in: the host runs that plug-in with the
 * field, its form's data type name and the form's values (here its default values), and offers
 * the list it returns.
 */
class StandinSelectionListPlugins implements Function<VeloxFieldDefinition<?>, List<String>> {
    private final StandinContext context;
    private final ScriptedClientCallback callback;

    StandinSelectionListPlugins(StandinContext context, ScriptedClientCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public List<String> apply(VeloxFieldDefinition<?> field) {
        if (!(field instanceof VeloxSelectionFieldDefinition) || ((VeloxSelectionFieldDefinition) field).getPlugin() == null) {
            return null;
        }
        TemporaryDataType form = callback.shownForm;
        Map<String, Object> values = new LinkedHashMap<>();
        form.getVeloxFieldDefinitionList().forEach(f -> values.put(f.getDataFieldName(), f.getDefaultValue()));
        SelectionListContext listContext = new SelectionListContext() {
            @Override
            public String getDataTypeName() {
                return form.getDataTypeName();
            }

            @Override
            public String getDataFieldName() {
                return field.getDataFieldName();
            }

            @Override
            public Map<String, Object> getFieldMap() {
                return values;
            }

            @Override
            public User getUser() {
                return context.getUser();
            }

            @Override
            public DataMgmtServer getDataMgmtServer() {
                return context.getDataMgmtServer();
            }
        };
        try {
            SelectionListPlugin plugin = (SelectionListPlugin) Class.forName(((VeloxSelectionFieldDefinition) field).getPlugin())
                    .getConstructor().newInstance();
            PluginResult result = plugin.runPlugin(listContext);
            return result.getReturnList() == null ? List.of()
                    : ((List<?>) result.getReturnList()).stream().map(String::valueOf).collect(Collectors.toList());
        } catch (Throwable e) {
            throw new IllegalStateException("stand-in: selection list " + ((VeloxSelectionFieldDefinition) field).getPlugin() + " failed: " + e, e);
        }
    }
}
