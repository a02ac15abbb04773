package com.renlavex.devplugins.lists;

import com.renlavex.api.datatype.fielddefinition.VeloxFieldDefinition;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.devplugins.tools.maintoolbar.UpdateFieldDefinitionButton;
import com.renlavex.sapioutils.server.plugin.DefaultGenericPlugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Lists the field definition attribute names and field types in the field definitions list-pickers. 
 * Places them in alphabetical order.
 */
public class DataFieldAttributeList extends DefaultGenericPlugin {
    
    /**
     * Constructor
     */
    public DataFieldAttributeList() {
        // Marks this plugin as one that supplies the values for a selection data field.
        setSelectionDataField(true);
    }

    @Override
    protected boolean shouldRun() throws Throwable {
        // Checks the plugin is being run from one of the expected data fields.
        return "Data Field Type".equals(dataFieldName) || "QLK3K33KJ23LKRJ32RL3LKRJII2F".equals(dataFieldName);
    }

    @Override
    protected PluginResult run() throws Throwable {
        List<String> values = new ArrayList<>();
        switch(dataFieldName){
        case "Data Field Type":
            // Display names of every field type, so the picker shows the same text users see.
            values.addAll(Arrays.stream(VeloxFieldDefinition.FieldType.values())
                    .map(VeloxFieldDefinition.FieldType::getDisplayName).toList());
            break;
        case "QLK3K33KJ23LKRJ32RL3LKRJII2F":
            // addAll copies, so the sort below reorders only this list and not the shared
            // constant.
            values.addAll(UpdateFieldDefinitionButton.ATTRIBUTE_LIST);
            break;
        // Any other field name leaves the list empty.
        default:
            // do nothing for rest
        }
        // Sort the values in the list
        Collections.sort(values);
        // Copied into a List<Object> because a List<String> cannot be passed where a List<Object>
        // is needed.
        return new PluginResult(new ArrayList<Object>(values));
    }
 
}
