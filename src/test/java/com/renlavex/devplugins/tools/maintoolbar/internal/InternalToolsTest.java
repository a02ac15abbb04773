/*
 * Runs each internal tool through the internal tools button against a system that is reloaded from
 * one JSON file before every test. Each run gets the tool's name followed by scripted answers, all
 * in one JSON array. The tests check the run's output text and success flag, files in its output
 * directory, and a JSON dump of the system. The lookup helpers re-dump the system on every call,
 * so they see changes made by earlier runs in the same test. A test that needs a clean start again
 * reloads the system itself.
 */
package com.renlavex.devplugins.tools.maintoolbar.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.renlavex.devplugins.buttons.grouped.MainButtonForInternal;
import com.renlavex.standin.PluginRun;
import com.renlavex.standin.StandinSystem;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The internal tools, started from the internal tools button (or, when hidden, as the button builds them). */
class InternalToolsTest {
    /**
     * The revert-ACL test reloads from this path, and the quoted-group test reads this file and
     * writes a rewritten copy of it.
     */
    static final String SYSTEM = "src/test/resources/internal/system.json";
    private StandinSystem system;

    @BeforeEach
    void load() throws Exception {
        // Reloading before every test keeps changes made by one test's runs out of the next.
        system = PluginRun.load(SYSTEM);
    }

    /** Picks the tool from the internal button, then gives the other answers. */
    private PluginRun tool(String name, String answers) throws Exception {
        // The tool name becomes the first array element, and the answers follow after a comma only
        // when they are non-empty: tool("X", "true, 1") sends ["X",true, 1], while tool("X", "")
        // sends just ["X"].
        return PluginRun.run(system, MainButtonForInternal.class, "admin", null, "[\"" + name + "\"" + (answers.isEmpty() ? "" : "," + answers) + "]");
    }

    private JsonNode dump() throws Exception {
        // A fresh tree is parsed on every call, so a value read before a run never reflects that
        // run; to read several values from one state, keep one tree, as the reset test does.
        return new ObjectMapper().readTree(system.dump());
    }

    private JsonNode type(String name) throws Exception {
        // Returns the first data type with that exact name, or null; tests use the null to show
        // that a type was deleted.
        for (JsonNode type : dump().path("dataTypes")) {
            if (type.path("name").asText().equals(name)) {
                return type;
            }
        }
        return null;
    }

    /** The dumped entry of the given list whose key has the value. */
    private JsonNode entry(String list, String key, String value) throws Exception {
        // Only the first match is returned, so duplicate values in the list are never seen; null
        // means no entry matched.
        for (JsonNode node : dump().path(list)) {
            if (node.path(key).asText().equals(value)) {
                return node;
            }
        }
        return null;
    }

    /** Each workflow's name, version, access and groups. */
    private String workflows() throws Exception {
        StringBuilder text = new StringBuilder();
        for (JsonNode w : dump().path("workflows")) {
            // Builds one segment per workflow, for example "Intake v2 all []; ": the name, "v" and
            // the version, " all " when allAccess is set and otherwise a single space, then the
            // group id list as JSON.
            text.append(w.path("name").asText()).append(" v").append(w.path("version")).append(w.path("allAccess").asBoolean() ? " all " : " ")
                    .append(w.path("groupIdList")).append("; ");
        }
        return text.toString();
    }

    /** Each user's account lock and login: "name:locked/loggedIn ". */
    private String userStates() throws Exception {
        StringBuilder text = new StringBuilder();
        // The lock flag comes from the dump, but the login state is read from the live user object
        // that getUser returns.
        for (JsonNode u : dump().path("users")) {
            String name = u.path("username").asText();
            text.append(name).append(":").append(u.path("accountLocked").asBoolean()).append("/")
                    .append(system.getUser(name).isLoggedIn()).append(" ");
        }
        return text.toString();
    }

    /** The records' access lists, by record id: id and base record. */
    private String recordAcls() throws Exception {
        StringBuilder text = new StringBuilder();
        for (JsonNode r : dump().path("records")) {
            // Records without an acl are left out, so a reverted list shows up as a missing entry:
            // "2:7/2 3:8/3 4:9/4 " becomes "4:9/4 ".
            if (r.has("acl")) {
                text.append(r.path("id")).append(":").append(r.path("acl").path("id")).append("/").append(r.path("acl").path("base")).append(" ");
            }
        }
        return text.toString();
    }

    private List<String> fieldNames(String typeName) throws Exception {
        List<String> names = new ArrayList<>();
        // Field names come back in dump order; the type must exist, because calling path on the
        // null that type() returns would throw.
        type(typeName).path("fields").forEach(field -> names.add(field.path("dataFieldName").asText()));
        return names;
    }

