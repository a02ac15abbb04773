/*
 * Runs tools of the general main toolbar button through PluginRun against a system loaded from a
 * JSON fixture, and feeds each run a scripted JSON array of answers whose first element is the
 * tool name. Each test checks a run's effect in one of three places: the objects of the loaded
 * StandinSystem, the JSON dump of the run's system (parsed by dump and searched by find), or files
 * and preferences in the run's output. Runs change the loaded system in place, so tests that need
 * an untouched system reload it into the shared field partway through.
 */
package com.renlavex.devplugins.tools.maintoolbar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.renlavex.devplugins.buttons.grouped.MainButtonForGeneral;
import com.renlavex.standin.PluginRun;
import com.renlavex.standin.StandinSystem;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** User, workflow and preference tools of the main toolbar, started from the general tool button. */
class UserAndWorkflowToolsTest {
    static final String SYSTEM = "src/test/resources/usersandworkflows/system.json";
    /**
     * Reassigned by load before each test and by any test that reloads, and tool always runs
     * against the current value, so a reload points every later tool call at the fresh system.
     */
    private StandinSystem system;

    @BeforeEach
    void load() throws Exception {
        system = PluginRun.load(SYSTEM);
    }

    /**
     * Splices the answers in raw, so they may hold several comma-separated values. For example,
     * name "Expire User Password" with answers "[\"lee\"]" becomes ["Expire User Password",
     * ["lee"]].
     */
    private PluginRun tool(String user, String name, String answers) throws Exception {
        return PluginRun.run(system, MainButtonForGeneral.class, user, null, "[\"" + name + "\", " + answers + "]");
    }

    static JsonNode dump(PluginRun run) throws Exception {
        return new ObjectMapper().readTree(run.system.dump());
    }

    /**
     * Returns the first element whose field, read as text, equals value, and null when none
     * matches. A missing field reads as empty text through path, so it never matches a non-empty
     * value.
     */
    static JsonNode find(JsonNode array, String key, String value) {
        for (JsonNode node : array) {
            if (node.path(key).asText().equals(value)) {
                return node;
            }
        }
        return null;
    }

    @Test
    void expiryOfPickedUsersIsSetToNowForUserAdministratorsOnly() throws Exception {
        // Taken before the run, so an expiry set to the current time during the run must be at or
        // after it.
        long before = System.currentTimeMillis();
        tool("admin", "Expire User Password", "[\"tech\", \"lee\"]");
        assertTrue(system.getUser("tech").getPasswordExpireDate() >= before);
        assertTrue(system.getUser("lee").getPasswordExpireDate() >= before);
        // The admin was not picked, so its value stays -1.
        assertEquals(-1, system.getUser("admin").getPasswordExpireDate());

        // Reloads so that the refused attempt by tech is judged against an unchanged lee.
        system = PluginRun.load(SYSTEM);
        PluginRun run = tool("tech", "Expire User Password", "[\"lee\"]");
        assertTrue(run.output.contains("User does not have User Administration privileges."), run.output);
        assertEquals(-1, system.getUser("lee").getPasswordExpireDate());
    }

    @Test
    void workflowsWithAMatchingTaskOptionKeyAreListedWithTheirTasks() throws Exception {
        // The answer is a regular expression, and "QC_.*" matches option keys that start with QC_.
        PluginRun run = tool("admin", "Locate and Display Workflows with Task Option Key", "\"QC_.*\"");
        String listing = Files.readString(new File(run.outDir, "WorkflowsWithTag.txt").toPath());
        assertTrue(listing.contains("Sample Prep/QC (v2)") && listing.contains("(3) QC Review"), listing);
        assertFalse(listing.contains("Aliquot") || listing.contains("Shipping"), listing);
    }

    @Test
    void passwordResetSetsRandomPasswordsAndMailsOnlyUsersWithAnAddress() throws Exception {
        // The trailing true answers the tool's question about sending mail.
        PluginRun run = tool("admin", "Reset Password For User", "[\"tech\", \"lee\"], true");
        String tech = system.getUser("tech").getPassword();
        String lee = system.getUser("lee").getPassword();
        for (String password : List.of(tech, lee)) {
            // Each new password must be 16 letters or digits and hold at least one digit and one
            // letter.
            assertTrue(password.matches("[A-Za-z0-9]{16}") && password.matches(".*[0-9].*") && password.matches(".*[A-Za-z].*"), password);
        }
        // Two different values show that each user gets a password of their own.
        assertNotEquals(tech, lee);
        List<String> mails = new ArrayList<>();
        // The dump records each sent mail as a text action. Only tech gets one, because lee has no
        // address and is reported in the output instead.
        dump(run).path("recordedActions").forEach(action -> mails.add(action.asText()));
        assertEquals(1, mails.size(), mails.toString());
        assertTrue(mails.get(0).contains("to=[tech@example.invalid]") && mails.get(0).contains("from=admin@example.invalid"), mails.get(0));
        assertTrue(run.output.contains("User lee does not have an email address set."), run.output);

        // Reloads and picks nobody, so the fixture password "old" must survive.
        system = PluginRun.load(SYSTEM);
        tool("admin", "Reset Password For User", "[]");
        assertEquals("old", system.getUser("tech").getPassword());
    }

