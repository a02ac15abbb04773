/*
 * Checks that the workflow testing button depends on the task's state, giving each run its own
 * freshly loaded copy of the Sample Prep fixture. On open task 1002 the button is offered and the
 * run succeeds. On complete task 1001 the launcher does not offer it, so there is no result, and
 * the output names the refused form toolbar of Receive.
 */
package com.renlavex.devplugins.workflowtest;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renlavex.standin.PluginRun;

import java.util.Map;

import org.junit.jupiter.api.Test;

/** The workflow testing button on the toolbar of an open task of "Sample Prep". */
class ExecuteWorkflowTestingButtonTest {

    @Test
    void offeredAndSuccessfulOnAnOpenTaskHiddenOnACompleteOne() throws Exception {
        PluginRun open = PluginRun.run(PluginRun.load("src/test/resources/workflowtasks/system.json"),
                ExecuteWorkflowTestingButton.class, "admin", null, "[]", Map.of("task", "1002"));
        assertTrue(open.result.isSuccess(), open.output);
        PluginRun complete = PluginRun.run(PluginRun.load("src/test/resources/workflowtasks/system.json"),
                ExecuteWorkflowTestingButton.class, "admin", null, "[]", Map.of("task", "1001"));
        assertNull(complete.result);
        assertTrue(complete.output.contains("== not offered: the form toolbar of task Receive"), complete.output);
    }
}
