/*
 * Finds every workflow task and ELN template entry with an option key that fully matches a
 * user-entered regular expression. It shows the matches grouped by workflow or template and
 * downloads the same list as WorkflowsWithTag.txt. Two maps keyed by a "name (vN)" label are
 * filled in parallel, one for the dialog text and one for the file text, and the template pass
 * writes into the same maps as the workflow pass. The labels are then sorted and each block is
 * appended in that order.
 */
package com.renlavex.devplugins.tools.maintoolbar;

import com.renlavex.api.eln.experimententry.TemplateEntry;
import com.renlavex.api.eln.notebookexperiment.TemplateExperiment;
import com.renlavex.api.eln.notebookexperiment.TemplateExperimentInfo;
import com.renlavex.api.eln.notebookmanager.NotebookExperimentManager;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.workflow.Task;
import com.renlavex.api.workflow.Workflow;
import com.renlavex.devplugins.ToolType;
import com.renlavex.devplugins.buttons.DefaultButtonPlugin;
import com.renlavex.sapioutils.shared.managers.ManagerContext;
import com.renlavex.sapioutils.shared.utilities.StringUtil;
import com.renlavex.sapioutils.shared.utilities.comparator.NumberAwareStringComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class LocateAndDisplayWorkflowsWithTag extends DefaultButtonPlugin {

    public LocateAndDisplayWorkflowsWithTag(ManagerContext managerContext) {
        super(managerContext);
    }

    @Override
    public String getToolName() {
        return "Locate and Display Workflows with Task Option Key";
    }

    @Override
    public ToolType getToolType() {
        return ToolType.MAIN_TOOLBAR;
    }

    @Override
    public PluginResult run() throws Throwable {
        String taskOptionKey = clientCallback.showInputDialog("Enter a Task Option Key or Regex");
        if (StringUtils.isBlank(taskOptionKey)) {
            return new PluginResult();
        }
        // matches() is applied to the whole key, so entering Sample finds only the key Sample; a
        // partial match needs a pattern such as .*Sample.*.
        Pattern taskKeyPattern = Pattern.compile(taskOptionKey);
        Map<String, String> workflowNameToTaskListMapping = new HashMap<>();
        Map<String, String> workflowNameToTaskListMapping_ForFile = new HashMap<>();
        String tab = StringUtil.getSpaces(4);

        // Searching the selected tag through all the workflows.
        for (Workflow workflow : dataMgmtServer.getWorkflowManager(user).getWorkflowList(user)) {

            List<Task> taskList = workflow.getTaskList(user);

            List<String> taskWithTagList = new ArrayList<>();
            List<String> taskWithTagList_ForFile = new ArrayList<>();

            // taskCounter gives each match its 1-based position in the whole task list, counting
            // tasks that did not match; a match on the third task is listed as (3) followed by its
            // name.
            for (int taskCounter = 0; taskCounter < taskList.size(); taskCounter++) {
                Task task = taskList.get(taskCounter);

                // Comparing the keys with the regex-pattern now.
                for (String taskKey : task.getTaskOptions().keySet()) {
                    if (!taskKeyPattern.matcher(taskKey).matches()) {
                        continue;
                    }

                    taskWithTagList.add(tab + "(" + (taskCounter + 1) + ") " + task.getTaskName());
                    taskWithTagList_ForFile.add("    (" + (taskCounter + 1) + ") " + task.getTaskName());
                    // Found the tag. Lets get out of here now.
                    break;
                }
            }

            if (!taskWithTagList.isEmpty()) {
                // Labels take the form name (vN), so each workflow version gets its own entry; a
                // template with the same name and version as a workflow replaces that workflow's
                // entry in both maps.
                String workflowName = workflow.getWorkflowName() + " (v" + workflow.getVersion() + ")";
                String workflowAndTasks = workflowName + "\n" + StringUtils.join(taskWithTagList, "\n");
                workflowNameToTaskListMapping.put(workflowName, workflowAndTasks);
                workflowNameToTaskListMapping_ForFile.put(workflowName,
                        workflowName + "\n" + StringUtils.join(taskWithTagList_ForFile, "\n"));
            }
        } // Workflows search is complete.

        // Lets search the same thing again in ELN Templates.
        NotebookExperimentManager experimentMan = (NotebookExperimentManager) exemplarContext
                .getInstance(NotebookExperimentManager.class);

        for (TemplateExperimentInfo templateInfo : experimentMan.getTemplateExperimentInfoList(user)) {
            TemplateExperiment templateExperiment = experimentMan.getTemplateExperiment(templateInfo.getTemplateId(),
                    user);

            // Templates for which no experiment is returned are skipped.
            if (templateExperiment == null) {
                continue;
            }

            List<String> taskWithTagList = new ArrayList<>();
            List<String> taskWithTagList_ForFile = new ArrayList<>();

            int taskCounter = 0;
            for (TemplateEntry templateEntry : templateExperiment.getTemplateEntryList()) {
                Map<String, String> entryOptions = templateExperiment.getEntryOptions(templateEntry, user);

                for (String taskKey : entryOptions.keySet()) {
                    if (taskKeyPattern.matcher(taskKey).matches()) {
                        taskWithTagList
                                .add(tab + "(" + (taskCounter + 1) + ") " + templateEntry.getExperimentEntryName());
                        taskWithTagList_ForFile.add(
                                "    (" + (taskCounter + 1) + ") " + templateEntry.getExperimentEntryName());
                        // Tag found, let's get out of here.
                        break;
                    }
                }
                // Incremented after every entry, matched or not, so template numbering follows the
                // same 1-based positions as tasks.
                taskCounter++;
            }

            if (!taskWithTagList.isEmpty()) {
                String workflowName = templateInfo.getTemplateName() + " (v" + templateInfo.getTemplateVersion() + ")";
                String workflowAndTasks = workflowName + "\n" + StringUtils.join(taskWithTagList, "\n");
                workflowNameToTaskListMapping.put(workflowName, workflowAndTasks);
                workflowNameToTaskListMapping_ForFile.put(workflowName,
                        workflowName + "\n" + StringUtils.join(taskWithTagList_ForFile, "\n"));
            }
        }

        // When neither pass matched, a message wrapped at 70 characters is shown and no file is
        // written.
        if (workflowNameToTaskListMapping.isEmpty()) {
            displayInfo(StringUtil.formatDisplayMessage("Task option key \"" + taskOptionKey
                    + "\" cannot be found on any workflows in the system.", 70));

            return new PluginResult();
        }

        // Displaying all workflow names alphabetically.
        List<String> workflowNames = new ArrayList<>(workflowNameToTaskListMapping.keySet());
        // Sorting the map keys fixes the output order, since HashMap iteration order is
        // unspecified.
        Collections.sort(workflowNames, new NumberAwareStringComparator());

        String display = "";
        StringBuilder fileOutput = new StringBuilder();

        fileOutput.append("Following workflows and tasks are referencing a task option key: " + taskOptionKey + "\n");

        for (String workflowName : workflowNames) {
            // Each block is wrapped in newlines, so consecutive blocks are separated by a blank
            // line; the file text also begins with a header naming the searched key.
            display += "\n" + workflowNameToTaskListMapping.get(workflowName) + "\n";
            fileOutput.append("\n" + workflowNameToTaskListMapping_ForFile.get(workflowName) + "\n");
        }
        clientCallback.displayInfo(StringUtil.formatDisplayMessage(display, 70));
        // The file text indents tasks with four literal spaces, while the dialog text uses
        // StringUtil.getSpaces(4).
        clientCallback.writeBytes(fileOutput.toString().getBytes(), "WorkflowsWithTag.txt");

        return new PluginResult();
    }

    @Override
    public boolean shouldPromptForConfirmation() {
        return false;
    }
}
