// Part of the stand-in for the LIMS host: the notebook experiments, templates and predefined fields of the system.
package com.renlavex.standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.renlavex.api.datatype.DataTypeDefinition;
import com.renlavex.api.datatype.datatypelayout.DataFormComponent;
import com.renlavex.api.datatype.datatypelayout.DataTypeLayout;
import com.renlavex.api.datatype.datatypelayout.DataTypeLayoutComponent;
import com.renlavex.api.datatype.datatypelayout.DataTypeTabDefinition;
import com.renlavex.api.datatype.fielddefinition.FieldDefinitionPosition;
import com.renlavex.api.datatype.fielddefinition.VeloxFieldDefinition;
import com.renlavex.api.datatype.pojo.TableColumn;
import com.renlavex.api.eln.experimententry.EnbEntry;
import com.renlavex.api.eln.experimententry.EnbEntry.EnbEntryType;
import com.renlavex.api.eln.experimententry.ExperimentAttachmentEntry;
import com.renlavex.api.eln.experimententry.ExperimentDashboardEntry;
import com.renlavex.api.eln.experimententry.ExperimentEntry;
import com.renlavex.api.eln.experimententry.ExperimentFormEntry;
import com.renlavex.api.eln.experimententry.ExperimentPluginEntry;
import com.renlavex.api.eln.experimententry.ExperimentTableEntry;
import com.renlavex.api.eln.experimententry.ExperimentTempDataEntry;
import com.renlavex.api.eln.experimententry.HasTableColumnList;
import com.renlavex.api.eln.experimententry.TemplateAttachmentEntry;
import com.renlavex.api.eln.experimententry.TemplateDashboardEntry;
import com.renlavex.api.eln.experimententry.TemplateEntry;
import com.renlavex.api.eln.experimententry.TemplateFormEntry;
import com.renlavex.api.eln.experimententry.TemplatePluginEntry;
import com.renlavex.api.eln.experimententry.TemplateTableEntry;
import com.renlavex.api.eln.experimententry.TemplateTextEntry;
import com.renlavex.api.eln.notebookexperiment.NotebookExperiment;
import com.renlavex.api.eln.notebookexperiment.NotebookExperimentTab;
import com.renlavex.api.eln.notebookexperiment.TemplateExperiment;
import com.renlavex.api.user.User;
import com.renlavex.api.user.UserGroup;
import com.renlavex.sapio.commons.exemplar.eln.enums.ElnBaseDataType;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Notebook experiments (tabs, entries of each kind, entry and experiment options, the records of
 * their entries, their own ELN data types and experiment record), templates, and the predefined
 * fields of the ELN base types. JSON form, under "notebookExperiments", "templates" and
 * "enbPredefinedFields" (see src/test/resources/eln/system.json):
 * <pre>
 * {"id": 1, "name": "...", "templateId": 50, "recordId": 300, "titleFormEntryId": 2, "status": "New",
 *  "options": {...}, "tabs": [{"id": 10, "name": "Main", "maxColumns": 4}],
 *  "dataTypes": [{"name": "ELNExperimentDetail_21", "fields": [...], "layouts": [...]}],
 *  "entries": [{"type": "Form", "id": 2, "name": "...", "dataTypeName": "...", "tab": 10, "options": {...},
 *               "records": [300], "dependsOn": [3], "tableColumns": ["Field"], ...any entry property}]}
 * </pre>
 * A layout is {"layoutName", "displayName", "defaultLayout", "forms": [{"name", "displayName", "fields": [...]}]}.
 * A plug-in works on a copy of an experiment (see copy()); the templates are the system's own objects.
 */
class StandinNotebooks {
    private static final List<String> ENTRY_KEYS = List.of("type", "id", "name", "dataTypeName", "tab", "options", "records",
            "dependsOn", "tableColumns", "notebookExperimentId", "experimentEntryId", "experimentEntryName", "enbEntryType",
            "notebookExperimentTabId", "dependencySet");
    private final StandinSystem system;
    final Map<Long, NotebookExperiment> experiments = new LinkedHashMap<>();
    final Map<Long, NotebookExperiment.NotebookExperimentStatus> statuses = new LinkedHashMap<>();
    final Map<Long, TemplateExperiment> templates = new LinkedHashMap<>();
    /** Predefined fields by ELN base data type name. */
    final Map<String, List<VeloxFieldDefinition<?>>> predefinedFields = new LinkedHashMap<>();
    /** The field sets of the ELN base types. */
    final StandinEnbFieldSets fieldSets = new StandinEnbFieldSets();
    /** The experiment the run has open (its copy), whose changes a commit of the run's data keeps; null if none. */
    NotebookExperiment open;