    private static String file(PluginRun run, String name) throws Exception {
        // Resolves the name inside the run's own output directory and returns the whole file as
        // one string.
        return Files.readString(new File(run.outDir, name).toPath());
    }

    @Test
    void combineAddsTheSourcesAccessAndViewsToTheTarget() throws Exception {
        // The answers are: confirm, the target group Admin, and the source groups Lab and QC;
        // Admin ends up with the union of its own access and theirs, e.g. Sample [0,1,2].
        PluginRun run = tool("Combine DataType Permissions", "true, [\"Admin\"], [\"Lab\", \"QC\"]");
        assertTrue(run.result.isSuccess(), run.output);
        JsonNode admin = entry("groups", "name", "Admin");
        assertEquals("[0,1,2]", admin.path("dataTypeAccess").path("Sample").toString());
        assertEquals("[0,3]", admin.path("dataTypeAccess").path("Project").toString());
        assertTrue(admin.path("showLiveFeed").asBoolean() && admin.path("showQuickSearch").asBoolean());
        assertFalse(admin.path("showFullClient").asBoolean());
        // the sources keep what they had
        assertEquals("[2]", entry("groups", "name", "QC").path("dataTypeAccess").path("Sample").toString());
    }

    @Test
    void combineStopsOnARefusalOrACancel() throws Exception {
        // The groups are captured before the two runs and compared afterwards, which shows that
        // neither the refusal nor the cancel wrote anything.
        String before = dump().path("groups").toString();
        PluginRun refused = tool("Combine DataType Permissions", "false, [\"Admin\"], [\"Lab\"]");
        // Answering false to the confirm ends the tool, so the next scripted answer is reported as
        // unused.
        assertTrue(refused.output.contains("== answer not used: [\"Admin\"]"), refused.output);
        // The source-group answer is left off, so that step is cancelled.
        PluginRun cancelled = tool("Combine DataType Permissions", "true, [\"Admin\"]");
        assertTrue(cancelled.output.contains("== cancelled"), cancelled.output);
        assertEquals(before, dump().path("groups").toString());
    }

    @Test
    void copyFieldSetMakesANewTypeNamedFromTheSetWithItsFields() throws Exception {
        // The set name "assay READOUT set" yields the default type name AssayReadoutSet, and the
        // empty form answer accepts that default.
        PluginRun run = tool("Copy ELN Field Set to Global Type", "[\"assay READOUT set\"], {}");
        assertTrue(run.output.contains("default AssayReadoutSet, choices [Project, Sample, Plate, Batch, Directory"), run.output);
        assertEquals("assay READOUT set", type("AssayReadoutSet").path("displayName").asText());
        assertEquals(List.of("Readout", "Analyst"), fieldNames("AssayReadoutSet"));
        assertEquals("DOUBLE", type("AssayReadoutSet").path("fields").get(0).path("type").asText());
    }

    @Test
    void copyFieldSetSkipsFieldsTheTypeHasAndStopsOnABlankName() throws Exception {
        // Naming the existing type Sample adds only the fields it lacks: SampleId is reported as
        // skipped, and Note is appended last.
        PluginRun run = tool("Copy ELN Field Set to Global Type", "[\"Notes\"], {\"GlobalDataTypeName\": \"Sample\"}");
        assertTrue(run.output.contains("Skipping field SampleId as it already exists"), run.output);
        assertEquals("Note", fieldNames("Sample").get(fieldNames("Sample").size() - 1));

        // A name made only of a space counts as blank, so the type count must not change.
        int types = dump().path("dataTypes").size();
        run = tool("Copy ELN Field Set to Global Type", "[\"Notes\"], {\"GlobalDataTypeName\": \" \"}");
        assertTrue(run.output.contains("No data type provided"), run.output);
        assertEquals(types, dump().path("dataTypes").size());
    }

