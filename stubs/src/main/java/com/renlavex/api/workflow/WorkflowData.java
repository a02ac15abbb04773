// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.workflow;

/**
 * A summary of a workflow definition.
 */
public class WorkflowData {
    private final String workflowName;
    private final long version;

    public WorkflowData(String workflowName, long version) {
        this.workflowName = workflowName;
        this.version = version;
    }

    public String getWorkflowName() {
        return workflowName;
    }

    public long getVersion() {
        return version;
    }
}
