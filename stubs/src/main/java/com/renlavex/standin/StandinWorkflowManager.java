// Part of the stand-in for the LIMS host: the workflow definitions of the in-memory system.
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
import java.util.stream.Collectors;

/** The system's workflows and their tasks; active workflows are not part of this stand-in yet. */
class StandinWorkflowManager implements WorkflowManager {
    private final StandinSystem system;

    StandinWorkflowManager(StandinSystem system) {
        this.system = system;
    }

    @Override
    public List<Workflow> getWorkflowList(User user) {
        return new ArrayList<>(system.workflows);
    }

    @Override
    public void deleteWorkflow(User user, Workflow workflow) {
        system.workflows.remove(workflow);
    }

    @Override
    public void deleteTask(User user, Task task) {
        system.workflows.forEach(workflow -> workflow.getTaskList(user).remove(task));
    }

    @Override
    public List<WorkflowData> getWorkflowDataList(User user) {
        return system.workflows.stream().map(w -> new WorkflowData(w.getWorkflowName(), w.getVersion())).collect(Collectors.toList());
    }

    @Override
    public List<ActiveWorkflowData> getActiveWorkflowDataList(User user) {
        throw new UnsupportedOperationException("stand-in: WorkflowManager.getActiveWorkflowDataList is not provided");
    }

    @Override
    public ActiveWorkflow getActiveWorkflow(User user, long activeWorkflowId) {
        throw new UnsupportedOperationException("stand-in: WorkflowManager.getActiveWorkflow is not provided");
    }

    @Override
    public void deleteActiveWorkflow(User user, ActiveWorkflow activeWorkflow) {
        throw new UnsupportedOperationException("stand-in: WorkflowManager.deleteActiveWorkflow is not provided");
    }
}