    @Test
    void resetDeletesThePickedTypesWorkflowsAndPickLists() throws Exception {
        // The answers are: confirm, the options form, and then one table each for data types,
        // workflows and pick lists, with one object per row, where {} keeps the row's default; the
        // fourth data-type row and the first workflow row are ticked, and the second pick-list row
        // is explicitly unticked.
        PluginRun run = tool("Delete Data Types, Workflows, Picklists", "true,"
                + " {\"DeleteDataRecordsField\": true, \"DeleteActiveWorkflowsField\": true, \"DeletePickLists\": true},"
                + " [{}, {}, {}, {\"Delete\": true}], [{\"Delete\": true}, {}, {}], [{}, {\"Delete\": false}, {}]");
        assertTrue(run.result.isSuccess(), run.output);
        // system types are not offered; unreferenced pick lists come ticked
        assertFalse(run.output.contains("DataTypeName=Directory"), run.output);
        assertTrue(run.output.contains("{Delete=false, PicklistName=Sample Status}"), run.output);
        assertTrue(run.output.contains("{Delete=true, PicklistName=Unused Colors}"), run.output);
        assertTrue(run.output.contains("Deleting 'Batch' data type with 2 records."), run.output);
        assertTrue(run.output.contains("'Intake v1' with 2 active workflows and 2 tasks."), run.output);
        // One tree is kept for the reads below, which all concern the state after the single run.
        JsonNode dump = dump();
        assertNull(type("Batch"));
        // Record 10 must be gone together with the deleted type.
        assertNull(system.getRecord(10));
        // Only Intake v1 was removed; Intake v2 and QC Review remain with their access unchanged.
        assertEquals("Intake v2 all []; QC Review v1 [3]; ", workflows());
        List<String> tasks = new ArrayList<>();
        dump.path("workflows").forEach(w -> w.path("tasks").forEach(t -> tasks.add(t.path("name").asText())));
        assertEquals(List.of("Receive v2", "Review"), tasks);
        assertEquals(1, dump.path("activeWorkflows").size());
        // Of the active workflows, only id 52 survives the deletion of Intake v1 and its two
        // active workflows.
        assertEquals(52, dump.path("activeWorkflows").get(0).path("id").asInt());
        List<String> pickLists = new ArrayList<>();
        dump.path("pickLists").forEach(list -> pickLists.add(list.path("name").asText() + list.path("entries")));
        // Unused Colors, ticked by default, is deleted; Sample Status, which was unticked, stays
        // with its entries.
        assertEquals(List.of("Sample Status[\"New\",\"Done\"]", "Storage Unit Types[\"Freezer\",\"Rack\",\"Box\"]"), pickLists);
    }

    @Test
    void resetStopsAtACancelledStep() throws Exception {
        // The answers stop after the options form, so the data-type table step is cancelled, the
        // run fails before the workflow table is shown, and the counts still match the loaded file
        // (3 workflows, 7 types).
        PluginRun run = tool("Delete Data Types, Workflows, Picklists", "true,"
                + " {\"DeleteDataRecordsField\": true, \"DeleteActiveWorkflowsField\": true}");
        assertFalse(run.result.isSuccess());
        assertFalse(run.output.contains("Workflows To Delete"), run.output);
        assertEquals(3, dump().path("workflows").size());
        assertEquals(7, dump().path("dataTypes").size());
    }

    @Test
    void fixReservedWordsRenamesFieldsAndCarriesTheirValues() throws Exception {
        // The third table row gives the field Order the chosen name SortOrder; rows answered with
        // {} take the default suffix, so Group becomes Group_RW and Key becomes Key_RW.
        PluginRun run = tool("Fix Reserved Words as Fields", "true, [{}, {}, {\"LK98afuijf34u9usdf\": \"SortOrder\"}]");
        assertTrue(run.result.isSuccess(), run.output);
        assertEquals(List.of("SampleId", "Volume", "Status", "SortOrder", "Group_RW"), fieldNames("Sample"));
        assertEquals(List.of("PlateId", "Key_RW"), fieldNames("Plate"));
        // The values move with the renamed fields: record 2's values for Order and Group now sit
        // under SortOrder and Group_RW.
        assertEquals("first", system.getRecord(2).getValue("SortOrder", null));
        assertEquals(7L, system.getRecord(2).getValue("Group_RW", null));
        assertEquals("K1", system.getRecord(4).getValue("Key_RW", null));
        // the temporary type that held the values is gone
        assertEquals(7, dump().path("dataTypes").size());
    }

    @Test
    void fixReservedWordsSkipsATypeWithARejectedOrUnpickedField() throws Exception {
        // Choosing Select as the new name is rejected, so the whole Sample type is skipped with
        // its fields unchanged, while Plate is still renamed.
        PluginRun run = tool("Fix Reserved Words as Fields", "true, [{}, {}, {\"LK98afuijf34u9usdf\": \"Select\"}]");
        assertTrue(run.output.contains("The new field name of 'Select' for field 'Order'"), run.output);
        assertTrue(run.output.contains("Only a subset of fields for data type 'Sample'"), run.output);
        assertEquals(List.of("SampleId", "Volume", "Status", "Order", "Group"), fieldNames("Sample"));
        assertEquals(List.of("PlateId", "Key_RW"), fieldNames("Plate"));
    }

