// Part of the stand-in for the LIMS host: the notebook field sets and the data type icons of the in-memory system.
package com.renlavex.standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.renlavex.api.datafielddefinition.EnbFieldSet;
import com.renlavex.api.datatype.fielddefinition.VeloxFieldDefinition;

import java.util.ArrayList;
import java.util.List;

/**
 * The notebook field sets, read from and dumped to the system file as
 * "fieldSets": [{"id", "name", "displayName", "description", "enbDataType" (ELNExperimentDetail by default), "fields": [...]}];
 * and the dump's "icons": {data type name: icon name} (icon names are read as the types' "iconName").
 */
class StandinFieldSetsAndIcons {
    final List<EnbFieldSet> fieldSets = new ArrayList<>();

    void read(ObjectNode root) {
        for (JsonNode node : root.path("fieldSets")) {
            String enbType = node.path("enbDataType").asText("ELNExperimentDetail");
            List<VeloxFieldDefinition<?>> fields = new ArrayList<>();
            node.path("fields").forEach(field -> fields.add(StandinSystem.fieldDefinition(enbType, (ObjectNode) field)));
            fieldSets.add(new EnbFieldSet(node.get("id").asLong(), node.get("name").asText(),
                    node.path("displayName").asText(node.get("name").asText()), node.path("description").asText(null),
                    null, enbType, false, fields));
        }
    }

    void dump(StandinSystem system, ObjectNode root) {
        for (EnbFieldSet set : fieldSets) {
            ObjectNode node = root.withArray("fieldSets").addObject().put("id", set.getFieldSetId()).put("name", set.getFieldSetName())
                    .put("displayName", set.getFieldSetDisplayName()).put("enbDataType", set.getEnbDataTypeName());
            set.getVeloxFieldDefinitionList().forEach(field -> node.withArray("fields").addObject()
                    .put("dataFieldName", field.getDataFieldName()).put("type", field.getDataFieldType().name()));
        }
        ObjectNode icons = root.putObject("icons");
        system.dataTypes.values().forEach(type -> icons.put(type.getDataTypeName(), type.getIconName(null)));
    }
}
