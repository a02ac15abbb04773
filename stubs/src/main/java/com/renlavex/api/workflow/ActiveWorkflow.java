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

    public ActiveWorkflow(long activeWorkflowId, Workflow workflow) {
        this.activeWorkflowId = activeWorkflowId;
        this.workflow = workflow;
    }

    public long getActiveWorkflowId() {
        return activeWorkflowId;
    }

    public Workflow getWorkflow() {
        return workflow;
    }

    /** The active tasks in workflow order (a live list). */
    public List<ActiveTask> getActiveTaskList() {
        return activeTaskList;
    }

    /** Recomputes the workflow's state from its tasks' states. */
    public void updateStatus(User user) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }

    public void commitChanges(User user) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