    @Test
    void passwordResetWithoutEmailShowsTheNewPasswords() throws Exception {
        // With false, no mail is sent and each password appears in the output as "New password for
        // user <name>: <password>".
        PluginRun run = tool("admin", "Reset Password For User", "[\"tech\", \"lee\"], false");
        for (String username : List.of("tech", "lee")) {
            String password = system.getUser(username).getPassword();
            assertNotEquals("old", password);
            assertTrue(run.output.contains("New password for user " + username + ": " + password), run.output);
        }
    }

    @Test
    void workflowAccessGridSetsGroupListsAndAllAccess() throws Exception {
        // Each object edits the group columns of one grid row, in row order. The printed row shows
        // the first row as it was offered, before these edits.
        PluginRun run = tool("admin", "Manage Workflow Access", "[{\"QC\": true}, {\"LabTechs\": false}]");
        // A group id stored on a workflow but missing from the system is reported in the output
        // and the run goes on.
        assertTrue(run.output.contains("Group with group ID '9' no longer exists."), run.output);
        assertTrue(run.output.contains("| {QC=false, WorkflowName=Sample Prep/QC, Admin=false, LabTechs=true}"), run.output);
        JsonNode workflows = dump(run).path("workflows");
        for (JsonNode workflow : workflows) {
            List<Integer> groups = new ArrayList<>();
            workflow.path("groupIdList").forEach(id -> groups.add(id.asInt()));
            // Sorted because only the set of ids is checked, not the order in which they are
            // stored.
            groups.sort(null);
            boolean shipping = workflow.path("name").asText().equals("Shipping");
            // After the edits, Shipping holds group ids 1 and 3 and every other workflow holds 2
            // and 3. None of them keeps all access.
            assertEquals(shipping ? List.of(1, 3) : List.of(2, 3), groups, workflow.toString());
            assertFalse(workflow.path("allAccess").asBoolean());
        }

        // A second run on the already edited system: ticking QC and Admin on the first row
        // switches Sample Prep/QC to all access.
        run = tool("admin", "Manage Workflow Access", "[{\"QC\": true, \"Admin\": true}]");
        assertTrue(find(dump(run).path("workflows"), "name", "Sample Prep/QC").path("allAccess").asBoolean());

        // Reloads and gives no grid answer, so the run is cancelled and Shipping keeps the
        // all-access flag from the fixture.
        system = PluginRun.load(SYSTEM);
        run = PluginRun.run(system, MainButtonForGeneral.class, "admin", null, "[\"Manage Workflow Access\"]");
        assertTrue(run.output.contains("== cancelled"), run.output);
        assertTrue(find(dump(run).path("workflows"), "name", "Shipping").path("allAccess").asBoolean());
    }

    @Test
    void groupPermissionsWorkbookHasASheetPerPickedGroup() throws Exception {
        // Groups are picked by name, and the output is an .xlsx workbook.
        PluginRun run = tool("admin", "Print Group Permissions to CSV", "[\"Lab Techs\", \"Admin\"]");
        try (Workbook book = WorkbookFactory.create(new File(run.outDir, "Group Permissions.xlsx"))) {
            // Sheets follow group-name order, not the order in which the groups were picked.
            assertEquals(List.of("Admin", "Lab Techs"), List.of(book.getSheetName(0), book.getSheetName(1)));
            // Row 1 is the header. Each later row holds the data type as Name(Name), followed by
            // its read, write, delete and create flags.
            assertEquals("[Project(Project), true, false, false, false]", row(book.getSheet("Admin"), 2));
            assertEquals("[Sample(Sample), true, true, true, true]", row(book.getSheet("Admin"), 3));
            assertEquals("[Sample(Sample), true, false, false, false]", row(book.getSheet("Lab Techs"), 3));
            assertEquals("[Data Type, Read, Write, Delete, Create]", row(book.getSheet("Lab Techs"), 1));
        }
        // An empty pick makes the run fail before any output directory is created.
        run = tool("admin", "Print Group Permissions to CSV", "[]");
        assertFalse(run.result.isSuccess());
        assertFalse(run.outDir.exists());
    }

    /**
     * POI renders boolean cells as TRUE and FALSE, so they are lowercased to compare against
     * strings such as "[Sample(Sample), true, true, true, true]".
     */
    private static String row(Sheet sheet, int index) {
        List<String> cells = new ArrayList<>();
        sheet.getRow(index).forEach(cell -> cells.add(cell.toString()));
        return cells.toString().replace("TRUE", "true").replace("FALSE", "false");
    }

