// Part of the stand-in for the LIMS host: the access and graph flags of data types and fields, in the system dump.
package com.renlavex.standin;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.renlavex.api.datatype.DataTypeDefinition;
import com.renlavex.api.datatype.datatypelayout.DataTypeLayout;
import com.renlavex.api.datatype.fielddefinition.VeloxFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxListFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxNumericFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxSideLinkFieldDefinition;

/**
 * Writes the access and graph flags of every data type and field ("dataTypeFlags") and of the
 * notebook predefined fields ("enbPredefinedFieldFlags"), which the field dump leaves out.
 */
final class StandinDataTypeFlags {
    private StandinDataTypeFlags() {
    }

    static void dump(StandinSystem system, ObjectNode root) {
        ObjectNode flags = root.putObject("dataTypeFlags");
        for (DataTypeDefinition type : system.dataTypes.values()) {
            ObjectNode node = flags.putObject(type.getDataTypeName()).put("showInKnowledgeGraph", type.isShowInKnowledgeGraph(null))
                    .put("restricted", type.isRestricted(null)).put("removable", type.isRemovable(null));
            for (DataTypeLayout layout : type.getDataTypeLayoutList(null)) {
                node.with("layoutRestricted").put(layout.getLayoutName(), layout.isRestricted());
            }
            for (VeloxFieldDefinition<?> field : type.getVeloxFieldDefinitionMap(null).values()) {
                node.with("fields").set(field.getDataFieldName(), fieldFlags(field));
            }
        }
        ObjectNode predefined = root.putObject("enbPredefinedFieldFlags");
        system.notebooks.predefinedFields.forEach((type, fields) -> fields.forEach(field ->
                predefined.with(type).set(field.getDataFieldName(), fieldFlags(field))));
    }

    private static ObjectNode fieldFlags(VeloxFieldDefinition<?> field) {
        ObjectNode node = StandinSystem.MAPPER.createObjectNode().put("restricted", field.isRestricted());
        if (field instanceof VeloxListFieldDefinition) {
            node.put("pickListName", ((VeloxListFieldDefinition) field).getPickListName());
        }
        if (field instanceof VeloxNumericFieldDefinition) {
            node.putPOJO("minValue", ((VeloxNumericFieldDefinition<?>) field).getMinValue());
            node.putPOJO("maxValue", ((VeloxNumericFieldDefinition<?>) field).getMaxValue());
        }
        if (field instanceof VeloxSideLinkFieldDefinition) {
            node.put("showInKnowledgeGraph", ((VeloxSideLinkFieldDefinition) field).isShowInKnowledgeGraph());
        }
        return node;
    }
}
