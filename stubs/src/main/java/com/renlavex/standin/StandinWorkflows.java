// Part of the stand-in for the LIMS host: workflows, tasks and active workflows of the in-memory system.
package com.renlavex.standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.renlavex.api.datarecord.DataRecord;
import com.renlavex.api.user.User;
import com.renlavex.api.workflow.ActiveTask;
import com.renlavex.api.workflow.ActiveWorkflow;
import com.renlavex.api.workflow.ActiveWorkflowData;
import com.renlavex.api.workflow.Task;
import com.renlavex.api.workflow.TaskEnabler;
import com.renlavex.api.workflow.Workflow;
import com.renlavex.api.workflow.WorkflowData;
import com.renlavex.api.workflowmanager.WorkflowManager;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Workflows in a system file: "workflows": [{"name", "version", "fullName", "shortDesc", "longDesc",
 * "allAccess", "groupIdList", "workflowOptions": {}, "tasks": [{"name", "fullName", "shortDesc",
 * "longDesc", "type", "displayType", "dataTypeName", "inputDataTypeName", "taskOptions": {},
 * "forms": ["DataType.Form"]}]}], and "activeWorkflows": [{"id", "workflow", "version", "name",
 * "tasks": [{"usageId", "task" (a task name of the workflow), "status", "enablers": [usage ids],
 * "records": [record ids], "attachments": [record ids]}]}]. The manager hands out the objects it
 * keeps, so a change made to them is kept.
 */
class StandinWorkflows implements WorkflowManager {
    private final StandinSystem system;

    StandinWorkflows(StandinSystem system) {
        this.system = system;
    }

    static void read(StandinSystem system, ObjectNode root) {
        for (JsonNode node : root.path("workflows")) {
            Workflow workflow = new Workflow(node.get("name").asText(), node.path("version").asLong(1));
            StandinSystem.apply(workflow, (ObjectNode) node, "name", "version", "workflowOptions", "tasks");
            node.path("workflowOptions").fields().forEachRemaining(e -> workflow.getWorkflowOptions().put(e.getKey(), e.getValue().asText()));
            for (JsonNode t : node.path("tasks")) {
                Task task = new Task(t.get("name").asText());
                StandinSystem.apply(task, (ObjectNode) t, "name", "forms");
                int order = 0;
                for (JsonNode form : t.path("forms")) {
                    String[] parts = form.asText().split("\\.", 2);
                    task.addTaskDataForm(parts[0], parts.length > 1 ? parts[1] : "Default", order++);
                }
                workflow.getTaskList(null).add(task);
            }
            system.workflows.add(workflow);
        }
        for (JsonNode node : root.path("activeWorkflows")) {
            Workflow workflow = system.workflows.stream().filter(w -> w.getWorkflowName().equals(node.get("workflow").asText())
                    && (!node.has("version") || w.getVersion() == node.get("version").asLong())).findFirst()
                    .orElseThrow(() -> new IllegalArgumentException("No workflow for active workflow " + node));
            ActiveWorkflow active = new ActiveWorkflow(node.get("id").asLong(), workflow);
            if (node.has("name")) {
                active.setName(node.get("name").asText());
            }
            for (JsonNode t : node.path("tasks")) {
                Task task = workflow.getTaskList(null).stream().filter(k -> k.getTaskName().equals(t.get("task").asText())).findFirst()
                        .orElseThrow(() -> new IllegalArgumentException("No task " + t.get("task") + " in " + workflow.getWorkflowName()));
                ActiveTask activeTask = new ActiveTask(task, t.get("usageId").asLong());
                activeTask.setRecordLookup(system::getRecord);
                activeTask.setStatus(t.path("status").asInt(1));
                t.path("enablers").forEach(id -> activeTask.getTaskEnablerList().add(new TaskEnabler(id.asLong())));
                List<DataRecord> records = new ArrayList<>();
                t.path("records").forEach(id -> records.add(system.getRecord(id.asLong())));
                activeTask.addAttachedDataRecords(records);
                List<Long> attachments = new ArrayList<>();
                t.path("attachments").forEach(id -> attachments.add(id.asLong()));
                activeTask.addTaskAttachments(attachments);
                active.getActiveTaskList().add(activeTask);
            }
            system.activeWorkflows.put(active.getActiveWorkflowId(), active);
        }
    }

