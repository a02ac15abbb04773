// Part of the stand-in for the LIMS host: pick lists, workflows, field sets, access and icons of the in-memory system.
package com.renlavex.standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.renlavex.api.access.DataRecordACL;
import com.renlavex.api.access.DataTypeAccess;
import com.renlavex.api.datafielddefinition.EnbFieldSet;
import com.renlavex.api.datarecord.DataRecord;
import com.renlavex.api.datatype.DataTypeDefinition;
import com.renlavex.api.datatype.datatypelayout.DataFormComponent;
import com.renlavex.api.datatype.datatypelayout.DataTypeLayout;
import com.renlavex.api.datatype.datatypelayout.DataTypeTabDefinition;
import com.renlavex.api.datatype.fielddefinition.FieldDefinitionPosition;
import com.renlavex.api.datatype.fielddefinition.VeloxFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxListFieldDefinition;
import com.renlavex.api.servermanager.PickListConfig;
import com.renlavex.api.user.User;
import com.renlavex.api.user.UserGroup;
import com.renlavex.api.workflow.ActiveWorkflowData;
import com.renlavex.api.workflow.Task;
import com.renlavex.api.workflow.Workflow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The parts of the system's configuration beyond data types, records, users and groups:
 * <pre>
 * "pickLists": [{"name": "Sample Status", "entries": ["New", "Done"]}],
 * "pickListFields": {"Sample": {"Status": "Sample Status"}},
 * "workflows": [{"name": "Intake", "version": 1, "allAccess": true, "groups": [1], "tasks": ["Receive"]}],
 * "activeWorkflows": [{"id": 50, "name": "Intake batch 1", "workflow": "Intake", "version": 1}],
 * "fieldSets": [{"id": 1, "name": "Assay", "displayName": "Assay Fields", "enbDataType": "ELNExperimentDetail", "fields": [...]}],
 * "lockedUsers": ["old"],
 * groups: "dataTypeAccess": {"Sample": ["Read", "Write"]}, "showFullClient": true, ...
 * records: "acl": {"id": 7, "base": 2}   (own ACL when base is the record itself)
 * </pre>
 * Icon names are set on the data types ("iconName").
 */
class StandinConfiguration {
    private final StandinSystem system;
    final List<PickListConfig> pickLists = new ArrayList<>();
    final List<Workflow> workflows = new ArrayList<>();
    final List<Task> tasks = new ArrayList<>();
    final List<ActiveWorkflowData> activeWorkflows = new ArrayList<>();
    final List<EnbFieldSet> fieldSets = new ArrayList<>();

    StandinConfiguration(StandinSystem system) {
        this.system = system;
    }

    void read(ObjectNode root) {
        for (JsonNode node : root.path("pickLists")) {
            PickListConfig pickList = new PickListConfig(pickLists.size() + 1, node.get("name").asText());
            pickList.setEntryList(StandinSystem.MAPPER.convertValue(node.path("entries"), List.class));
            pickLists.add(pickList);
        }
        root.path("pickListFields").fields().forEachRemaining(type -> type.getValue().fields().forEachRemaining(field ->
                ((VeloxListFieldDefinition) system.dataTypes.get(type.getKey()).getVeloxFieldDefinition(field.getKey(), null))
                        .setPickListName(field.getValue().asText())));
        for (JsonNode node : root.path("workflows")) {
            Workflow workflow = new Workflow(node.get("name").asText(), node.path("version").asLong(1));
            workflow.setAllAccess(node.path("allAccess").asBoolean());
            workflow.setGroupIdList(StandinSystem.MAPPER.convertValue(node.path("groups"), List.class));
            for (JsonNode taskName : node.path("tasks")) {
                Task task = new Task(taskName.asText());
                tasks.add(task);
                workflow.getTaskList(null).add(task);
            }
            workflows.add(workflow);
        }
        for (JsonNode node : root.path("activeWorkflows")) {
            activeWorkflows.add(new ActiveWorkflowData(node.get("id").asLong(), node.get("name").asText(),
                    node.get("workflow").asText(), node.path("version").asLong(1)));
        }
        for (JsonNode node : root.path("fieldSets")) {
            String enbType = node.path("enbDataType").asText("ELNExperimentDetail");
            List<VeloxFieldDefinition<?>> fields = new ArrayList<>();
            node.path("fields").forEach(field -> fields.add(StandinSystem.fieldDefinition(enbType, (ObjectNode) field)));
            fieldSets.add(new EnbFieldSet(node.get("id").asLong(), node.get("name").asText(),
                    node.path("displayName").asText(node.get("name").asText()), node.path("description").asText(null),
                    null, enbType, false, fields));
        }
        for (JsonNode node : root.path("groups")) {
            UserGroup group = system.groups.get(node.get("name").asText());
            node.path("dataTypeAccess").fields().forEachRemaining(access -> access.getValue().forEach(name -> {
                int accessType = List.of("Read", "Write", "Delete", "Create").indexOf(name.asText());
                group.grantDataTypeAccess(null, access.getKey(), accessType);
            }));
            group.setShowFullClient(node.path("showFullClient").asBoolean(), null);
            group.setShowLiveFeed(node.path("showLiveFeed").asBoolean(), null);
            group.setShowQuickSearch(node.path("showQuickSearch").asBoolean(), null);
        }
        root.path("lockedUsers").forEach(name -> system.users.get(name.asText()).lockAccount(null));
        for (JsonNode node : root.path("records")) {
            if (node.has("acl")) {
                system.records.get(node.get("id").asLong()).setDataRecordACL(
                        new DataRecordACL(node.get("acl").get("id").asLong(), node.get("acl").get("base").asLong()), false, null);
            }
        }
    }

