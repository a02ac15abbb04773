/*
 * Tests the grouped tool buttons by running them through PluginRun with scripted answers, on the
 * example system. Each test reloads the system, so preferences written by one test do not reach
 * the next. firstListItems reads the items of the first list dialog from the run's output. The
 * tests check what each button lists, how the list is ordered from the user's last-used tool, that
 * a refused confirmation stops the tool, and what record a chosen tool opens.
 */
package com.renlavex.devplugins.buttons.grouped;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renlavex.api.plugin.directive.DataRecordFormDirective;
import com.renlavex.api.plugin.directive.DataRecordTableDirective;
import com.renlavex.standin.PluginRun;
import com.renlavex.standin.StandinSystem;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The grouped tool buttons, started as the host starts them, on the example system. */
class GroupedButtonsTest {
    /**
     * This label is the list item that clears the user's ordering, and it is only shown to a user
     * who has one.
     */
    private static final String RESET = "*********** RESET ****************";
    private StandinSystem system;

    @BeforeEach
    void load() throws Exception {
        // This runs before each test, so every test starts from the file's state.
        system = PluginRun.load("stubs/example/system.json");
    }

    /** The items of the first list dialog the run showed. */
    private static List<String> firstListItems(PluginRun run) {
        // Index 1 is the text after the first "== list dialog" marker. Items are the lines that
        // start with "   - ", and substring(5) strips those five characters. A run with no list
        // dialog throws ArrayIndexOutOfBounds here.
        String list = run.output.split("== list dialog")[1];
        return list.lines().filter(line -> line.startsWith("   - ")).map(line -> line.substring(5)).collect(Collectors.toList());
    }

    @Test
    void generalButtonFindsTheTypedRecordId() throws Exception {
        // The answers are the tool to pick, then the record id to type. Id 4 opens a form, while
        // id 404 gives the does-not-exist message.
        PluginRun run = PluginRun.run(system, MainButtonForGeneral.class, "admin", null, "[\"Query System for Record ID\", \"4\"]");
        DataRecordFormDirective directive = (DataRecordFormDirective) run.result.getPluginDirective();
        assertEquals(4, directive.getDataRecord().getRecordId());

        run = PluginRun.run(system, MainButtonForGeneral.class, "admin", null, "[\"Query System for Record ID\", \"404\"]");
        assertTrue(run.output.contains("Record ID value of '404' does not exist"), run.output);
    }

    @Test
    void toolListIsSortedWithTheLastUsedFirstThenReset() throws Exception {
        // For tech the list must already be sorted ignoring case, and it must not contain RESET.
        List<String> items = firstListItems(PluginRun.run(system, MainButtonForGeneral.class, "tech", null, "[]"));
        assertEquals(items.stream().sorted(String.CASE_INSENSITIVE_ORDER).collect(Collectors.toList()), items);
        assertFalse(items.contains(RESET));

        // the example system holds admin's last-used tool, "Query System for Record ID"
        PluginRun.run(system, MainButtonForGeneral.class, "admin", null, "[\"Deploy Client Plugin(s)\"]");
        items = firstListItems(PluginRun.run(system, MainButtonForGeneral.class, "admin", null, "[]"));
        // Picking "Deploy Client Plugin(s)" puts it first, the tool used before it comes second,
        // and RESET comes third.
        assertEquals(List.of("Deploy Client Plugin(s)", "Query System for Record ID", RESET), items.subList(0, 3));
        // the order is the user's own
        assertFalse(firstListItems(PluginRun.run(system, MainButtonForGeneral.class, "tech", null, "[]")).contains(RESET));

        PluginRun run = PluginRun.run(system, MainButtonForGeneral.class, "admin", null, "[\"" + RESET + "\"]");
        // Choosing RESET stores an empty string under the admin's SystemDevTools MAIN_TOOLBAR
        // preference key.
        assertEquals("", run.preferences("User:admin").get("admin-SystemDevTools-MAIN_TOOLBAR"));
    }

    @Test
    void refusedConfirmationStopsTheTool() throws Exception {
        // The answers are the tool, then false to refuse the caution prompt, then a data type list
        // that should go unused.
        PluginRun run = PluginRun.run(system, MainButtonForInternal.class, "admin", null,
                "[\"Delete Data Types, Workflows, Picklists\", false, [\"Sample\"]]");
        String afterConfirmation = run.output.substring(run.output.indexOf("== yes/no: CAUTION!"));
        // The first "== " line after the prompt, skipping the prompt's own line, must be the
        // result line, so no further dialog is shown after the refusal.
        assertTrue(afterConfirmation.lines().filter(line -> line.startsWith("== ")).skip(1).findFirst().orElse("").startsWith("== result"),
                run.output);
        assertTrue(run.output.contains("== answer not used: [\"Sample\"]"), run.output);
    }

    @Test
    void recordButtonsListOnlyTheirToolbarsTools() throws Exception {
        // Both buttons are run with focus record Project:1. The form button lists both the parent
        // and child display tools, the table button lists only the child one, and neither lists
        // the general record id query.
        List<String> form = firstListItems(PluginRun.run(system, MainButtonForDataRecordForm.class, "admin", "Project:1", "[]"));
        List<String> table = firstListItems(PluginRun.run(system, MainButtonForDataRecordTable.class, "admin", "Project:1", "[]"));
        assertTrue(form.contains("Display parent records") && form.contains("Display child records"), form.toString());
        assertFalse(table.contains("Display parent records"), table.toString());
        assertTrue(table.contains("Display child records"), table.toString());
        assertFalse(form.contains("Query System for Record ID"));
    }

    @Test
    void showChildrenGroupsByTypeAndOpensThePicked() throws Exception {
        PluginRun run = PluginRun.run(system, MainButtonForDataRecordForm.class, "admin", "Project:1",
                "[\"Display child records\", [\"Sample\"], [\"S-001\", \"S-002\"]]");
        assertTrue(run.output.contains("   - Sample\n") && run.output.contains("   - Request\n"), run.output);
        // Picking S-001 and S-002 opens a table of records 2 and 3. The table button with a single
        // pick, REQ-1, opens a form of record 10 instead.
        assertEquals(List.of(2L, 3L), ((DataRecordTableDirective) run.result.getPluginDirective()).getDataRecordList().stream()
                .map(record -> record.getRecordId()).collect(Collectors.toList()));

        run = PluginRun.run(system, MainButtonForDataRecordTable.class, "admin", "Project:1",
                "[\"Display child records\", [\"Request\"], [\"REQ-1\"]]");
        assertEquals(10, ((DataRecordFormDirective) run.result.getPluginDirective()).getDataRecord().getRecordId());
    }

    @Test
    void internalButtonListsTheInternalTools() throws Exception {
        List<String> items = firstListItems(PluginRun.run(system, MainButtonForInternal.class, "admin", null, "[]"));
        // The internal button lists "Combine DataType Permissions" and "Reload License", but not
        // the workflow CSV tool or the general record id query.
        assertTrue(items.contains("Combine DataType Permissions") && items.contains("Reload License"), items.toString());
        assertFalse(items.contains("Update Workflow Permissions with a CSV File"), items.toString());
        assertFalse(items.contains("Query System for Record ID"));
    }
}
