/*
 * Tests the system, user group, user and workflow preference lookups. One test starts
 * SystemPrefLookup through PluginRun.run on the system.json test system. The others build a
 * PluginContexts over the same file, hand its context to a lookup's constructor, call run(), and
 * search the captured output for printed rows or messages. Each check builds its own context, so
 * answers and output never carry from one lookup to the next.
 */
package com.renlavex.devplugins.maintoolbar.releasableplugins.systemprefs;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renlavex.standin.PluginContexts;
import com.renlavex.standin.PluginRun;

import org.junit.jupiter.api.Test;

/** The preference lookups, built with a context as other code builds them, then run. */
class PrefLookupsTest {

    /**
     * Loads the test system afresh on each call and wraps it for user admin. The answers are a
     * JSON array of scripted dialog answers, here one object of field values.
     */
    private static PluginContexts context(String answers) throws Exception {
        return new PluginContexts(PluginRun.load("src/test/resources/plugins/system.json"), "admin", answers, null);
    }

    @Test
    void systemLookupThroughTheLauncherCutsLongValues() throws Exception {
        // With MaxPrefChars 8, the short value dark is printed as it is. The banner value is
        // replaced by the printed text "Value longer then 8 characters", so its content never
        // reaches the output.
        PluginRun run = PluginRun.run(PluginRun.load("src/test/resources/plugins/system.json"), SystemPrefLookup.class,
                "admin", null, "[{\"SystemId\": \"0\", \"MaxPrefChars\": 8}]");
        assertTrue(run.output.contains("| {Value=dark, Key=theme}"), run.output);
        assertTrue(run.output.contains("| {Value=Value longer then 8 characters, Key=banner}"), run.output);
    }

    @Test
    void groupAndUserLookupsShowThePickedTable() throws Throwable {
        // MaxPrefChars is answered with an empty string here. The output must name the UserGroup
        // prompt with its offered values, then the rows of the picked group's table.
        PluginContexts group = context("[{\"UserGroup\": 1, \"MaxPrefChars\": \"\"}]");
        assertTrue(new UserGroupPrefLookup(group.context).run().isSuccess());
        assertTrue(group.output().contains("[UserGroup] User Group (values [Sapio Admin, Lab])"), group.output());
        assertTrue(group.output().contains("| {Value=4, Key=columns}"), group.output());

        // An empty answer object still yields the admin user's rows, such as home=Samples.
        PluginContexts user = context("[{}]");
        new UserPrefLookup(user.context).run();
        assertTrue(user.output().contains("| {Value=Samples, Key=home}"), user.output());
        // Username answered with 1 picks a user whose table has no rows, so the lookup prints its
        // empty-table message instead of rows.
        PluginContexts other = context("[{\"Username\": 1}]");
        new UserPrefLookup(other.context).run();
        assertTrue(other.output().contains("No prefences to display"), other.output());
    }

    @Test
    void workflowLookupNeedsAnId() throws Throwable {
        // With no ActiveWorkflowId the run reports failure and prints the message asking for one.
        // With id 7 it prints that workflow's rows.
        PluginContexts blank = context("[{}]");
        assertFalse(new WorkflowPrefLookup(blank.context).run().isSuccess());
        assertTrue(blank.output().contains("You must specify a ActiveWorkflowId"), blank.output());
        PluginContexts given = context("[{\"ActiveWorkflowId\": 7}]");
        new WorkflowPrefLookup(given.context).run();
        assertTrue(given.output().contains("| {Value=2, Key=step}"), given.output());
    }
}
