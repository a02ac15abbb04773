// Part of the stand-in for the LIMS host: the older field definitions, made from a data type's fields.
package com.renlavex.standin;

import com.renlavex.api.datafielddefinition.DataFieldDefinition;
import com.renlavex.api.datafielddefinition.DataFieldDefinitions;
import com.renlavex.api.datafielddefinition.PickListFieldDefinition;
import com.renlavex.api.datafielddefinition.SelectionFieldDefinition;
import com.renlavex.api.datatype.DataTypeDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxListFieldDefinition;
import com.renlavex.api.user.User;

/** Each call describes the data type's current fields (name, type code, names, pick list). */
class StandinDataFieldDefinitionManager implements com.renlavex.api.servermanager.DataFieldDefinitionManager {
    private final StandinSystem system;

    StandinDataFieldDefinitionManager(StandinSystem system) {
        this.system = system;
    }

    @Override
    public DataFieldDefinitions getDataFieldDefinitions(String dataTypeName) {
        DataTypeDefinition type = system.dataTypes.get(dataTypeName);
        if (type == null) {
            throw new IllegalArgumentException("No data type " + dataTypeName);
        }
        DataFieldDefinitions definitions = new DataFieldDefinitions(dataTypeName);
        int order = 0;
        for (VeloxFieldDefinition<?> field : type.getVeloxFieldDefinitionMap(null).values()) {
            DataFieldDefinition definition = describe(field);
            definition.dataFieldName = field.getDataFieldName();
            definition.dataTypeName = dataTypeName;
            definition.displayName = field.getDisplayName();
            definition.description = field.getDescription();
            definition.required = field.isRequired();
            definition.editable = field.isEditable();
            definition.order = order++;
            definitions.set(definition);
        }
        return definitions;
    }

    private static DataFieldDefinition describe(VeloxFieldDefinition<?> field) {
        String pickList = field instanceof VeloxListFieldDefinition ? ((VeloxListFieldDefinition) field).getPickListName() : null;
        switch (field.getDataFieldType()) {
            case PICKLIST:
                PickListFieldDefinition pickListField = new PickListFieldDefinition();
                pickListField.pickListName = pickList;
                return pickListField;
            case SELECTION:
                SelectionFieldDefinition selectionField = new SelectionFieldDefinition();
                selectionField.pickList = pickList;
                return selectionField;
            default:
                return new DataFieldDefinition((short) field.getDataFieldType().getIndex()) {
                };
        }
    }

    @Override
    public DataFieldDefinitions getDataFieldDefinitionsWithExtensionFields(String dataTypeName, User user) {
        throw new UnsupportedOperationException("stand-in: DataFieldDefinitionManager.getDataFieldDefinitionsWithExtensionFields is not provided");
    }
}
