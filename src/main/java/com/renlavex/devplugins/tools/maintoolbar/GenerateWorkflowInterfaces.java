/*
 * Generates, for each chosen workflow, a Java interface holding the workflow name and one string
 * constant per distinct task name, and sends it to the client. run lists every workflow by full
 * name and filters the list to the user's picks. It then asks for an optional package name, which
 * getPackageName remembers in system preferences, and calls generateWorkflowClass for each
 * workflow. Several picks are packed into one zip built in a temporary file; a single pick is sent
 * as a bare .java file.
 */
package com.renlavex.devplugins.tools.maintoolbar;

import com.renlavex.api.datatype.TemporaryDataType;
import com.renlavex.api.datatype.fielddefinition.VeloxFieldDefinition;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.workflow.Task;
import com.renlavex.api.workflow.Workflow;
import com.renlavex.api.workflowmanager.WorkflowManager;
import com.renlavex.devplugins.ToolType;
import com.renlavex.devplugins.buttons.DefaultButtonPlugin;
import com.renlavex.devplugins.utils.DevToolsUtils;
import com.renlavex.sapioutils.shared.utilities.comparator.NumberAwareStringComparator;
import com.renlavex.sapio.commons.exemplar.definition.form.FormBuilder;
import com.renlavex.sapioutils.shared.managers.ManagerContext;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

public class GenerateWorkflowInterfaces extends DefaultButtonPlugin {

    /**
     * Data field name of the one form field; getPackageNameDefs defines the field under it and
     * getPackageName reads the entered value back under it.
     */
    private static final String FIELD_PACKAGE_NAME = "WYt4PAFcwCD45pzgTEKH";
    /**
     * Preference key holding the last non-blank package name, which is offered as the form default
     * on the next run.
     */
    private static final String WORKFLOW_PACKAGE_NAME = "WORKFLOW PACKAGE NAME";

    private static final String LF = System.getProperty("line.separator");

    public GenerateWorkflowInterfaces(ManagerContext managerContext) {
        super(managerContext);
    }

    @Override
    public String getToolName() {
        return "Generate Workflow Interfaces";
    }

    @Override
    public ToolType getToolType() {
        return ToolType.MAIN_TOOLBAR;
    }

    @Override
    public PluginResult run() throws Throwable {
        WorkflowManager workflowManager = dataMgmtServer.getWorkflowManager(user);

        List<Workflow> workflows = workflowManager.getWorkflowList(user);

        List<String> workflowNames = new ArrayList<>();
        for (Workflow workflow : workflows) {
            workflowNames.add(workflow.getFullName());
        }

        Collections.sort(workflowNames, new NumberAwareStringComparator());

        List selectedWorkflows = clientCallback.showListDialog("Select Workflows", workflowNames, true, user);
        // Cancel or an empty pick ends the tool with a successful result and generates nothing.
        if (selectedWorkflows == null || selectedWorkflows.isEmpty()) {
            return new PluginResult(true);
        }

        // Filters workflows in place to the picked full names; the i-- re-checks the index that
        // the next element shifted into, so no workflow is skipped.
        for (int i = 0; i < workflows.size(); i++) {
            if (!selectedWorkflows.contains(workflows.get(i).getFullName())) {
                workflows.remove(i);
                i--;
            }
        }

        // A cancelled package dialog gives null, which still generates files, just without a
        // package line; a name such as a.b becomes "package a.b;" followed by a blank line.
        String packageName = getPackageName();
        packageName = StringUtils.isBlank(packageName) ? "" : "package " + packageName + ";\n\n";

        if (workflows.size() > 1) {
            String zipFileName = File.createTempFile("WorkflowStrings", ".zip").getAbsolutePath();
            FileOutputStream zipFileStream = new FileOutputStream(new File(zipFileName));
            ZipOutputStream zipOutStream = new ZipOutputStream(new BufferedOutputStream(zipFileStream));

            try {
                // A repeated file name, such as from two versions of one workflow, is placed in a
                // folder named for its version.
                Set<String> entryNames = new HashSet<>();
                for (Workflow workflow : workflows) {
                    Pair<String, String> wfOutput = generateWorkflowClass(packageName, workflow);
                    String entryName = wfOutput.getKey();
                    if (!entryNames.add(entryName)) {
                        // For example, two versions that both produce WF_Prep.java are stored as
                        // WF_Prep.java and v2/WF_Prep.java, using the later workflow's version.
                        entryName = "v" + workflow.getVersion() + "/" + entryName;
                    }
                    zipOutStream.putNextEntry(new ZipEntry(entryName));
                    zipOutStream.write(wfOutput.getValue().getBytes());
                    zipOutStream.closeEntry();
                }
            } finally {
                // Closing the zip stream flushes the buffer and writes the archive's directory,
                // which must happen before the file is read back below.
                zipOutStream.close();
                zipFileStream.close();
            }

            clientCallback.writeBytes(Files.readAllBytes(Paths.get(zipFileName)), "WorkflowStrings.zip");
            Files.delete(Paths.get(zipFileName));

        } else {
            Pair<String, String> wfOutput = generateWorkflowClass(packageName, workflows.get(0));
            clientCallback.writeBytes(wfOutput.getValue().getBytes(), wfOutput.getKey());
        }

        return new PluginResult(true);
    }

