// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.workflow;

import com.renlavex.api.user.User;

import java.util.ArrayList;
import java.util.List;

/**
 * A running instance of a workflow, with its active tasks.
 */
public class ActiveWorkflow {
    private final long activeWorkflowId;
    private final Workflow workflow;
    private final List<ActiveTask> activeTaskList = new ArrayList<>();
    private int status = 1;
    private String name;

    public ActiveWorkflow(long activeWorkflowId, Workflow workflow) {
        this.activeWorkflowId = activeWorkflowId;
        this.workflow = workflow;
    }

    public long getActiveWorkflowId() {
        return activeWorkflowId;
    }

    /** The name it was started under (by default the workflow's). */
    public String getName() {
        return name == null ? workflow.getWorkflowName() : name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Workflow getWorkflow() {
        return workflow;
    }

    /** The active tasks in workflow order (a live list). */
    public List<ActiveTask> getActiveTaskList() {
        return activeTaskList;
    }

    /** Recomputes the workflow's state from its tasks' states: complete (2) when every task is, else in progress (1). */
    public void updateStatus(User user) {
        boolean complete = true;
        for (ActiveTask task : activeTaskList) {
            complete &= task.getStatusValue() == 2;
        }
        status = complete ? 2 : 1;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /** The stand-in hands out the workflow objects it keeps, so a change is kept as it is made. */
    public void commitChanges(User user) {
    }
}
