// Part of the stand-in for the LIMS host: the notebook field sets (named groups of predefined fields).
package com.renlavex.standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.renlavex.api.datafielddefinition.DataFieldDefinition;
import com.renlavex.api.datafielddefinition.EnbFieldSet;
import com.renlavex.api.datatype.fielddefinition.VeloxFieldDefinition;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The field sets of the system, under "enbFieldSets": [{"id", "name", "displayName", "description",
 * "category", "enbDataTypeName", "elnAdminOnly", "fields": [field, ...]}]. A field set holds predefined fields of its ELN base type.
 */
final class StandinEnbFieldSets {
    final Map<Long, EnbFieldSet> fieldSets = new LinkedHashMap<>();

    void read(JsonNode root, StandinSystem system) {
        for (JsonNode node : root.path("enbFieldSets")) {
            String type = node.get("enbDataTypeName").asText();
            List<VeloxFieldDefinition<?>> fields = new ArrayList<>();
            node.path("fields").forEach(field -> fields.add(StandinSystem.fieldDefinition(type, (ObjectNode) field)));
            EnbFieldSet fieldSet = new EnbFieldSet(node.get("id").asLong(), node.get("name").asText(),
                    node.path("displayName").asText(node.get("name").asText()), node.path("description").asText(null), node.path("category").asText(null), type,
                    node.path("elnAdminOnly").asBoolean(false), fields);
            system.nextId = Math.max(system.nextId, fieldSet.getFieldSetId() + 1);
            fieldSets.put(fieldSet.getFieldSetId(), fieldSet);
        }
    }

    void dump(ObjectNode root) {
        ArrayNode nodes = root.putArray("enbFieldSets");
        for (EnbFieldSet fieldSet : fieldSets.values()) {
            ObjectNode node = nodes.addObject().put("id", fieldSet.getFieldSetId()).put("name", fieldSet.getFieldSetName())
                    .put("displayName", fieldSet.getFieldSetDisplayName()).put("description", fieldSet.getDescription())
                    .put("category", fieldSet.getFieldSetCategory()).put("enbDataTypeName", fieldSet.getEnbDataTypeName()).put("elnAdminOnly", fieldSet.getIsElnAdminOnly());
            ArrayNode fields = node.putArray("fields");
            fieldSet.getVeloxFieldDefinitionList().forEach(field -> fields.add(StandinNotebooks.field(field)));
        }
    }

    /** A new field set of the predefined fields of the type named by the given definitions (unknown or null ones are left out). */
    EnbFieldSet create(long id, String name, String displayName, String description, String enbDataTypeName,
            List<DataFieldDefinition> fieldList, List<VeloxFieldDefinition<?>> predefined) {
        List<VeloxFieldDefinition<?>> fields = new ArrayList<>();
        for (DataFieldDefinition definition : fieldList) {
            predefined.stream().filter(field -> definition != null && field.getDataFieldName().equals(definition.dataFieldName))
                    .findFirst().ifPresent(fields::add);
        }
        return new EnbFieldSet(id, name, displayName, description, null, enbDataTypeName, false, fields);
    }

    EnbFieldSet get(String enbDataTypeName, String name) {
        return fieldSets.values().stream().filter(set -> set.getEnbDataTypeName().equals(enbDataTypeName)
                && set.getFieldSetName().equals(name)).findFirst().orElse(null);
    }
}