    /**
     * Returns the file name as the key and the interface source as the value. The name drops
     * whitespace, maps / to _Or_ and & or + to And, then deletes punctuation including - and _. So
     * "Sample Prep / QC & Review" becomes SamplePrep_Or_QCAndReview and finally
     * WF_SamplePrepOrQCAndReview.java.
     */
    private Pair<String, String> generateWorkflowClass(String packageName, Workflow workflow) throws Throwable {
        String workflowFileName = workflow.getWorkflowName().replaceAll("\\s", "");
        workflowFileName = workflowFileName.replaceAll("/", "_Or_").replaceAll("[&+]", "And")
                .replaceAll("[\\:\\;\\'\\\"\\!\\@\\#\\$\\%\\^\\\\\\*\\(\\)\\[\\]\\{\\}\\|\\.\\,\\<\\>\\?\\=\\-\\_]", "");

        // The workflow and task names go into the string literals with quotes and backslashes escaped.
        StringBuilder sb = new StringBuilder(packageName + "/**" + LF + " * " + workflow.getWorkflowName() + LF + " *"
                + LF + formatDescription(workflow.getShortDesc(), " * ") + LF + " */" + LF + "public interface WF_"
                + workflowFileName + " {" + LF + LF + "\t/** " + LF + "\t * The Workflow name" + LF + "\t */" + LF
                + "\tpublic static final String WORKFLOW_NAME = \"" + DevToolsUtils.escapeJavaString(workflow.getWorkflowName()) + "\";" + LF + LF);

        // Tasks sharing a constant name produce one constant, taken from the first occurrence, so the
        // interface has no duplicate fields.
        Set<String> processedTaskNames = new HashSet<>();

        for (Task task : workflow.getTaskList(user)) {
            // Task constants are upper-cased, with whitespace, /, &, + and - mapped to underscores
            // or words and underscore runs collapsed: "Sample Prep - Step 1" becomes
            // SAMPLE_PREP_-_STEP_1, then SAMPLE_PREP___STEP_1, then the constant
            // TASK_SAMPLE_PREP_STEP_1.
            String taskVarName = task.getTaskName().replaceAll("\\s+", "_").toUpperCase();
            taskVarName = taskVarName.replaceAll("/", "_OR_").replaceAll("[&+]", "_AND_").replaceAll("-", "_")
                    .replaceAll("[_]+", "_")
                    .replaceAll("[\\:\\;\\'\\\"\\!\\@\\#\\$\\%\\^\\\\\\*\\(\\)\\[\\]\\{\\}\\|\\.\\,\\<\\>\\?\\=]", "");

            if (processedTaskNames.contains(taskVarName)) {
                continue;
            }
            processedTaskNames.add(taskVarName);

            sb.append(String.format("\t/**" + LF + "\t * %s" + LF + "\t *" + LF + "%s" + LF + "\t */" + LF
                    + "\tpublic static final String %s = \"%s\";" + LF + LF, task.getTaskName(),
                    formatDescription(task.getShortDesc(), "\t * "), "TASK_" + taskVarName, DevToolsUtils.escapeJavaString(task.getTaskName())));
        }

        sb.append("}");

        return Pair.of("WF_" + workflowFileName + ".java", sb.toString());
    }

    /**
     * Strips CR and LF, then emits lines of at most 80 characters, each starting with prefix,
     * cutting each 80-character chunk at its last space. A 100-character text whose last space in
     * the first 80 is at index 75 gives a 75-character line, then the remaining 25 characters
     * trimmed. Empty text gives prefix plus "No description."
     */
    private static String formatDescription(String description, String prefix) {
        StringBuilder sb = new StringBuilder();

        description = description.replaceAll("\n|\r", "");

        while (description.length() > 0) {
            if (description.length() < 80) {
                sb.append(prefix + description.trim());
                break;
            }

            String tempStr = description.substring(0, 80);

            int endIndex = tempStr.lastIndexOf(' ');
            // No usable space to wrap at: cut the line at its full width
            if (endIndex <= 0) {
                endIndex = tempStr.length();
            }
            sb.append(prefix + tempStr.substring(0, endIndex).trim() + LF);

            // The remainder starts with the space it was cut at; because index 0 is treated above
            // as having no space, each pass consumes at least one character and the loop ends.
            description = description.substring(endIndex);
        }

        return sb.length() > prefix.length() ? sb.toString() : prefix + "No description.";
    }

    private String getPackageName() throws Throwable {
        // The same preference map is read here and written back below, so the stored package name
        // becomes the form's default.
        Map<String, String> systemPrefs = dataMgmtServer.getSystemManager(user).getPreferences(2, "0");
        String packageName = systemPrefs.get(WORKFLOW_PACKAGE_NAME);

        Map<String, Object> userValues = clientCallback.showFieldEntryDialog("Template Package Name", null,
                getPackageNameDefs(packageName));

        if (userValues == null || userValues.isEmpty()) {
            return null;
        }

        packageName = (String) userValues.get(FIELD_PACKAGE_NAME);

        // A blank entry returns an empty string and leaves the stored name as it was.
        if (StringUtils.isBlank(packageName)) {
            packageName = "";
        } else {
            systemPrefs.put(WORKFLOW_PACKAGE_NAME, packageName);
        }

        dataMgmtServer.getSystemManager(user).setPreferences(2, "0", systemPrefs);

        return packageName;
    }

    private TemporaryDataType getPackageNameDefs(String defaultValue) throws Throwable {
        FormBuilder formBuilder = new FormBuilder();

        formBuilder.addField(VeloxFieldDefinition.stringFieldBuilder().displayName("Package Name")
                .dataFieldName(FIELD_PACKAGE_NAME).description("Package name to set on the generated record models.")
                .defaultValue(defaultValue).build())
                .getValue().setFormColumnSpan(3);

        formBuilder.completeForm("Package Name", 3);

        return formBuilder.getTemporaryDataType();
    }

    @Override
    public boolean shouldPromptForConfirmation() {
        return false;
    }

}
