// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.workflowmanager;

import com.renlavex.api.user.User;
import com.renlavex.api.workflow.ActiveWorkflow;
import com.renlavex.api.workflow.ActiveWorkflowData;
import com.renlavex.api.workflow.Task;
import com.renlavex.api.workflow.Workflow;
import com.renlavex.api.workflow.WorkflowData;

import java.util.List;

public interface WorkflowManager {

    List<Workflow> getWorkflowList(User user);

    List<WorkflowData> getWorkflowDataList(User user);

    List<ActiveWorkflowData> getActiveWorkflowDataList(User user);

    ActiveWorkflow getActiveWorkflow(User user, long activeWorkflowId);

    void deleteActiveWorkflow(User user, ActiveWorkflow activeWorkflow);

    void deleteWorkflow(User user, Workflow workflow);

    void deleteTask(User user, Task task);
}