    void dump(ObjectNode root) {
        ObjectNode icons = root.putObject("icons");
        system.dataTypes.values().forEach(type -> icons.put(type.getDataTypeName(), type.getIconName(null)));
        ObjectNode lists = root.putObject("pickLists");
        pickLists.forEach(pickList -> lists.putPOJO(pickList.getPickListName(), pickList.getEntryList()));
        for (Workflow workflow : workflows) {
            root.withArray("workflows").addObject().put("name", workflow.getWorkflowName()).put("version", workflow.getVersion())
                    .put("allAccess", workflow.isAllAccess()).putPOJO("groups", workflow.getGroupIdList());
        }
        tasks.forEach(task -> root.withArray("tasks").add(task.getTaskName()));
        activeWorkflows.forEach(active -> root.withArray("activeWorkflows").add(active.getActiveWorkflowId()));
        ObjectNode access = root.putObject("groupAccess");
        for (Map.Entry<String, UserGroup> entry : system.groups.entrySet()) {
            UserGroup group = entry.getValue();
            ObjectNode node = access.putObject(entry.getKey()).put("showFullClient", group.isShowFullClient())
                    .put("showLiveFeed", group.isShowLiveFeed()).put("showQuickSearch", group.isShowQuickSearch());
            for (DataTypeAccess typeAccess : group.getDataTypeAccessList()) {
                for (int accessType : DataTypeAccess.getAccessTypeIdList()) {
                    if (typeAccess.hasAccess(accessType)) {
                        node.with("dataTypeAccess").withArray(typeAccess.getDataTypeName()).add(DataTypeAccess.getDisplayName(accessType));
                    }
                }
            }
        }
        ObjectNode states = root.putObject("userStates");
        for (User user : system.users.values()) {
            states.putObject(user.getUsername()).put("locked", user.isAccountLocked()).put("loggedIn", user.isLoggedIn());
        }
        ObjectNode acls = root.putObject("recordAcls");
        for (DataRecord record : system.records.values()) {
            DataRecordACL acl = record.getDataRecordACL(null);
            if (acl != null) {
                acls.putObject(String.valueOf(record.getRecordId())).put("id", acl.getAclId()).put("base", acl.getBaseRecordId());
            }
        }
    }

    /** The layout a new data type starts with: one tab, one form that places RecordId. */
    static void giveDefaultLayout(DataTypeDefinition type) {
        DataTypeLayout layout = new DataTypeLayout("Default", "Default", "");
        layout.setDefaultLayout(true);
        DataTypeTabDefinition tab = new DataTypeTabDefinition("Main", "Main");
        DataFormComponent form = new DataFormComponent("MainForm", "Main");
        form.setFieldDefinitionPosition(new FieldDefinitionPosition("RecordId"));
        tab.setDataTypeLayoutComponent(form);
        layout.setDataTypeTabDefinition(tab);
        type.setDataTypeLayout(layout, null);
    }
}