    StandinNotebooks(StandinSystem system) {
        this.system = system;
    }

    long nextId() {
        return system.nextId++;
    }

    private void seenId(long id) {
        system.nextId = Math.max(system.nextId, id + 1);
    }

    // ---- reading ----

    void read(ObjectNode root) {
        root.path("enbPredefinedFields").fields().forEachRemaining(e -> {
            List<VeloxFieldDefinition<?>> fields = new ArrayList<>();
            e.getValue().forEach(field -> fields.add(StandinSystem.fieldDefinition(e.getKey(), (ObjectNode) field)));
            predefinedFields.put(e.getKey(), fields);
        });
        fieldSets.read(root, system);
        for (JsonNode node : root.path("templates")) {
            TemplateExperiment template = new TemplateExperiment(node.get("id").asLong(), node.get("name").asText(),
                    node.path("version").asInt(1), node.path("createdBy").asText(null), new Date(0), this::nextId);
            seenId(template.getTemplateId());
            template.setUserGroupLookup(this::group);
            StandinSystem.apply(template, (ObjectNode) node, "id", "name", "version", "createdBy", "options", "tabs", "entries", "dataTypes");
            template.setTemplateExperimentOptionMap(strings(node.path("options")), null);
            tabs(node).forEach(tab -> template.setNotebookExperimentTab(tab, null));
            enbTypes(node).forEach(type -> template.storeEnbDataTypeDefinition(type, null));
            for (JsonNode entryNode : node.path("entries")) {
                TemplateEntry entry = templateEntry(entryNode);
                template.setTemplateEntry(entry, null);
                template.setEntryOptions(entry, strings(entryNode.path("options")), null);
            }
            templates.put(template.getTemplateId(), template);
        }
        for (JsonNode node : root.path("notebookExperiments")) {
            NotebookExperiment experiment = experiment(node);
            enbTypes(node).forEach(type -> experiment.storeEnbDataTypeDefinition(type, null));
            experiments.put(experiment.getNotebookExperimentId(), experiment);
            statuses.put(experiment.getNotebookExperimentId(), NotebookExperiment.NotebookExperimentStatus.valueOf(node.path("status").asText("New")));
        }
    }

    /** An experiment (without its ELN data types) from its JSON. */
    private NotebookExperiment experiment(JsonNode node) {
        long id = node.get("id").asLong();
        seenId(id);
        NotebookExperiment experiment = new NotebookExperiment(id, node.get("name").asText(),
                node.hasNonNull("templateId") ? node.get("templateId").asLong() : null,
                node.hasNonNull("titleFormEntryId") ? node.get("titleFormEntryId").asLong() : null,
                node.hasNonNull("recordId") ? system.getRecord(node.get("recordId").asLong()) : null, this::nextId);
        experiment.setNotebookExperimentOptionMap(strings(node.path("options")), null);
        experiment.setRecordLookup(system::getRecord);
        experiment.setDataTypeLookup(system.dataTypes::get);
        experiment.setNewEnbDataTypes(this::newEntryType);
        tabs(node).forEach(tab -> experiment.setNotebookExperimentTab(tab, null));
        for (JsonNode entryNode : node.path("entries")) {
            ExperimentEntry entry = experimentEntry(id, entryNode);
            experiment.setExperimentEntry(entry, null);
            experiment.setEntryOptions(entry, strings(entryNode.path("options")), null);
            List<com.renlavex.api.datarecord.DataRecord> records = new ArrayList<>();
            entryNode.path("records").forEach(recordId -> records.add(system.getRecord(recordId.asLong())));
            if (entry instanceof ExperimentTableEntry) {
                experiment.addRecordsToTableEntry((ExperimentTableEntry) entry, records, null);
            }
        }
        return experiment;
    }

