/*
 * Lets a user pick a task in the current workflow and set its status from a fixed list of named
 * states. It then commits the task and has the workflow update its status. The names map to
 * integer status codes kept only in a local map. Any cancelled dialog returns an empty
 * PluginResult and leaves the task unchanged.
 */
package com.renlavex.devplugins.workflowdev;

import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.plugin.directive.ActiveTaskDirective;
import com.renlavex.api.workflow.ActiveTask;
import com.renlavex.devplugins.staticstrings.DevToolsStaticStrings;
import com.renlavex.devplugins.utils.DevToolsUtils;
import com.renlavex.sapioutils.server.plugin.DefaultGenericPlugin;
import com.renlavex.sapioutils.shared.enums.PluginOrder;
import com.renlavex.sapioutils.shared.utilities.ResourceLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChangeTaskStatus extends DefaultGenericPlugin {

    private static final String DESCRIPTION = "Use this tool to change the status of a task.";

    public ChangeTaskStatus() {
        this.setTaskToolbar(true);
        this.setLine1Text("Change Task");
        this.setLine2Text("Status");
        this.setUserGroupList(DevToolsStaticStrings.GROUP_ARRAY);
        this.setIcon(ResourceLoader.getIcon(this.getClass(), "com/renlavex/devplugins/resources/toolkit_24.gif"));
        this.setOrder(PluginOrder.LAST.getOrder() + 20);
    }

    @Override
    protected PluginResult run() throws Throwable {
        ActiveTask selectedTask = new DevToolsUtils(managerContext).getTaskSelectionFromUser("Please select a task that should be set to Not Completed.");
        if (selectedTask == null) {
            return new PluginResult();
        }

        // Maps each display name to the code passed to ActiveTask.setStatus. The dialog list is
        // built from these keys, so adding a state means adding an entry here.
        Map<String, Integer> taskStatusMap = new HashMap<>();
        taskStatusMap.put("Ready", 1);
        taskStatusMap.put("Complete", 2);
        taskStatusMap.put("Disabled", 0);
        taskStatusMap.put("Force Ready", 4);
        taskStatusMap.put("Force Disabled", 3);

        // Alphabetize the task statuses
        List<String> statusChoices = new ArrayList<>(taskStatusMap.keySet());
        // HashMap key order is not fixed, so sorting gives a stable list: Complete, Disabled,
        // Force Disabled, Force Ready, Ready.
        Collections.sort(statusChoices);
        // false asks for a single selection, so only the first entry is read below.
        List<String> userChoices = clientCallback.showListDialog("Select a Task Status", statusChoices, false, user);

        if (userChoices == null || userChoices.isEmpty()) {
            return new PluginResult();
        }

        selectedTask.setStatus(taskStatusMap.get(userChoices.get(0)));
        selectedTask.commitChanges(user);
        // Called after the task commit, so the workflow update runs against the saved task status.
        activeWorkflow.updateStatus(user);

        return new PluginResult(true, new ActiveTaskDirective(activeTask));
    }
}