    @Test
    void iconNamesGoToACsvAndComeBack() throws Exception {
        // Answer 0 exports; the CSV uses CRLF line ends, and a type without an icon gets an empty
        // second column, as for Plate.
        PluginRun run = tool("Import/Export Button Icon Settings", "0");
        assertTrue(file(run, "IconExport.csv").startsWith("DataTypeName,IconName\r\nProject,folder\r\nSample,tube\r\nPlate,\r\n"));

        File csv = new File(run.outDir, "in.csv");
        // The import file uses LF line ends and contains an unknown type, a Batch row with no icon
        // column, and new icons for Plate and Sample.
        Files.writeString(csv.toPath(), "DataTypeName,IconName\nPlate,grid\nNoSuchType,x\nBatch\nSample,flask\n");
        run = tool("Import/Export Button Icon Settings", "1, \"" + csv.getPath() + "\"");
        assertTrue(run.output.contains("Skipping: NoSuchType no def found."), run.output);
        JsonNode icons = dump().path("icons");
        // Project keeps its icon because its row is absent, and Batch reads back as "null" because
        // the import wrote no icon for it.
        assertEquals(List.of("folder", "flask", "grid", "null"), List.of(icons.path("Project").asText(), icons.path("Sample").asText(),
                icons.path("Plate").asText(), icons.path("Batch").asText()));
    }

    @Test
    void revertAclRevertsOnlyTheTypesOwnLists() throws Exception {
        // The answers are: confirm, the type Sample, and two further confirms; the records whose
        // lists are reverted (2 and 3) disappear from recordAcls, and record 4 keeps list 9.
        PluginRun run = tool("Revert ACL to default", "true, [\"Sample\"], true, true");
        assertTrue(run.output.contains("You are about to reset 2 records."), run.output);
        assertEquals("4:9/4 ", recordAcls());

        // The system is reloaded because the first run changed the lists; then declining at the
        // third answer, and then at the fourth, each leaves all three lists as they were.
        system = PluginRun.load(SYSTEM);
        tool("Revert ACL to default", "true, [\"Sample\"], false");
        assertEquals("2:7/2 3:8/3 4:9/4 ", recordAcls());
        tool("Revert ACL to default", "true, [\"Sample\"], true, false");
        assertEquals("2:7/2 3:8/3 4:9/4 ", recordAcls());
    }

    @Test
    void reloadsAreRecordedAndGrantNoLicence() throws Exception {
        tool("Reload All Non-GWT Wars without upload.", "");
        // The padded username " admin " is accepted, and the action log shows it as "admin"; guest
        // is refused as not a Portal Admin.
        PluginRun run = tool("Reload License", "true, {\"User\": \" admin \", \"Pass\": \"pw\"}");
        assertTrue(run.output.contains("License has been reloaded"), run.output);
        run = tool("Reload License", "true, {\"User\": \"guest\", \"Pass\": \"pw\"}");
        assertTrue(run.output.contains("User is not a Portal Admin"), run.output);
        // The log keeps every action in order, including a login and a logout for each licence
        // attempt, whether it succeeded or was refused.
        assertEquals("[\"reload client applications, as admin\",\"log in to the portal as admin from null\","
                + "\"reload licence (no licence is granted by the stand-in)\",\"log out of the portal as admin\","
                + "\"log in to the portal as guest from null\",\"log out of the portal as guest\"]", dump().path("recordedActions").toString());
    }

    @Test
    void workflowPermissionsGoToACsvAndComeBack() throws Exception {
        // The tool is run directly rather than through the button, with the answers 0 and then 2
        // producing the download; there is one CSV row per workflow version, with each group name
        // followed by a comma.
        PluginRun run = PluginRun.run(system, UpdateWorkflowPermissions.class, "admin", null, "[0, 2]");
        assertEquals("Workflow Name,Groups:,\nIntake,Lab,\nIntake,Admin,Lab,QC,\nQC Review,QC,\n", file(run, "Workflow_Permissions.csv"));

        File csv = new File(run.outDir, "in.csv");
        // On upload, the unknown workflow Missing and the unknown group Nobody are ignored; both
        // Intake versions get Lab and QC ([2,3]), and QC Review gets only Admin ([1]).
        Files.writeString(csv.toPath(), "Workflow Name,Groups:\nIntake,Lab,QC,\nMissing,Lab\nQC Review,Nobody,Admin\n");
        PluginRun.run(system, UpdateWorkflowPermissions.class, "admin", null, "[1, \"" + csv.getPath() + "\"]");
        assertEquals("Intake v1 [2,3]; Intake v2 [2,3]; QC Review v1 [1]; ", workflows());
    }