    /** A data type made for a new entry: a data type of the system, with a layout of one form holding its fields. */
    private void newEntryType(DataTypeDefinition type) {
        type.setDataTypeLookup(system.dataTypes::get);
        ObjectNode form = StandinSystem.MAPPER.createObjectNode().put("name", "Form1");
        type.getVeloxFieldDefinitionMap(null).values().stream().filter(field -> !field.isSystemField())
                .forEach(field -> form.withArray("fields").add(field.getDataFieldName()));
        ObjectNode layout = StandinSystem.MAPPER.createObjectNode().put("layoutName", "Default").put("defaultLayout", true);
        layout.withArray("forms").add(form);
        readLayouts(type, StandinSystem.MAPPER.createArrayNode().add(layout));
        system.dataTypes.put(type.getDataTypeName(), type);
    }

    /**
     * A copy of the experiment, as a plug-in gets it from the host: its changes are kept only when
     * it is stored. The ELN data types are shared (like every data type definition of the system).
     */
    NotebookExperiment copy(NotebookExperiment experiment) {
        NotebookExperiment copy = experiment(experimentNode(experiment, false));
        for (ExperimentEntry entry : experiment.getExperimentEntryList(null)) {
            DataTypeDefinition type = experiment.getDataTypeDefinitionForEntry(entry, null);
            if (type != null) {
                copy.storeEnbDataTypeDefinition(type, null);
            }
        }
        return copy;
    }

    /** Keeps the changes of the run's open experiment, as a commit of the run's data does on the host. */
    void commitOpen() {
        if (open != null) {
            experiments.put(open.getNotebookExperimentId(), copy(open));
        }
    }

    private UserGroup group(Integer groupId) {
        return system.groups.values().stream().filter(group -> {
            try {
                return group.getGroupId() == groupId;
            } catch (java.rmi.RemoteException e) {
                return false;
            }
        }).findFirst().orElse(null);
    }

