// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.workflow;

/**
 * A dependency of an active task: the task usage id of a task that enables it.
 */
public class TaskEnabler {
    private final long taskEnablerId;

    public TaskEnabler(long taskEnablerId) {
        this.taskEnablerId = taskEnablerId;
    }

    public long getTaskEnablerId() {
        return taskEnablerId;
    }
}
