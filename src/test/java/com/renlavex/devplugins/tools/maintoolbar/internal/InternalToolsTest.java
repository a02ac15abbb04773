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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The internal tools, started from the internal tools button (or, when hidden, as the button builds them). */
class InternalToolsTest {
    static final String SYSTEM = "src/test/resources/internal/system.json";
    private StandinSystem system;

    @BeforeEach
    void load() throws Exception {
        system = PluginRun.load(SYSTEM);
    }

    /** Picks the tool from the internal button, then gives the other answers. */
    private PluginRun tool(String name, String answers) throws Exception {
        return PluginRun.run(system, MainButtonForInternal.class, "admin", null, "[\"" + name + "\"" + (answers.isEmpty() ? "" : "," + answers) + "]");
    }

    private JsonNode dump() throws Exception {
        return new ObjectMapper().readTree(system.dump());
    }

    private JsonNode type(String name) throws Exception {
        for (JsonNode type : dump().path("dataTypes")) {
            if (type.path("name").asText().equals(name)) {
                return type;
            }
        }
        return null;
    }

    private List<String> fieldNames(String typeName) throws Exception {
        List<String> names = new ArrayList<>();
        type(typeName).path("fields").forEach(field -> names.add(field.path("dataFieldName").asText()));
        return names;
    }

    private static String file(PluginRun run, String name) throws Exception {
        return Files.readString(new File(run.outDir, name).toPath());
    }

    @Test
    void combineAddsTheSourcesAccessAndViewsToTheTarget() throws Exception {
        PluginRun run = tool("Combine DataType Permissions", "true, [\"Admin\"], [\"Lab\", \"QC\"]");
        assertTrue(run.result.isSuccess(), run.output);
        JsonNode admin = dump().path("groupAccess").path("Admin");
        assertEquals("[\"Read\",\"Write\",\"Delete\"]", admin.path("dataTypeAccess").path("Sample").toString());
        assertEquals("[\"Read\",\"Create\"]", admin.path("dataTypeAccess").path("Project").toString());
        assertTrue(admin.path("showLiveFeed").asBoolean() && admin.path("showQuickSearch").asBoolean());
        assertFalse(admin.path("showFullClient").asBoolean());
        // the sources keep what they had
        assertEquals("[\"Delete\"]", dump().path("groupAccess").path("QC").path("dataTypeAccess").path("Sample").toString());
    }

    @Test
    void combineStopsOnARefusalOrACancel() throws Exception {
        String before = dump().path("groupAccess").toString();
        PluginRun refused = tool("Combine DataType Permissions", "false, [\"Admin\"], [\"Lab\"]");
        assertTrue(refused.output.contains("== answer not used: [\"Admin\"]"), refused.output);
        PluginRun cancelled = tool("Combine DataType Permissions", "true, [\"Admin\"]");
        assertTrue(cancelled.output.contains("== cancelled"), cancelled.output);
        assertEquals(before, dump().path("groupAccess").toString());
    }

    @Test
    void copyFieldSetMakesANewTypeNamedFromTheSetWithItsFields() throws Exception {
        PluginRun run = tool("Copy ELN Field Set to Global Type", "[\"assay READOUT set\"], {}");
        assertTrue(run.output.contains("default AssayReadoutSet, choices [Project, Sample, Plate, Batch, Directory"), run.output);
        assertEquals("assay READOUT set", type("AssayReadoutSet").path("displayName").asText());
        assertEquals(List.of("Readout", "Analyst"), fieldNames("AssayReadoutSet"));
        assertEquals("DOUBLE", type("AssayReadoutSet").path("fields").get(0).path("type").asText());
    }

    @Test
    void copyFieldSetSkipsFieldsTheTypeHasAndStopsOnABlankName() throws Exception {
        PluginRun run = tool("Copy ELN Field Set to Global Type", "[\"Notes\"], {\"GlobalDataTypeName\": \"Sample\"}");
        assertTrue(run.output.contains("Skipping field SampleId as it already exists"), run.output);
        assertEquals("Note", fieldNames("Sample").get(fieldNames("Sample").size() - 1));

        int types = dump().path("dataTypes").size();
        run = tool("Copy ELN Field Set to Global Type", "[\"Notes\"], {\"GlobalDataTypeName\": \" \"}");
        assertTrue(run.output.contains("No data type provided"), run.output);
        assertEquals(types, dump().path("dataTypes").size());
    }

