// Part of the stand-in for the LIMS host: the workflows, tasks and active workflows of the in-memory system.
package com.renlavex.standin;

import com.renlavex.api.user.User;
import com.renlavex.api.workflow.ActiveWorkflow;
import com.renlavex.api.workflow.ActiveWorkflowData;
import com.renlavex.api.workflow.Task;
import com.renlavex.api.workflow.Workflow;
import com.renlavex.api.workflow.WorkflowData;
import com.renlavex.api.workflowmanager.WorkflowManager;

import java.util.ArrayList;
import java.util.List;

/** Workflows are the system's own objects; deleting one removes it from the system. */
class StandinWorkflowManager implements WorkflowManager {
    private final StandinConfiguration configuration;

    StandinWorkflowManager(StandinConfiguration configuration) {
        this.configuration = configuration;
    }

    @Override
    public List<Workflow> getWorkflowList(User user) {
        return new ArrayList<>(configuration.workflows);
    }

    @Override
    public List<WorkflowData> getWorkflowDataList(User user) {
        throw new UnsupportedOperationException("stand-in: WorkflowManager.getWorkflowDataList is not provided");
    }

    @Override
    public List<ActiveWorkflowData> getActiveWorkflowDataList(User user) {
        return new ArrayList<>(configuration.activeWorkflows);
    }

    /** The active workflow with its workflow definition, or null when there is none with that id. */
    @Override
    public ActiveWorkflow getActiveWorkflow(User user, long activeWorkflowId) {
        for (ActiveWorkflowData data : configuration.activeWorkflows) {
            if (data.getActiveWorkflowId() == activeWorkflowId) {
                Workflow workflow = configuration.workflows.stream().filter(w -> w.getWorkflowName().equals(data.getWorkflowName())
                        && w.getVersion() == data.getVersion()).findFirst().orElse(null);
                return new ActiveWorkflow(activeWorkflowId, workflow);
            }
        }
        return null;
    }

    @Override
    public void deleteActiveWorkflow(User user, ActiveWorkflow activeWorkflow) {
        if (!configuration.activeWorkflows.removeIf(data -> data.getActiveWorkflowId() == activeWorkflow.getActiveWorkflowId())) {
            throw new IllegalArgumentException("No active workflow " + activeWorkflow.getActiveWorkflowId());
        }
    }

    @Override
    public void deleteWorkflow(User user, Workflow workflow) {
        if (!configuration.workflows.remove(workflow)) {
            throw new IllegalArgumentException("No workflow " + workflow.getWorkflowName() + " v" + workflow.getVersion());
        }
    }

    @Override
    public void deleteTask(User user, Task task) {
        if (!configuration.tasks.remove(task)) {
            throw new IllegalArgumentException("No task " + task.getTaskName());
        }
        configuration.workflows.forEach(workflow -> workflow.getTaskList(user).remove(task));
    }
}
