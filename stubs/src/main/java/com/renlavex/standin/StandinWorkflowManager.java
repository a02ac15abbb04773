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

/** Lists the system's workflow definitions; active workflows and deletions are not provided yet. */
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
    public List<WorkflowData> getWorkflowDataList(User user) {
        return system.workflows.stream().map(w -> new WorkflowData(w.getWorkflowName(), w.getVersion())).collect(Collectors.toList());
    }

    private static UnsupportedOperationException notProvided(String method) {
        return new UnsupportedOperationException("stand-in: WorkflowManager." + method + " is not provided");
    }

    @Override
    public List<ActiveWorkflowData> getActiveWorkflowDataList(User user) {
        throw notProvided("getActiveWorkflowDataList");
    }

    @Override
    public ActiveWorkflow getActiveWorkflow(User user, long activeWorkflowId) {
        throw notProvided("getActiveWorkflow");
    }

    @Override
    public void deleteActiveWorkflow(User user, ActiveWorkflow activeWorkflow) {
        throw notProvided("deleteActiveWorkflow");
    }

    @Override
    public void deleteWorkflow(User user, Workflow workflow) {
        throw notProvided("deleteWorkflow");
    }

    @Override
    public void deleteTask(User user, Task task) {
        throw notProvided("deleteTask");
    }
}