    private static int groupId(UserGroup group) {
        try {
            return group.getGroupId();
        } catch (java.rmi.RemoteException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> strings(JsonNode node) {
        Map<String, String> map = new LinkedHashMap<>();
        node.fields().forEachRemaining(e -> map.put(e.getKey(), e.getValue().isNull() ? null : e.getValue().asText()));
        return map;
    }

    private List<NotebookExperimentTab> tabs(JsonNode node) {
        List<NotebookExperimentTab> tabs = new ArrayList<>();
        for (JsonNode tabNode : node.path("tabs")) {
            NotebookExperimentTab tab = new NotebookExperimentTab(tabNode.get("id").asLong(), tabNode.path("name").asText());
            seenId(tab.getNotebookExperimentTabId());
            tab.setTabOrder(tabNode.path("tabOrder").asInt(tabs.size()));
            tab.setMaxColumns(tabNode.hasNonNull("maxColumns") ? tabNode.get("maxColumns").asInt() : null);
            tabs.add(tab);
        }
        return tabs;
    }

    /** The ELN data types of an experiment or template; they are data types of the system too. */
    private List<DataTypeDefinition> enbTypes(JsonNode node) {
        List<DataTypeDefinition> types = new ArrayList<>();
        for (JsonNode typeNode : node.path("dataTypes")) {
            String name = typeNode.get("name").asText();
            DataTypeDefinition type = new DataTypeDefinition(nextId(), name);
            type.setDataTypeLookup(system.dataTypes::get);
            type.setEnbDataType(true, ElnBaseDataType.getBaseDataType(name));
            StandinSystem.apply(type, (ObjectNode) typeNode, "name", "fields", "layouts");
            typeNode.path("fields").forEach(field -> type.setVeloxFieldDefinition(StandinSystem.fieldDefinition(name, (ObjectNode) field), null));
            readLayouts(type, typeNode.path("layouts"));
            system.dataTypes.put(name, type);
            types.add(type);
        }
        return types;
    }

    /** Reads the layouts of a data type: each a tab of forms, each form its fields in order. */
    static void readLayouts(DataTypeDefinition type, JsonNode layouts) {
        for (JsonNode node : layouts) {
            DataTypeLayout layout = new DataTypeLayout(node.get("layoutName").asText(),
                    node.path("displayName").asText(node.get("layoutName").asText()), "");
            layout.setDefaultLayout(node.path("defaultLayout").asBoolean(false));
            DataTypeTabDefinition tab = new DataTypeTabDefinition("Tab1", "Tab 1");
            int order = 0;
            for (JsonNode formNode : node.path("forms")) {
                String formName = formNode.get("name").asText();
                DataFormComponent form = new DataFormComponent(formName, formNode.path("displayName").asText(formName));
                form.setOrder(order++);
                int fieldOrder = 0;
                for (JsonNode field : formNode.path("fields")) {
                    FieldDefinitionPosition position = FieldDefinitionPosition.builder().dataFieldName(field.asText())
                            .formColumn(0).formColumnSpan(4).order(fieldOrder++).build();
                    position.setFormName(formName);
                    form.setFieldDefinitionPosition(position);
                }
                tab.setDataTypeLayoutComponent(form);
            }
            layout.setDataTypeTabDefinition(tab);
            type.setDataTypeLayout(layout, null);
        }
    }

    private ExperimentEntry experimentEntry(long experimentId, JsonNode node) {
        EnbEntryType type = EnbEntryType.valueOf(node.get("type").asText());
        Long id = node.get("id").asLong();
        seenId(id);
        ExperimentEntry entry = newExperimentEntry(type, id, experimentId, node.path("name").asText(), node.path("dataTypeName").asText(null));
        entryCommon(entry, node);
        return entry;
    }

    static ExperimentEntry newExperimentEntry(EnbEntryType type, Long id, Long experimentId, String name, String dataType) {
        return switch (type) {
            case Form -> new ExperimentFormEntry(id, experimentId, name, dataType);
            case Table -> new ExperimentTableEntry(id, experimentId, name, dataType);
            case Attachment -> new ExperimentAttachmentEntry(id, experimentId, name, dataType);
            case Dashboard -> new ExperimentDashboardEntry(id, experimentId, name, dataType);
            case Plugin -> new ExperimentPluginEntry(id, experimentId, name, dataType);
            case TempData -> new ExperimentTempDataEntry(id, experimentId, name, dataType);
            default -> new ExperimentEntry(type, id, experimentId, name, dataType);
        };
    }

    private TemplateEntry templateEntry(JsonNode node) {
        EnbEntryType type = EnbEntryType.valueOf(node.get("type").asText());
        Long id = node.get("id").asLong();
        seenId(id);
        TemplateEntry entry = newTemplateEntry(type, id, node.path("name").asText(), node.path("dataTypeName").asText(null));
        entryCommon(entry, node);
        return entry;
    }

    static TemplateEntry newTemplateEntry(EnbEntryType type, Long id, String name, String dataType) {
        return switch (type) {
            case TemplateForm, Form -> new TemplateFormEntry(id, name, dataType);
            case TemplateTable, Table -> new TemplateTableEntry(id, name, dataType);
            case TemplateAttachment, Attachment -> new TemplateAttachmentEntry(id, name, dataType);
            case TemplateDashboard, Dashboard -> new TemplateDashboardEntry(id, name, dataType);
            case TemplatePlugin, Plugin -> new TemplatePluginEntry(id, name, dataType);
            case TemplateText, Text -> new TemplateTextEntry(id, name);
            default -> new TemplateEntry(type, id, name, dataType);
        };
    }

    /** Copies the properties one object shares with another (entries, templates), as a dump and a read would. */
    static void copyProperties(Object from, Object to) {
        ObjectNode node = StandinSystem.MAPPER.createObjectNode();
        properties(from, node, "experimentEntryName", "notebookExperimentTabId", "tableColumnList", "templateName", "dependencyIdList");
        node.fields().forEachRemaining(e -> {
            try {
                StandinSystem.apply(to, StandinSystem.MAPPER.createObjectNode().set(e.getKey(), e.getValue()));
            } catch (IllegalArgumentException notShared) {
                // a property of one kind only
            }
        });
        if (from instanceof EnbEntry && to instanceof EnbEntry) {
            ((EnbEntry) to).setNotebookExperimentTabId(((EnbEntry) from).getNotebookExperimentTabId());
            ((EnbEntry) to).getDependencySet().addAll(((EnbEntry) from).getDependencySet());
        }
        if (from instanceof HasTableColumnList && to instanceof HasTableColumnList) {
            ((HasTableColumnList) to).getTableColumnList().addAll(((HasTableColumnList) from).getTableColumnList());
        }
    }

    private static void entryCommon(EnbEntry entry, JsonNode node) {
        StandinSystem.apply(entry, (ObjectNode) node, ENTRY_KEYS.toArray(new String[0]));
        entry.setNotebookExperimentTabId(node.hasNonNull("tab") ? node.get("tab").asLong() : null);
        node.path("dependsOn").forEach(id -> entry.getDependencySet().add(id.asLong()));
        if (node.has("tableColumns") && entry instanceof HasTableColumnList) {
            List<TableColumn> columns = ((HasTableColumnList) entry).getTableColumnList();
            node.get("tableColumns").forEach(column -> columns.add(new TableColumn(column.asText())));
        }
    }

    // ---- dumping ----

    void dump(ObjectNode root) {
        ObjectNode predefined = root.putObject("enbPredefinedFields");
        predefinedFields.forEach((type, fields) -> fields.forEach(field -> predefined.withArray(type).add(field(field))));
        fieldSets.dump(root);
        ArrayNode templateNodes = root.putArray("templates");
        for (TemplateExperiment template : templates.values()) {
            ObjectNode node = templateNodes.addObject().put("id", template.getTemplateId()).put("name", template.getTemplateName())
                    .put("version", template.getTemplateVersion()).put("createdBy", template.getCreatedBy());
            properties(template, node, "templateName");
            template.getAssignedUserGroupList(null).forEach(group -> node.withArray("groupIdSet").add(groupId(group)));
            node.set("options", tree(template.getTemplateExperimentOptionMap(null)));
            dumpTabs(node, template.getNotebookExperimentTabList(null));
            ArrayNode types = node.putArray("dataTypes");
            ArrayNode entries = node.putArray("entries");
            for (TemplateEntry entry : template.getTemplateEntryList()) {
                ObjectNode entryNode = dumpEntry(entries, entry);
                entryNode.set("options", tree(template.getEntryOptions(entry, null)));
                DataTypeDefinition type = template.getEditableEnbDataTypeDefinition(entry, null);
                if (type != null) {
                    types.add(dataType(type));
                }
            }
        }
        ArrayNode experimentNodes = root.putArray("notebookExperiments");
        experiments.values().forEach(experiment -> experimentNodes.add(experimentNode(experiment, true)));
    }

    private ObjectNode experimentNode(NotebookExperiment experiment, boolean withTypes) {
        ObjectNode node = StandinSystem.MAPPER.createObjectNode().put("id", experiment.getNotebookExperimentId())
                .put("name", experiment.getNotebookExperimentName(null))
                .put("templateId", experiment.getSourceTemplateId()).put("titleFormEntryId", experiment.getTitleFormEntryId())
                .put("status", statuses.getOrDefault(experiment.getNotebookExperimentId(), NotebookExperiment.NotebookExperimentStatus.New).name());
        if (experiment.getExperimentDataRecord(null) != null) {
            node.put("recordId", experiment.getExperimentDataRecord(null).getRecordId());
        }
        node.set("options", tree(experiment.getNotebookExperimentOptionMap(null)));
        dumpTabs(node, experiment.getNotebookExperimentTabList(null));
        ArrayNode types = node.putArray("dataTypes");
        ArrayNode entries = node.putArray("entries");
        for (ExperimentEntry entry : experiment.getExperimentEntryList(null)) {
            ObjectNode entryNode = dumpEntry(entries, entry);
            entryNode.set("options", tree(experiment.getEntryOptions(entry, null)));
            experiment.getDataRecordsForExperimentEntry(entry, null).forEach(r -> entryNode.withArray("records").add(r.getRecordId()));
            DataTypeDefinition type = experiment.getDataTypeDefinitionForEntry(entry, null);
            if (type != null && withTypes) {
                types.add(dataType(type));
            }
        }
        return node;
    }

    private static void dumpTabs(ObjectNode node, List<NotebookExperimentTab> tabs) {
        ArrayNode tabNodes = node.putArray("tabs");
        for (NotebookExperimentTab tab : tabs) {
            ObjectNode tabNode = tabNodes.addObject().put("id", tab.getNotebookExperimentTabId()).put("name", tab.getNotebookExperimentTabName());
            tabNode.set("tabOrder", tree(tab.getTabOrder()));
            tabNode.set("maxColumns", tree(tab.getMaxColumns()));
        }
    }

    private static ObjectNode dumpEntry(ArrayNode entries, EnbEntry entry) {
        ObjectNode node = entries.addObject().put("type", entry.getEnbEntryType().name()).put("id", entry.getExperimentEntryId())
                .put("name", entry.getExperimentEntryName()).put("dataTypeName", entry.getDataTypeName());
        node.set("tab", tree(entry.getNotebookExperimentTabId()));
        properties(entry, node);
        node.remove("tableColumnList");
        if (entry instanceof HasTableColumnList) {
            ((HasTableColumnList) entry).getTableColumnList().forEach(c -> node.withArray("tableColumns").add(c.getDataFieldName()));
        }
        entry.getDependencySet().forEach(id -> node.withArray("dependsOn").add(id));
        return node;
    }

    /** Writes every property of the object that has a public setter and a getter, as apply() reads them back. */
    private static void properties(Object target, ObjectNode node, String... skip) {
        for (Method setter : target.getClass().getMethods()) {
            if (!setter.getName().startsWith("set") || setter.getName().length() < 4 || setter.getParameterCount() < 1
                    || setter.getParameterCount() > 2 || setter.getParameterCount() == 2 && setter.getParameterTypes()[1] != User.class) {
                continue;
            }
            String property = setter.getName().substring(3);
            String key = Character.toLowerCase(property.charAt(0)) + property.substring(1);
            if (List.of(skip).contains(key) || node.has(key)) {
                continue;
            }
            for (String getter : List.of("get" + property, "is" + property, key, property.startsWith("Is") ? "is" + property.substring(2) : "-")) {
                try {
                    Method method = target.getClass().getMethod(getter);
                    node.set(key, StandinSystem.MAPPER.valueToTree(method.invoke(target)));
                    break;
                } catch (NoSuchMethodException ignored) {
                    // try the next getter name
                } catch (ReflectiveOperationException | IllegalArgumentException e) {
                    break;
                }
            }
        }
    }

    static ObjectNode dataType(DataTypeDefinition type) {
        ObjectNode node = StandinSystem.MAPPER.createObjectNode().put("name", type.getDataTypeName()).put("displayName", type.getDisplayName());
        node.set("fields", fields(type));
        ArrayNode layouts = node.putArray("layouts");
        for (DataTypeLayout layout : type.getDataTypeLayoutList(null)) {
            ObjectNode layoutNode = layouts.addObject().put("layoutName", layout.getLayoutName())
                    .put("displayName", layout.getDisplayName()).put("defaultLayout", layout.isDefaultLayout());
            for (DataTypeLayoutComponent component : layout.getDataTypeLayoutComponentList()) {
                if (component instanceof DataFormComponent) {
                    ObjectNode form = layoutNode.withArray("forms").addObject().put("name", component.getComponentName())
                            .put("displayName", component.getDisplayName());
                    ((DataFormComponent) component).getFieldDefinitionPositionList().forEach(p -> form.withArray("fields").add(p.getDataFieldName()));
                }
            }
        }
        return node;
    }

    private static JsonNode tree(Object value) {
        return StandinSystem.MAPPER.valueToTree(value);
    }

    /** The fields of a type, without the system fields that every type has. */
    static ArrayNode fields(DataTypeDefinition type) {
        ArrayNode fields = StandinSystem.MAPPER.createArrayNode();
        type.getVeloxFieldDefinitionMap(null).values().stream().filter(field -> !field.isSystemField()).forEach(field -> fields.add(field(field)));
        return fields;
    }

    static ObjectNode field(VeloxFieldDefinition<?> field) {
        ObjectNode node = StandinSystem.MAPPER.createObjectNode().put("dataFieldName", field.getDataFieldName())
                .put("type", field.getDataFieldType().name()).put("displayName", field.getDisplayName());
        node.set("defaultValue", tree(field.getDefaultValue()));
        node.put("description", field.getDescription());
        node.put("tag", field.getTag()).put("required", field.isRequired()).put("editable", field.isEditable()).put("visible", field.isVisible());
        return node;
    }
}