    @Test
    void workflowPermissionsKeepAllAccessThroughADownloadAndLoad() throws Exception {
        PluginRun run = PluginRun.run(system, UpdateWorkflowPermissions.class, "admin", null, "[0, 2]");
        // Downloading and then loading the same file must not clear Intake v2's all-access flag,
        // though its group list becomes every group, [1,2,3].
        PluginRun.run(system, UpdateWorkflowPermissions.class, "admin", null, "[1, \"" + new File(run.outDir, "Workflow_Permissions.csv").getPath() + "\"]");
        assertTrue(workflows().contains("Intake v2 all [1,2,3]; "), workflows());
    }

    @Test
    void workflowPermissionsKeepAGroupWithQuotesInItsName() throws Exception {
        File quoted = new File("target/internal-quoted-group.json");
        // A copy of the system is written in which the QC group's name contains embedded double
        // quotes; after the round trip, QC Review must still map to that group's id 3.
        Files.writeString(quoted.toPath(), Files.readString(new File(SYSTEM).toPath()).replace("\"name\": \"QC\"", "\"name\": \"QC \\\"night\\\"\""));
        system = PluginRun.load(quoted.getPath());
        PluginRun run = PluginRun.run(system, UpdateWorkflowPermissions.class, "admin", null, "[0, 2]");
        PluginRun.run(system, UpdateWorkflowPermissions.class, "admin", null, "[1, \"" + new File(run.outDir, "Workflow_Permissions.csv").getPath() + "\"]");
        assertTrue(workflows().endsWith("QC Review v1 [3]; "), workflows());
    }

    @Test
    void maintenanceWarnsTheUsersAndItsEndNotifiesAll() throws Exception {
        // the stand-in records the mail it does not send
        PluginRun run = PluginRun.run(system, SystemMaintenanceLock.class, "admin", null, "[0, true, true, true]");
        assertTrue(run.output.contains("There are currently 1 active user(s) logged in."), run.output);
        PluginRun.run(system, SystemMaintenanceLock.class, "admin", null, "[1, true, true]");
        String mail = dump().path("recordedActions").toString();
        // The Warning goes to the other users, while the Notice at the end goes to every user's
        // address, admin's included.
        assertTrue(mail.contains("to=[tech@example.invalid] subject=Warning"), mail);
        assertTrue(mail.contains("to=[guest@example.invalid] subject=Warning"), mail);
        assertTrue(mail.contains("to=[admin@example.invalid, tech@example.invalid, guest@example.invalid, "
                + "old@example.invalid] subject=Notice"), mail);
    }

    @Test
    void maintenanceLocksOtherUsersAndItsEndUnlocksThemAll() throws Exception {
        // Starting maintenance locks every user except admin, who ran it, and no user is left
        // logged in; ending it clears every lock.
        PluginRun.run(system, SystemMaintenanceLock.class, "admin", null, "[0, false, true, true]");
        assertEquals("admin:false/false tech:true/false guest:true/false old:true/false ", userStates());

        PluginRun.run(system, SystemMaintenanceLock.class, "admin", null, "[1, false, true]");
        dump().path("users").forEach(user -> assertFalse(user.path("accountLocked").asBoolean()));
    }

    @Test
    void accessListIsMadeChangedAndShownBesideTheJar() throws Exception {
        // The tool writes the list beside the jar, which puts it under target; the file is deleted
        // before and after the test so that no other run sees it.
        File list = new File("target/DevToolAccess.csv");
        Files.deleteIfExists(list.toPath());
        try {
            // Answer 1 shows the list, 0 creates it with the picked users, 2 adds users, offering
            // only those not yet listed, and 3 removes users; the file stores each username
            // followed by a comma.
            PluginRun run = PluginRun.run(system, UserAccessList.class, "admin", null, "[1]");
            assertTrue(run.output.contains("List does not exist or is empty"), run.output);
            PluginRun.run(system, UserAccessList.class, "admin", null, "[0, [\"tech\", \"guest\"]]");
            run = PluginRun.run(system, UserAccessList.class, "admin", null, "[2, [\"admin\"]]");
            assertTrue(run.output.contains("Select users to add to access file:\n   - admin\n   - old\n"), run.output);
            PluginRun.run(system, UserAccessList.class, "admin", null, "[3, [\"guest\"]]");
            assertEquals("tech,admin,", Files.readString(list.toPath()));
            run = PluginRun.run(system, UserAccessList.class, "admin", null, "[0]");
            assertTrue(run.output.contains("The access file already exists"), run.output);
        } finally {
            Files.deleteIfExists(list.toPath());
        }
    }
}
