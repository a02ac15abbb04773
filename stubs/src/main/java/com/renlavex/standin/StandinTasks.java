// Part of the stand-in for the LIMS host: the open workflow task, its toolbar and its submit.
package com.renlavex.standin;

import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.workflow.ActiveTask;
import com.renlavex.api.workflow.ActiveWorkflow;
import com.renlavex.sapioutils.server.plugin.DefaultGenericPlugin;

import java.io.PrintStream;

/**
 * What the host does around an active task (the launcher's --task ID, a task usage id): it opens
 * the task in its active workflow, with the task's attached records of its data type as the
 * selection; it shows a plug-in on the task's toolbar (the table toolbar for a task shown as a table,
 * else the form toolbar) only where the plug-in says so; and on a submit it runs the submit hooks,
 * completing the task when they let it through.
 */
final class StandinTasks {
    private StandinTasks() {
    }

    static void open(StandinContext context, long taskUsageId) {
        ActiveTask task = StandinWorkflows.activeTask(context.system, taskUsageId);
        if (task == null) {
            throw new IllegalArgumentException("No active task " + taskUsageId + " in the system");
        }
        context.activeTask = task;
        context.activeWorkflow = context.system.activeWorkflows.values().stream()
                .filter(workflow -> workflow.getActiveTaskList().contains(task)).findFirst().orElseThrow();
        String type = task.getTask().getDataTypeName();
        if (context.dataRecordList.isEmpty()) {
            context.dataRecordList.addAll(type == null ? task.getAllAttachedDataRecords(context.user)
                    : task.getAttachedDataRecords(type, context.user));
        }
        if (type != null) {
            context.dataTypeName = type;
        }
    }

    /** Whether the host offers the plug-in here; prints why not. */
    static boolean offered(DefaultGenericPlugin plugin, StandinContext context, PrintStream out) {
        ActiveTask task = context.activeTask;
        if (task == null) {
            if (plugin.isTaskToolbar() || plugin.isTaskSubmit()) {
                out.println("== not offered: the task toolbar and task submit take an open workflow task (--task ID)");
                return false;
            }
            return true;
        }
        if (plugin.isTaskSubmit()) {
            return true;
        }
        boolean table = task.getTask().getDisplayType() == 1;
        if (table ? plugin.onTaskTableToolbar(context.activeWorkflow, task) : plugin.onTaskFormToolbar(context.activeWorkflow, task)) {
            return true;
        }
        out.println("== not offered: the " + (table ? "table" : "form") + " toolbar of task " + task.getTask().getTaskName()
                + " does not show it");
        return false;
    }

    /** The user submits the open task: the hook may block it; else the task is complete. */
    static PluginResult submit(DefaultGenericPlugin plugin, StandinContext context, PrintStream out) throws Throwable {
        ActiveTask task = context.activeTask;
        ActiveWorkflow workflow = context.activeWorkflow;
        PluginResult result = plugin.invokeOnSubmit(context);
        if (result != null && result.isSuccess()) {
            task.setStatus(2);
            workflow.updateStatus(context.user);
            out.println("== submit of task " + task.getTask().getTaskName() + ": goes through, the task is complete");
        } else {
            out.println("== submit of task " + task.getTask().getTaskName() + ": blocked");
        }
        return result;
    }
}