    static void dump(StandinSystem system, ObjectNode root) {
        ArrayNode workflows = root.putArray("workflows");
        for (Workflow workflow : system.workflows) {
            ObjectNode node = workflows.addObject().put("name", workflow.getWorkflowName()).put("version", workflow.getVersion())
                    .put("fullName", workflow.getFullName()).put("shortDesc", workflow.getShortDesc()).put("longDesc", workflow.getLongDesc())
                    .put("allAccess", workflow.isAllAccess());
            node.putPOJO("groupIdList", workflow.getGroupIdList());
            node.putPOJO("workflowOptions", workflow.getWorkflowOptions());
            ArrayNode tasks = node.putArray("tasks");
            for (Task task : workflow.getTaskList(null)) {
                ObjectNode t = tasks.addObject().put("name", task.getTaskName()).put("fullName", task.getFullName())
                        .put("shortDesc", task.getShortDesc()).put("longDesc", task.getLongDesc()).put("type", task.getType())
                        .put("displayType", task.getDisplayType()).put("dataTypeName", task.getDataTypeName())
                        .put("inputDataTypeName", task.getInputDataTypeName());
                t.putPOJO("taskOptions", task.getTaskOptions());
                task.getTaskDataFormList().forEach(form -> t.withArray("forms").add(form.getFullName()));
            }
        }
        ArrayNode actives = root.putArray("activeWorkflows");
        for (ActiveWorkflow active : system.activeWorkflows.values()) {
            ObjectNode node = actives.addObject().put("id", active.getActiveWorkflowId()).put("name", active.getName())
                    .put("workflow", active.getWorkflow().getWorkflowName()).put("version", active.getWorkflow().getVersion())
                    .put("status", active.getStatus());
            ArrayNode tasks = node.putArray("tasks");
            for (ActiveTask task : active.getActiveTaskList()) {
                ObjectNode t = tasks.addObject().put("usageId", task.getTaskUsageId()).put("task", task.getTask().getTaskName())
                        .put("status", status(task));
                task.getTaskEnablerList().forEach(e -> t.withArray("enablers").add(e.getTaskEnablerId()));
                task.getAllAttachedDataRecords(null).stream().filter(r -> !task.getTaskAttachmentIdList().contains(r.getRecordId()))
                        .forEach(r -> t.withArray("records").add(r.getRecordId()));
                task.getTaskAttachmentIdList().forEach(t.withArray("attachments")::add);
            }
        }
    }

    private static int status(ActiveTask task) {
        try {
            return task.getStatus();
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public List<Workflow> getWorkflowList(User user) {
        return new ArrayList<>(system.workflows);
    }

    @Override
    public List<WorkflowData> getWorkflowDataList(User user) {
        return system.workflows.stream().map(w -> new WorkflowData(w.getWorkflowName(), w.getVersion())).collect(Collectors.toList());
    }

    @Override
    public List<ActiveWorkflowData> getActiveWorkflowDataList(User user) {
        return system.activeWorkflows.values().stream().map(a -> new ActiveWorkflowData(a.getActiveWorkflowId(), a.getName(),
                a.getWorkflow().getWorkflowName(), a.getWorkflow().getVersion())).collect(Collectors.toList());
    }

    @Override
    public ActiveWorkflow getActiveWorkflow(User user, long activeWorkflowId) {
        return system.activeWorkflows.get(activeWorkflowId);
    }

    @Override
    public void deleteActiveWorkflow(User user, ActiveWorkflow activeWorkflow) {
        if (activeWorkflow == null || system.activeWorkflows.remove(activeWorkflow.getActiveWorkflowId()) == null) {
            throw new IllegalArgumentException("No such active workflow in the system");
        }
    }

    /** A workflow that still runs somewhere cannot be deleted. */
    @Override
    public void deleteWorkflow(User user, Workflow workflow) {
        if (system.activeWorkflows.values().stream().anyMatch(a -> a.getWorkflow() == workflow)) {
            throw new IllegalStateException("Workflow " + workflow.getWorkflowName() + " has active workflows");
        }
        if (!system.workflows.remove(workflow)) {
            throw new IllegalArgumentException("No workflow " + workflow.getWorkflowName() + " in the system");
        }
    }

    /** Takes the task out of every workflow that lists it. */
    @Override
    public void deleteTask(User user, Task task) {
        system.workflows.forEach(w -> w.getTaskList(user).remove(task));
    }

    /** The active task with this usage id, for the launcher's --task option. */
    static ActiveTask activeTask(StandinSystem system, long taskUsageId) {
        for (ActiveWorkflow active : system.activeWorkflows.values()) {
            for (ActiveTask task : active.getActiveTaskList()) {
                if (task.getTaskUsageId() == taskUsageId) {
                    return task;
                }
            }
        }
        return null;
    }
}
