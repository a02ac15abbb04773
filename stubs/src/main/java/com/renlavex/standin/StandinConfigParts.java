// Part of the stand-in for the LIMS host: notebook field sets and chart dashboards of the system.
package com.renlavex.standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.renlavex.api.charts.ChartDefinition;
import com.renlavex.api.charts.DashboardDefinition;
import com.renlavex.api.charts.DashboardScope;
import com.renlavex.api.datafielddefinition.EnbFieldSet;
import com.renlavex.api.datarecord.DataRecord;
import com.renlavex.api.datatype.DataTypeDefinition;
import com.renlavex.api.datatype.datatypelayout.DataTypeLayout;
import com.renlavex.api.datatype.fielddefinition.VeloxFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxListFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxNumericFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxSideLinkFieldDefinition;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The system's notebook field sets ("fieldSets": id, name, displayName, description, category,
 * enbDataTypeName, elnAdminOnly, fields) and dashboards ("dashboards": guid, displayName, scope,
 * charts with displayName and skipDataRecordUpdates) and the last values of accession sequences
 * ("accessionSequences"), and the fields the server fills on a new record ("accessionFields"). The dump also writes the access and graph
 * flags of every data type and field ("dataTypeFlags"), which the field dump leaves out.
 */
class StandinConfigParts {
    final Map<Long, EnbFieldSet> fieldSets = new LinkedHashMap<>();
    final Map<String, DashboardDefinition> dashboards = new LinkedHashMap<>();
    /** The last value of each accession sequence, by its key. */
    final Map<String, Long> accessionSequences = new LinkedHashMap<>();
    /** Fields the server fills on a new record, "Type.Field" to the prefix of the id it gives (numbered by the sequence of that key). */
    final Map<String, String> accessionFields = new LinkedHashMap<>();

    void read(StandinSystem system, ObjectNode root) {
        root.path("accessionSequences").fields().forEachRemaining(e -> accessionSequences.put(e.getKey(), e.getValue().asLong()));
        root.path("accessionFields").fields().forEachRemaining(e -> accessionFields.put(e.getKey(), e.getValue().asText()));
        for (JsonNode node : root.path("fieldSets")) {
            List<VeloxFieldDefinition<?>> fields = new ArrayList<>();
            String enbType = node.path("enbDataTypeName").asText("ELNExperimentDetail");
            node.path("fields").forEach(field -> fields.add(StandinSystem.fieldDefinition(enbType, (ObjectNode) field)));
            long id = node.path("id").asLong(system.nextId++);
            system.nextId = Math.max(system.nextId, id + 1);
            fieldSets.put(id, new EnbFieldSet(id, node.get("name").asText(), node.path("displayName").asText(null),
                    node.path("description").asText(null), node.path("category").asText(null), enbType,
                    node.hasNonNull("elnAdminOnly") ? node.get("elnAdminOnly").asBoolean() : null, fields));
        }
        for (JsonNode node : root.path("dashboards")) {
            DashboardDefinition dashboard = new DashboardDefinition(node.get("guid").asText(), node.path("displayName").asText(),
                    DashboardScope.valueOf(node.path("scope").asText("PUBLIC")));
            List<ChartDefinition<?>> charts = new ArrayList<>();
            for (JsonNode chartNode : node.path("charts")) {
                ChartDefinition<Object> chart = new ChartDefinition<>(chartNode.path("displayName").asText());
                chart.setSkipDataRecordUpdates(chartNode.path("skipDataRecordUpdates").asBoolean());
                charts.add(chart);
            }
            dashboard.setChartDefinitionList(charts);
            dashboards.put(dashboard.getDashboardGuid(), dashboard);
        }
    }

    /** Gives a new record the ids the server fills in, where the record has none yet. */
    void assignIds(DataRecord record) {
        accessionFields.forEach((key, prefix) -> {
            String field = key.substring(key.indexOf('.') + 1);
            Object value = record.getValue(field, null);
            if (key.startsWith(record.getDataTypeName() + ".") && (value == null || value.toString().isBlank())) {
                record.setFields(Map.of(field, prefix + String.format("%05d", accessionSequences.merge(key, 1L, (last, one) -> last + 1))), null);
            }
        });
    }

    void dump(StandinSystem system, ObjectNode root) {
        root.putPOJO("accessionSequences", accessionSequences);
        ArrayNode sets = root.putArray("fieldSets");
        for (EnbFieldSet set : fieldSets.values()) {
            ObjectNode node = sets.addObject().put("id", set.getFieldSetId()).put("name", set.getFieldSetName())
                    .put("displayName", set.getFieldSetDisplayName()).put("description", set.getDescription())
                    .put("category", set.getFieldSetCategory()).put("enbDataTypeName", set.getEnbDataTypeName());
            node.putPOJO("elnAdminOnly", set.getIsElnAdminOnly());
            set.getVeloxFieldDefinitionList().forEach(field -> node.withArray("fields").add(field.getDataFieldName()));
        }
        ArrayNode boards = root.putArray("dashboards");
        for (DashboardDefinition dashboard : dashboards.values()) {
            ObjectNode node = boards.addObject().put("guid", dashboard.getDashboardGuid())
                    .put("displayName", dashboard.getDisplayName()).put("scope", dashboard.getDashboardScope().name());
            for (ChartDefinition<?> chart : dashboard.getChartDefinitionList()) {
                node.withArray("charts").addObject().put("displayName", chart.getDisplayName())
                        .put("skipDataRecordUpdates", chart.isSkipDataRecordUpdates());
            }
        }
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
