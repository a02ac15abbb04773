// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.workflow;

/**
 * A summary of a running workflow.
 */
public class ActiveWorkflowData {
    private final long activeWorkflowId;
    private final String activeWorkflowName;
    private final String workflowName;
    private final long version;

    public ActiveWorkflowData(long activeWorkflowId, String activeWorkflowName, String workflowName, long version) {
        this.activeWorkflowId = activeWorkflowId;
        this.activeWorkflowName = activeWorkflowName;
        this.workflowName = workflowName;
        this.version = version;
    }

    public long getActiveWorkflowId() {
        return activeWorkflowId;
    }

    public String getActiveWorkflowName() {
        return activeWorkflowName;
    }

    public String getWorkflowName() {
        return workflowName;
    }

    public long getVersion() {
        return version;
    }
}
