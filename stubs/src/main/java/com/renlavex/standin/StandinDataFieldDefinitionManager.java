// Part of the stand-in for the LIMS host: the older field definitions, derived from the in-memory data types.
package com.renlavex.standin;

import com.renlavex.api.datafielddefinition.BooleanFieldDefinition;
import com.renlavex.api.datafielddefinition.DataFieldDefinition;
import com.renlavex.api.datafielddefinition.DataFieldDefinitions;
import com.renlavex.api.datafielddefinition.DataForm;
import com.renlavex.api.datafielddefinition.IntegerFieldDefinition;
import com.renlavex.api.datafielddefinition.LongFieldDefinition;
import com.renlavex.api.datafielddefinition.PickListFieldDefinition;
import com.renlavex.api.datafielddefinition.SelectionFieldDefinition;
import com.renlavex.api.datafielddefinition.StringFieldDefinition;
import com.renlavex.api.datatype.DataTypeDefinition;
import com.renlavex.api.datatype.datatypelayout.DataFormComponent;
import com.renlavex.api.datatype.datatypelayout.DataTypeLayout;
import com.renlavex.api.datatype.datatypelayout.DataTypeLayoutComponent;
import com.renlavex.api.datatype.fielddefinition.FieldDefinitionPosition;
import com.renlavex.api.datatype.fielddefinition.VeloxFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxListFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxStringFieldDefinition;
import com.renlavex.api.servermanager.DataFieldDefinitionManager;
import com.renlavex.api.user.User;

import java.util.Map;

/**
 * The older, bean-style view of a data type's fields: each field of the definition with its
 * numeric type code, and its form, order and columns taken from the type's default layout (the
 * forms of that layout become the data forms, in their order).
 */
class StandinDataFieldDefinitionManager implements DataFieldDefinitionManager {
    private final StandinSystem system;

    StandinDataFieldDefinitionManager(StandinSystem system) {
        this.system = system;
    }

    @Override
    public DataFieldDefinitions getDataFieldDefinitions(String dataTypeName) {
        return definitions(dataTypeName, false);
    }

    @Override
    public DataFieldDefinitions getDataFieldDefinitionsWithExtensionFields(String dataTypeName, User user) {
        return definitions(dataTypeName, true);
    }

    private DataFieldDefinitions definitions(String dataTypeName, boolean withExtensions) {
        DataTypeDefinition type = new StandinDataTypeManager(system, null).getDataTypeDefinition(dataTypeName);
        if (type == null) {
            return null;
        }
        DataFieldDefinitions definitions = new DataFieldDefinitions(type.getDataTypeName());
        DataTypeLayout layout = type.getDefaultDataTypeLayout(null);
        if (layout != null) {
            int order = 0;
            for (DataTypeLayoutComponent component : layout.getDataTypeLayoutComponentList()) {
                if (component instanceof DataFormComponent) {
                    definitions.addDataForm(new DataForm(component.getComponentName(), component.getDisplayName(), order++));
                }
            }
        }
        Map<String, VeloxFieldDefinition<?>> fields = withExtensions
                ? type.getVeloxFieldDefinitionMapWithExtensions(null) : type.getVeloxFieldDefinitionMap(null);
        fields.forEach((name, field) -> definitions.set(convert(name, field, layout)));
        return definitions;
    }

    static DataFieldDefinition convert(String name, VeloxFieldDefinition<?> field, DataTypeLayout layout) {
        short code = (short) field.getDataFieldType().getIndex();
        DataFieldDefinition def = switch (code) {
            case 0 -> new BooleanFieldDefinition();
            case 3 -> new LongFieldDefinition();
            case 4 -> new IntegerFieldDefinition();
            case 6 -> new StringFieldDefinition();
            case 10 -> new SelectionFieldDefinition();
            case 13 -> new PickListFieldDefinition();
            default -> new DataFieldDefinition(code) { };
        };
        def.dataFieldName = name;
        def.dataTypeName = field.getDataTypeName();
        def.displayName = field.getDisplayName();
        def.description = field.getDescription();
        def.defaultValue = field.getDefaultValue() == null ? null : String.valueOf(field.getDefaultValue());
        def.editable = field.isEditable();
        def.required = field.isRequired();
        def.visible = field.isVisible();
        def.tag = field.getTag();
        def.systemDefined = field.isSystemField();
        if (def instanceof SelectionFieldDefinition selection) {
            selection.pickList = ((VeloxListFieldDefinition) field).getPickListName();
            selection.directEdit = ((VeloxListFieldDefinition) field).isDirectEdit();
        } else if (def instanceof PickListFieldDefinition pickList) {
            pickList.pickListName = ((VeloxListFieldDefinition) field).getPickListName();
        } else if (def instanceof StringFieldDefinition text && field instanceof VeloxStringFieldDefinition velox) {
            text.maxLength = velox.getMaxLength();
            text.numLines = velox.getNumLines();
        }
        FieldDefinitionPosition position = layout == null ? null : layout.getFieldDefinitionPosition(name);
        if (position != null) {
            def.formName = position.getFormName();
            def.order = position.getOrder();
            def.formColumn = position.getFormColumn();
            def.formColumnSpan = position.getFormColumnSpan() == null ? 0 : position.getFormColumnSpan();
        }
        return def;
    }
}
