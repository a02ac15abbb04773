/*
 * Blocks submission of any task whose options carry the DO NOT SUBMIT tag. The plugin runs on task
 * submit, shouldRun checks the tag, and run always returns a false PluginResult.
 */
package com.renlavex.devplugins.workflowdev;

import com.renlavex.api.plugin.PluginResult;
import com.renlavex.sapioutils.server.plugin.DefaultGenericPlugin;
import com.renlavex.sapioutils.shared.enums.PluginOrder;
import com.renlavex.sapioutils.shared.managers.DataRecordUtilManager;
import com.renlavex.sapioutils.tags.TaskKey;
import com.renlavex.sapioutils.tags.support.TagUtilities;

import java.util.regex.Pattern;

public class DoNotSubmit extends DefaultGenericPlugin {

    private static final TaskKey TASK_KEY = new TaskKey(Pattern.compile("DO NOT SUBMIT"), new String[]{"DO NOT SUBMIT"});

    DataRecordUtilManager drum = null;
    boolean pluginResult = true;

    public DoNotSubmit() {
        this.setTaskSubmit(true);
        this.setOrder(PluginOrder.LAST.getOrder() + 100);
    }

    @Override
    protected boolean shouldRun() throws Throwable {
        boolean isCorrectTask = TagUtilities.isTaskKeyInTask(TASK_KEY, activeTask.getTask().getTaskOptions());
        // 2 is the code ChangeTaskStatus maps to "Complete". Because isRepeatable is fixed to
        // true, the return depends only on isCorrectTask, so tagged tasks are blocked even when
        // complete.
        boolean isTaskComplete = activeTask.getStatus() == 2;
        boolean isRepeatable = true;

        return isCorrectTask && (!isTaskComplete || isRepeatable);
    }

    @Override
    protected PluginResult run() throws Throwable {
        return new PluginResult(false);
    }
}
