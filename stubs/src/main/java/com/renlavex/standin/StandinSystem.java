// Part of the stand-in for the LIMS host: the in-memory system that its managers act on.
package com.renlavex.standin;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.renlavex.api.datarecord.DataRecord;
import com.renlavex.api.datatype.DataTypeDefinition;
import com.renlavex.api.datatype.DataTypeHierarchy;
import com.renlavex.api.datatype.fielddefinition.VeloxFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxParentLinkFieldDefinition;
import com.renlavex.api.plugin.ClientPluginDescriptor;
import com.renlavex.api.plugin.ServerPluginDescriptor;
import com.renlavex.api.system.SystemPrivilege;
import com.renlavex.api.user.User;
import com.renlavex.api.user.UserGroup;
import com.renlavex.api.workflow.ActiveWorkflow;
import com.renlavex.api.workflow.Task;
import com.renlavex.api.workflow.Workflow;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The whole state of the stand-in server, read from a JSON file (see stubs/example/system.json):
 * settings, folders on this machine, data types with their fields, records, users, groups and
 * preferences. Managers read and change it; {@link #dump()} writes it back as JSON.
 */
public class StandinSystem {
    /** Reads system and answers files, which may hold // comments. */
    static final ObjectMapper MAPPER = new ObjectMapper().enable(SerializationFeature.INDENT_OUTPUT)
            .enable(JsonParser.Feature.ALLOW_COMMENTS);

    final Map<String, String> settings = new LinkedHashMap<>();
    /** The folders a real server would have (logs, webapps, plug-ins, ...), as absolute paths on this machine. */
    final Map<String, String> folders = new LinkedHashMap<>();
    final Map<String, DataTypeDefinition> dataTypes = new LinkedHashMap<>();
    final Map<Long, DataRecord> records = new LinkedHashMap<>();
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, UserGroup> groups = new LinkedHashMap<>();
    /** Preference tables by "type:id", e.g. "System:0" or "User:admin". */
    final Map<String, Map<String, String>> preferences = new TreeMap<>();
    /** What the system was asked to do that a real server would do outside its data (restarts, mail, ...). */
    final List<String> recordedActions = new ArrayList<>();
    /** Conversations, sessions and webhooks. */
    final StandinServerState serverState = new StandinServerState();
    /** Saved custom reports and the audit log. */
    final StandinReports reports = new StandinReports(this);
    /** Workflow definitions with their tasks. */
    final List<Workflow> workflows = new ArrayList<>();
    /** Notebook experiments, templates and predefined fields. */
    final StandinNotebooks notebooks = new StandinNotebooks(this);
    /** Pick lists, themes and homepage layouts (data type layouts are on their definitions). */
    final StandinDataDesign design = new StandinDataDesign();
    final Map<Long, ActiveWorkflow> activeWorkflows = new LinkedHashMap<>();
    final List<ServerPluginDescriptor> serverPlugins = new ArrayList<>();
    final List<ClientPluginDescriptor> clientPlugins = new ArrayList<>();
    /** Accession sequences and the ids the server fills on a new record. */
    final StandinAccession accession = new StandinAccession();
    long nextId = 1;
    /** Rules, icons, script projects and dashboards. */
    final StandinConfigParts configParts = new StandinConfigParts();

    public static StandinSystem load(File file) throws IOException {
        StandinSystem system = new StandinSystem();
        system.read((ObjectNode) MAPPER.readTree(file), file.getAbsoluteFile().getParentFile());
        return system;
    }

    void read(ObjectNode root, File baseDir) {
        root.path("settings").fields().forEachRemaining(e -> settings.put(e.getKey(), e.getValue().asText()));
        root.path("folders").fields().forEachRemaining(e -> folders.put(e.getKey(),
                new File(baseDir, e.getValue().asText()).getAbsolutePath()));
        for (JsonNode node : root.path("dataTypes")) {
            DataTypeDefinition type = new DataTypeDefinition(nextId++, node.get("name").asText());
            type.setDataTypeLookup(dataTypes::get);
            apply(type, (ObjectNode) node, "name", "fields", "parents", "children", "layouts");
            StandinNotebooks.readLayouts(type, node.path("layouts"));
            for (JsonNode field : node.path("fields")) {
                type.setVeloxFieldDefinition(fieldDefinition(type.getDataTypeName(), (ObjectNode) field), null);
            }
            dataTypes.put(type.getDataTypeName(), type);
        }
        for (JsonNode node : root.path("dataTypes")) {
            for (JsonNode child : node.path("children")) {
                linkTypes(node.get("name").asText(), child.asText());
            }
        }
        for (JsonNode node : root.path("records")) {
            DataRecord record = addRecord(node.get("type").asText(), node.get("id").asLong(),
                    MAPPER.convertValue(node.path("fields"), Map.class));
            nextId = Math.max(nextId, record.getRecordId() + 1);
        }
        for (JsonNode node : root.path("records")) {
            for (JsonNode child : node.path("children")) {
                records.get(node.get("id").asLong()).addChildIfNotExists(records.get(child.asLong()), null);
            }
        }
        for (JsonNode node : root.path("users")) {
            User user = new User(node.get("username").asText());
            apply(user, (ObjectNode) node, "username", "privileges");
            for (JsonNode privilege : node.path("privileges")) {
                user.grantSystemPrivilege(null, StandinDirectory.privilegeId(privilege));
            }
            users.put(user.getUsername(), user);
        }
        int groupId = 1;
        for (JsonNode node : root.path("groups")) {
            UserGroup group = new UserGroup(node.path("id").asInt(groupId), node.get("name").asText());
            groupId = node.path("id").asInt(groupId) + 1;
            List<String> members = MAPPER.convertValue(node.path("users"), List.class);
            group.addUserList(null, members == null ? new ArrayList<>() : members);
            groups.put(node.get("name").asText(), group);
            for (String member : group.getUsernameList(null)) {
                if (users.containsKey(member) && users.get(member).getUserGroup() == null) {
                    users.get(member).setUserGroup(group);
                }
            }
        }
        StandinRecords.read(this, root);
        root.path("preferences").fields().forEachRemaining(e -> preferences.put(e.getKey(),
                new LinkedHashMap<String, String>(MAPPER.convertValue(e.getValue(), Map.class))));
        // notebook experiments and templates
        notebooks.read(root);

        // workflows and tasks
        StandinDirectory.read(this, root);
        StandinWorkflows.read(this, root);

        // pick lists, layouts, themes and other data design parts
        design.read(this, root);

        // custom reports and data import/export
        reports.read(root);
        StandinDataManager.typeFieldValues(this);

        // conversations, sessions, webhooks, plug-ins and server files
        serverState.read(root);

        // icons and other configuration
        configParts.read(root);
        accession.read(root);
    }

    /** Makes childName a child type of parentName on both definitions. */
    void linkTypes(String parentName, String childName) {
        DataTypeHierarchy hierarchy = new DataTypeHierarchy(childName, parentName, true, false);
        dataTypes.get(parentName).setDataTypeHierarchy(hierarchy, null);
        dataTypes.get(childName).setDataTypeHierarchy(hierarchy, null);
    }

    /**
     * A field definition from JSON: "type" names the FieldType (STRING by default), every other
     * key is a builder call of that name, e.g. {"dataFieldName": "SampleId", "required": true};
     * "field" holds setter calls on the built definition, e.g. {"systemField": true}. A parent
     * link field, which has no builder, takes every key as a setter call.
     */
    static VeloxFieldDefinition<?> fieldDefinition(String dataTypeName, ObjectNode node) {
        String type = node.path("type").asText("STRING").toLowerCase().replace("_", "");
        String factory = switch (type) {
            case "picklist" -> "pickListFieldBuilder";
            case "sidelink" -> "sideLinkFieldBuilder";
            default -> type + "FieldBuilder";
        };
        try {
            VeloxFieldDefinition<?> field = new VeloxParentLinkFieldDefinition();
            if (type.equals("sidelink")) {
                field = new com.renlavex.api.datatype.fielddefinition.VeloxSideLinkFieldDefinition();
            }
            if (type.equals("parentlink") || type.equals("sidelink")) {
                apply(field, node, "type", "field");
            } else {
                Object builder = VeloxFieldDefinition.class.getMethod(factory).invoke(null);
                apply(builder, node, "type", "field");
                field = (VeloxFieldDefinition<?>) builder.getClass().getMethod("build").invoke(builder);
            }
            if (node.has("field")) {
                apply(field, (ObjectNode) node.get("field"));
            }
            field.setDataTypeName(dataTypeName);
            return field;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot build field " + node + ": " + e, e);
        }
    }

    /**
     * Calls, for each key of the node (but the skipped ones), the target's one-argument method of
     * that name or its setter, or a setter that also takes the acting user (given as null).
     */
    static void apply(Object target, ObjectNode node, String... skip) {
        Iterator<Map.Entry<String, JsonNode>> it = node.fields();
        nextKey:
        while (it.hasNext()) {
            Map.Entry<String, JsonNode> e = it.next();
            if (List.of(skip).contains(e.getKey())) {
                continue;
            }
            String setter = "set" + Character.toUpperCase(e.getKey().charAt(0)) + e.getKey().substring(1);
            for (Method m : target.getClass().getMethods()) {
                boolean named = m.getName().equals(e.getKey()) || m.getName().equals(setter);
                boolean withUser = m.getParameterCount() == 2 && m.getParameterTypes()[1] == User.class;
                if (named && (m.getParameterCount() == 1 || withUser)) {
                    try {
                        Object value = MAPPER.convertValue(e.getValue(), m.getParameterTypes()[0]);
                        m.invoke(target, withUser ? new Object[] { value, null } : new Object[] { value });
                        continue nextKey;
                    } catch (IllegalArgumentException | ReflectiveOperationException ignored) {
                        // another overload may take the value
                    }
                }
            }
            throw new IllegalArgumentException("No property '" + e.getKey() + "' on " + target.getClass().getSimpleName());
        }
    }

    /** Adds a record; without a DataRecordName it is named by its data type and record id. */
    DataRecord addRecord(String dataTypeName, long recordId, Map<String, Object> fields) {
        DataRecord record = new DataRecord(dataTypeName, recordId);
        record.setDataTypeLookup(dataTypes::get);
        record.setFields(Map.of("DataRecordName", dataTypeName + " " + recordId), null);
        if (fields != null) {
            record.setFields(fields, null);
        }
        records.put(recordId, record);
        accession.assignIds(record);
        return record;
    }

    public DataRecord getRecord(long recordId) {
        return records.get(recordId);
    }

    public User getUser(String username) {
        return users.get(username);
    }

    /** Prints and keeps a call that would act outside the system's data on a real server. */
    void record(String action) {
        recordedActions.add(action);
        System.out.println("[host] " + action);
    }

    /** The system state as JSON: data types, records, users, groups and preferences. */
    public String dump() throws IOException {
        ObjectNode root = MAPPER.createObjectNode();
        ArrayNode types = root.putArray("dataTypes");
        for (DataTypeDefinition type : dataTypes.values()) {
            ObjectNode node = types.addObject().put("name", type.getDataTypeName())
                    .put("displayName", type.getDisplayName()).put("pluralDisplayName", type.getPluralDisplayName(null));
            type.getChildDataTypeHierarchyList(null).forEach(h -> node.withArray("children").add(h.getChildDataTypeName()));
            node.set("fields", StandinNotebooks.fields(type));
        }
        ArrayNode recs = root.putArray("records");
        for (DataRecord record : records.values()) {
            ObjectNode node = recs.addObject().put("type", record.getDataTypeName()).put("id", record.getRecordId());
            node.putPOJO("fields", record.getStoredFields());
            for (DataRecord child : record.getChildren(null)) {
                node.withArray("children").add(child.getRecordId());
            }
        }
        StandinRecords.dump(this, root);
        ArrayNode userNodes = root.putArray("users");
        for (User user : users.values()) {
            ObjectNode node = userNodes.addObject().put("username", user.getUsername());
            for (SystemPrivilege privilege : SystemPrivilege.values()) {
                if (user.hasSystemPrivilege(privilege)) {
                    node.withArray("privileges").add(privilege.name());
                }
            }
        }
        ArrayNode groupNodes = root.putArray("groups");
        for (UserGroup group : groups.values()) {
            ObjectNode node = groupNodes.addObject().put("id", group.getGroupId()).put("name", group.getGroupName());
            group.getUsernameList(null).forEach(node.withArray("users")::add);
        }
        root.putPOJO("preferences", preferences);
        // notebook experiments and templates
        notebooks.dump(root);

        // workflows and tasks
        StandinDirectory.dump(this, root);
        StandinWorkflows.dump(this, root);

        // pick lists, layouts, themes and other data design parts
        design.dump(this, root);

        // custom reports and data import/export
        reports.dump(root);

        // conversations, sessions, webhooks, plug-ins and server files
        serverState.dump(root, users);

        // icons and other configuration
        ObjectNode icons = root.putObject("icons");
        dataTypes.values().forEach(type -> icons.put(type.getDataTypeName(), type.getIconName(null)));
        configParts.dump(root);
        accession.dump(root);
        StandinDataTypeFlags.dump(this, root);

        root.putPOJO("recordedActions", recordedActions);
        return MAPPER.writeValueAsString(root);
    }
}
