// Part of the stand-in for the LIMS host: a data type's fields in the older field-definition form.
package com.renlavex.standin;

import com.renlavex.api.datafielddefinition.BooleanFieldDefinition;
import com.renlavex.api.datafielddefinition.DataFieldDefinition;
import com.renlavex.api.datafielddefinition.DataFieldDefinitions;
import com.renlavex.api.datafielddefinition.IntegerFieldDefinition;
import com.renlavex.api.datafielddefinition.LongFieldDefinition;
import com.renlavex.api.datafielddefinition.SelectionFieldDefinition;
import com.renlavex.api.datafielddefinition.StringFieldDefinition;
import com.renlavex.api.datatype.DataTypeDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxFieldDefinition;
import com.renlavex.api.servermanager.DataFieldDefinitionManager;
import com.renlavex.api.user.User;

/** The system's field definitions of a data type, each as the older bean of its type code. */
class StandinDataFieldDefinitionManager implements DataFieldDefinitionManager {
    private final StandinSystem system;

    StandinDataFieldDefinitionManager(StandinSystem system) {
        this.system = system;
    }

    @Override
    public DataFieldDefinitions getDataFieldDefinitions(String dataTypeName) {
        DataTypeDefinition type = system.dataTypes.get(dataTypeName);
        if (type == null) {
            throw new IllegalArgumentException("stand-in: no data type " + dataTypeName);
        }
        DataFieldDefinitions definitions = new DataFieldDefinitions(dataTypeName);
        type.getVeloxFieldDefinitionMap(null).values().forEach(field -> definitions.set(bean(field)));
        return definitions;
    }

    @Override
    public DataFieldDefinitions getDataFieldDefinitionsWithExtensionFields(String dataTypeName, User user) {
        DataFieldDefinitions definitions = getDataFieldDefinitions(dataTypeName);
        system.dataTypes.get(dataTypeName).getVeloxFieldDefinitionMapWithExtensions(user).values().forEach(field -> definitions.set(bean(field)));
        return definitions;
    }

    private static DataFieldDefinition bean(VeloxFieldDefinition<?> field) {
        short code = (short) field.getDataFieldType().getIndex();
        DataFieldDefinition bean = switch (field.getDataFieldType()) {
            case BOOLEAN -> new BooleanFieldDefinition();
            case LONG -> new LongFieldDefinition();
            case INTEGER -> new IntegerFieldDefinition();
            case STRING -> new StringFieldDefinition();
            case SELECTION -> new SelectionFieldDefinition();
            default -> new DataFieldDefinition(code) {
            };
        };
        bean.dataFieldName = field.getDataFieldName();
        bean.dataTypeName = field.getDataTypeName();
        bean.displayName = field.getDisplayName();
        bean.defaultValue = field.getDefaultValue() == null ? null : field.getDefaultValue().toString();
        bean.required = field.isRequired();
        bean.editable = field.isEditable();
        bean.systemDefined = field.isSystemField();
        return bean;
    }
}