    @Test
    void resetDeletesThePickedTypesWorkflowsAndPickLists() throws Exception {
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
        JsonNode dump = dump();
        assertNull(type("Batch"));
        assertNull(system.getRecord(10));
        assertEquals("[{\"name\":\"Intake\",\"version\":2,\"allAccess\":true,\"groups\":[]},"
                + "{\"name\":\"QC Review\",\"version\":1,\"allAccess\":false,\"groups\":[3]}]", dump.path("workflows").toString());
        assertEquals("[\"Receive v2\",\"Review\"]", dump.path("tasks").toString());
        assertEquals("[52]", dump.path("activeWorkflows").toString());
        assertEquals("{\"Sample Status\":[\"New\",\"Done\"],\"Storage Unit Types\":[\"Freezer\",\"Rack\",\"Box\"]}",
                dump.path("pickLists").toString());
    }

    @Test
    void resetStopsAtACancelledStep() throws Exception {
        PluginRun run = tool("Delete Data Types, Workflows, Picklists", "true,"
                + " {\"DeleteDataRecordsField\": true, \"DeleteActiveWorkflowsField\": true}");
        assertFalse(run.result.isSuccess());
        assertFalse(run.output.contains("Workflows To Delete"), run.output);
        assertEquals(3, dump().path("workflows").size());
        assertEquals(7, dump().path("dataTypes").size());
    }

    @Test
    void fixReservedWordsRenamesFieldsAndCarriesTheirValues() throws Exception {
        PluginRun run = tool("Fix Reserved Words as Fields", "true, [{}, {}, {\"LK98afuijf34u9usdf\": \"SortOrder\"}]");
        assertTrue(run.result.isSuccess(), run.output);
        assertEquals(List.of("SampleId", "Volume", "Status", "SortOrder", "Group_RW"), fieldNames("Sample"));
        assertEquals(List.of("PlateId", "Key_RW"), fieldNames("Plate"));
        assertEquals("first", system.getRecord(2).getValue("SortOrder", null));
        assertEquals(7, system.getRecord(2).getValue("Group_RW", null));
        assertEquals("K1", system.getRecord(4).getValue("Key_RW", null));
        // the temporary type that held the values is gone
        assertEquals(7, dump().path("dataTypes").size());
    }

    @Test
    void fixReservedWordsSkipsATypeWithARejectedOrUnpickedField() throws Exception {
        PluginRun run = tool("Fix Reserved Words as Fields", "true, [{}, {}, {\"LK98afuijf34u9usdf\": \"Select\"}]");
        assertTrue(run.output.contains("The new field name of 'Select' for field 'Order'"), run.output);
        assertTrue(run.output.contains("Only a subset of fields for data type 'Sample'"), run.output);
        assertEquals(List.of("SampleId", "Volume", "Status", "Order", "Group"), fieldNames("Sample"));
        assertEquals(List.of("PlateId", "Key_RW"), fieldNames("Plate"));
    }

    @Test
    void iconNamesGoToACsvAndComeBack() throws Exception {
        PluginRun run = tool("Import/Export Button Icon Settings", "0");
        assertTrue(file(run, "IconExport.csv").startsWith("DataTypeName,IconName\r\nProject,folder\r\nSample,tube\r\nPlate,\r\n"));

        File csv = new File(run.outDir, "in.csv");
        Files.writeString(csv.toPath(), "DataTypeName,IconName\nPlate,grid\nNoSuchType,x\nBatch\nSample,flask\n");
        run = tool("Import/Export Button Icon Settings", "1, \"" + csv.getPath() + "\"");
        assertTrue(run.output.contains("Skipping: NoSuchType no def found."), run.output);
        JsonNode icons = dump().path("icons");
        assertEquals(List.of("folder", "flask", "grid", "null"), List.of(icons.path("Project").asText(), icons.path("Sample").asText(),
                icons.path("Plate").asText(), icons.path("Batch").asText()));
    }

    @Test
    void revertAclRevertsOnlyTheTypesOwnLists() throws Exception {
        PluginRun run = tool("Revert ACL to default", "true, [\"Sample\"], true");
        assertTrue(run.output.contains("You are about to reset 2 records."), run.output);
        assertEquals("{\"4\":{\"id\":7,\"base\":2}}", dump().path("recordAcls").toString());

        system = PluginRun.load(SYSTEM);
        tool("Revert ACL to default", "true, [\"Sample\"], false");
        assertEquals(3, dump().path("recordAcls").size());
    }