    @Test
    void workflowInterfacesAreZippedForSeveralAndPlainForOne() throws Exception {
        // The second answer maps a form field key to the package name. Picking several workflows
        // puts one class per workflow into WorkflowStrings.zip.
        PluginRun run = tool("admin", "Generate Workflow Interfaces", "[\"Sample Prep/QC\", \"Shipping\"], {\"WYt4PAFcwCD45pzgTEKH\": \"org.lab.wf\"}");
        List<String> entries = new ArrayList<>();
        String prep = null;
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(new File(run.outDir, "WorkflowStrings.zip").toPath()))) {
            // Walks the entries in stream order and keeps the text of the Sample Prep/QC class.
            // Its file name drops the spaces and turns "/" into "Or".
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null;) {
                entries.add(entry.getName());
                String text = new String(zip.readAllBytes());
                prep = entry.getName().equals("WF_SamplePrepOrQC.java") ? text : prep;
            }
        }
        assertEquals(List.of("WF_SamplePrepOrQC.java", "WF_Shipping.java"), entries);
        // The class starts with the entered package and holds one TASK_ constant per task, named
        // by the task name in upper case with underscores. It must not contain the text "Newer.".
        assertTrue(prep.startsWith("package org.lab.wf;") && prep.contains("TASK_QC_REVIEW = \"QC Review\";")
                && prep.contains("TASK_RECEIVE_SAMPLES = \"Receive Samples\";") && !prep.contains("Newer."), prep);
        // The entered package name is kept as a system preference.
        assertEquals("org.lab.wf", run.preferences("System:0").get("WORKFLOW PACKAGE NAME"));

        // A single workflow is written as a plain .java file. With an empty package there is no
        // package line, so the file opens with the doc comment, and a missing description is
        // written as "No description.".
        run = tool("admin", "Generate Workflow Interfaces", "[\"Shipping\"], {\"WYt4PAFcwCD45pzgTEKH\": \"\"}");
        String shipping = Files.readString(new File(run.outDir, "WF_Shipping.java").toPath());
        assertTrue(shipping.startsWith("/**") && shipping.contains(" * No description.") && shipping.contains("TASK_PACK = \"Pack\""), shipping);
    }

    @Test
    void workflowInfoFileListsThePickedWorkflowsInNameAndVersionOrder() throws Exception {
        // The first row is left unticked and the next two are ticked Select. The printed row shows
        // the v10 row as it was offered, unticked.
        PluginRun run = tool("admin", "Save Workflow Information to Text File", "[{}, {\"Select\": true}, {\"Select\": true}]");
        assertTrue(run.output.contains("| {WorkflowName=Sample Prep/QC, Select=false, WorkflowVersion=10}"), run.output);
        String text = Files.readString(new File(run.outDir, "WorkflowInfoExport.txt").toPath());
        assertTrue(text.startsWith("Sample Prep/QC (v10)\n"), text);
        // Workflows are separated by a blank line, and lines end in a mix of \r\n and \n exactly
        // as written here. A missing short description prints as N/A.
        assertTrue(text.contains("\r\n\nShipping (v1)\nShort Description: N/A\r\n"), text);
        // Tasks are numbered from 1 and indented by tabs, and flags print as Y or N.
        assertTrue(text.contains("\t1. Receive Samples\r\n\t\tTask Type: Data Collection\r\n\t\tDisplay as Table: N\r\n"), text);
        // Task options print as KEY ::: value at three tabs.
        assertTrue(text.contains("\t\t\tQC_CHECK ::: no\r\n"), text);
        assertFalse(text.contains("(v2)"), text);

        // With no row ticked, no output directory is created.
        run = tool("admin", "Save Workflow Information to Text File", "[{}, {}, {}]");
        assertFalse(run.outDir.exists());
    }

    @Test
    void preferenceTableEditWritesChangesAddsAndDeletes() throws Exception {
        // The first answer picks the System table and the second edits its rows. A blanked PrefKey
        // removes that entry, and a row with the new key NEW adds it, leaving exactly THEME=light
        // and NEW=1.
        PluginRun run = tool("admin", "View and manage preference tables",
                "[\"System\"], [{\"PrevVAlue\": \"light\"}, {\"PrefKey\": \"\"}, {\"PrefKey\": \"NEW\", \"PrevVAlue\": \"1\"}]");
        assertEquals(Map.of("THEME", "light", "NEW", "1"), run.preferences("System:0"));

        // User preferences are stored per user under User:admin, and the untouched PAGE_SIZE keeps
        // 50.
        run = tool("admin", "View and manage preference tables", "[\"User\"], [{}, {}, {\"PrefKey\": \"SIZE\", \"PrevVAlue\": \"9\"}]");
        assertEquals("9", run.preferences("User:admin").get("SIZE"));
        assertEquals("50", run.preferences("User:admin").get("PAGE_SIZE"));

        // With no grid answer, the Group table ends with no preferences stored for Group:0.
        run = tool("admin", "View and manage preference tables", "[\"Group\"]");
        assertNull(run.preferences("Group:0"));
    }
}
