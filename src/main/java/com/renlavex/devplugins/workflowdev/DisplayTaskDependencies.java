/*
 * Lists, as client info lines, the names of the workflow tasks the user's chosen task depends on.
 * The chosen task's enablers give ids, which run collects into a set. It then scans the active
 * workflow's task list for tasks whose usage id is in that set, so only tasks in the current
 * workflow are named. Output is a header line, a blank line and one indented, bulleted line per
 * task.
 */
package com.renlavex.devplugins.workflowdev;

import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.workflow.ActiveTask;
import com.renlavex.api.workflow.TaskEnabler;
import com.renlavex.devplugins.staticstrings.DevToolsStaticStrings;
import com.renlavex.devplugins.utils.DevToolsUtils;
import com.renlavex.sapioutils.server.plugin.DefaultGenericPlugin;
import com.renlavex.sapioutils.shared.enums.PluginOrder;
import com.renlavex.sapioutils.shared.utilities.ResourceLoader;
import com.renlavex.sapioutils.shared.utilities.StringUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This plugin lists the tasks on which a user's selected task depends.
 */
public class DisplayTaskDependencies extends DefaultGenericPlugin {

    public DisplayTaskDependencies() {
        this.setTaskToolbar(true);
        this.setLine1Text("Display Task");
        this.setLine2Text("Dependencies");
        this.setUserGroupList(DevToolsStaticStrings.GROUP_ARRAY);
        this.setIcon(ResourceLoader.getIcon(this.getClass(), "com/renlavex/devplugins/resources/toolkit_24.gif"));
        this.setOrder(PluginOrder.LAST.getOrder() + 23);
    }

    @Override
    protected PluginResult run() throws Throwable {

        ActiveTask selectedTask = new DevToolsUtils(managerContext).getTaskSelectionFromUser("Select a Task!");
        if (selectedTask == null) {
            return new PluginResult();
        }

        List<String> dependentTasks = new ArrayList<>();
        // Enabler ids are matched against task usage ids. The set drops duplicate ids and makes
        // each lookup a hash check.
        Set<Long> dependentUsageIds = new HashSet<>();
        for (TaskEnabler taskEnabler : selectedTask.getTaskEnablerList()) {
            dependentUsageIds.add(taskEnabler.getTaskEnablerId());
        }

        // Names come out in the workflow's task order, not in enabler order. Two matching tasks
        // with the same name are both listed.
        for (ActiveTask task : activeWorkflow.getActiveTaskList()) {
            if (dependentUsageIds.contains(task.getTaskUsageId())) {
                dependentTasks.add(task.getTask().getTaskName());
            }
        }

        // With no match, e.g. a task with no enablers, one info line is shown and an empty
        // PluginResult is returned.
        if (dependentTasks.isEmpty()) {
            clientCallback.displayInfo("There are no tasks on which task " + selectedTask.getTask().getTaskName() + " is dependent.");
            return new PluginResult();
        } else {
            clientCallback.displayInfo("Following is a list of tasks on which task " + selectedTask.getTask().getTaskName() + " is dependent.");
        }

        clientCallback.displayInfo(StringUtil.getSpaces(1));
        String tab = StringUtil.getSpaces(4);
        for (String dependentTask : dependentTasks) {
            // Each line is four spaces, a bullet character, one space and the task name.
            clientCallback.displayInfo(tab + "\u2022" + StringUtil.getSpaces(1) + dependentTask);
        }

        return new PluginResult(true);
    }
}