    @Test
    void reloadsAreRecordedAndGrantNoLicence() throws Exception {
        tool("Reload All Non-GWT Wars without upload.", "");
        PluginRun run = tool("Reload License", "true, {\"User\": \" admin \", \"Pass\": \"pw\"}");
        assertTrue(run.output.contains("License has been reloaded"), run.output);
        run = tool("Reload License", "true, {\"User\": \"guest\", \"Pass\": \"pw\"}");
        assertTrue(run.output.contains("User is not a Portal Admin"), run.output);
        assertEquals("[\"reload client applications (as admin)\",\"portal login as admin\","
                + "\"reload licence (no licence is granted by the stand-in)\",\"logout of admin\","
                + "\"portal login as guest\",\"logout of guest\"]", dump().path("recordedActions").toString());
    }

    @Test
    void workflowPermissionsGoToACsvAndComeBack() throws Exception {
        PluginRun run = PluginRun.run(system, UpdateWorkflowPermissions.class, "admin", null, "[0, 2]");
        assertEquals("Workflow Name,Groups:,\nIntake,Lab,\nIntake,\nQC Review,QC,\n", file(run, "Workflow_Permissions.csv"));

        File csv = new File(run.outDir, "in.csv");
        Files.writeString(csv.toPath(), "Workflow Name,Groups:\nIntake,Lab,QC,\nMissing,Lab\nQC Review,Nobody,Admin\n");
        PluginRun.run(system, UpdateWorkflowPermissions.class, "admin", null, "[1, \"" + csv.getPath() + "\"]");
        assertEquals("[{\"name\":\"Intake\",\"version\":1,\"allAccess\":false,\"groups\":[2,3]},"
                + "{\"name\":\"Intake\",\"version\":2,\"allAccess\":false,\"groups\":[2,3]},"
                + "{\"name\":\"QC Review\",\"version\":1,\"allAccess\":false,\"groups\":[1]}]", dump().path("workflows").toString());
    }

    @Test
    void maintenanceWarnsTheUsersAndItsEndNotifiesAll() throws Exception {
        // the stand-in prints the mail it does not send on the console
        PrintStream console = System.out;
        ByteArrayOutputStream mail = new ByteArrayOutputStream();
        System.setOut(new PrintStream(mail, true));
        try {
            PluginRun run = PluginRun.run(system, SystemMaintenanceLock.class, "admin", null, "[0, true, true, true]");
            assertTrue(run.output.contains("There are currently 1 active user(s) logged in."), run.output);
            PluginRun.run(system, SystemMaintenanceLock.class, "admin", null, "[1, true, true]");
        } finally {
            System.setOut(console);
        }
        assertTrue(mail.toString().contains("to=[tech@example.invalid] subject=Warning"), mail.toString());
        assertTrue(mail.toString().contains("to=[guest@example.invalid] subject=Warning"), mail.toString());
        assertTrue(mail.toString().contains("to=[admin@example.invalid, tech@example.invalid, guest@example.invalid, "
                + "old@example.invalid] subject=Notice"), mail.toString());
    }

    @Test
    void maintenanceLocksOtherUsersAndItsEndUnlocksThemAll() throws Exception {
        PluginRun.run(system, SystemMaintenanceLock.class, "admin", null, "[0, false, true, true]");
        assertEquals("{\"admin\":{\"locked\":false,\"loggedIn\":false},\"tech\":{\"locked\":true,\"loggedIn\":false},"
                + "\"guest\":{\"locked\":true,\"loggedIn\":false},\"old\":{\"locked\":true,\"loggedIn\":false}}",
                dump().path("userStates").toString());

        PluginRun.run(system, SystemMaintenanceLock.class, "admin", null, "[1, false, true]");
        dump().path("userStates").forEach(state -> assertFalse(state.path("locked").asBoolean()));
    }

    @Test
    void accessListIsMadeChangedAndShownBesideTheJar() throws Exception {
        File list = new File("target/DevToolAccess.csv");
        Files.deleteIfExists(list.toPath());
        try {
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
