/*
 * Runs the Manage Users options through the general tool button, each test starting from a fresh
 * copy of the users-and-workflows system. Every run sends "Manage Users", then the option index (0
 * create, 1 edit, 2 export, 3 import), then that option's answers. The tests read results from
 * live user objects and from the group member lists in the system dump. The export test saves its
 * file before reloading the system, so the import replays the exported state over edited users.
 */
package com.renlavex.devplugins.tools.maintoolbar.manageusers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.renlavex.api.system.SystemPrivilege;
import com.renlavex.api.user.User;
import com.renlavex.devplugins.buttons.grouped.MainButtonForGeneral;
import com.renlavex.standin.PluginRun;
import com.renlavex.standin.StandinSystem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Manage Users: create, edit, export and import, started from the general tool button. */
class ManageUsersTest {
    private static final String SYSTEM = "src/test/resources/usersandworkflows/system.json";
    private StandinSystem system;

    @BeforeEach
    void load() throws Exception {
        system = PluginRun.load(SYSTEM);
    }

    private PluginRun manage(String answers) throws Exception {
        // A comma always follows the tool name, so answers must not be empty; manage("3") sends
        // ["Manage Users", 3], with no file answer.
        return PluginRun.run(system, MainButtonForGeneral.class, "admin", null, "[\"Manage Users\", " + answers + "]");
    }

    private List<String> groupMembers(String group) throws Exception {
        // Members come back in dump order, which is how the tests see that an added user is
        // appended; a missing group gives an empty list.
        List<String> names = new ArrayList<>();
        new ObjectMapper().readTree(system.dump()).path("groups").forEach(g -> {
            if (g.path("name").asText().equals(group)) {
                g.path("users").forEach(u -> names.add(u.asText()));
            }
        });
        return names;
    }

    @Test
    void createdUsersGetDetailsLockPrivilegesAndKnownGroups() throws Exception {
        // "x" is refused as a number and "2" asks for two rows; the second row names the existing
        // user tech and is skipped, and the unknown group Nowhere is dropped while QC is still
        // joined.
        PluginRun run = manage("0, \"x\", \"2\", [{\"Username\": \"kim\", \"Password\": \"pw1\", \"First Name\": \"Kim\", "
                + "\"Group Names\": \"QC,Nowhere\", \"User & System Admin\": true, \"Account Locked\": true}, {\"Username\": \"tech\"}]");
        assertTrue(run.output.contains("Please enter a number to add new Users."), run.output);
        assertTrue(run.output.contains("User 'tech' already exists in the system."), run.output);
        assertTrue(run.output.contains("Group 'Nowhere' does not exist in the system."), run.output);
        User kim = system.getUser("kim");
        assertEquals("pw1", kim.getPassword());
        assertEquals("Kim", kim.getFirstName());
        assertTrue(kim.isAccountLocked() && kim.hasSystemPrivilege(SystemPrivilege.SYSADMIN));
        assertEquals(List.of("lee", "kim"), groupMembers("QC"));
        assertEquals("old", system.getUser("tech").getPassword());
    }

    @Test
    void editDeletesUsersAndChangesDetailsAndGroups() throws Exception {
        // rows by username: admin, lee, tech
        manage("1, [{}, {\"Delete\": true}, {\"Email Address\": \"t2@example.invalid\", \"Group Names\": \"QC\", \"Password\": \"newpw\"}]");
        // The empty first row leaves admin unchanged, the second deletes lee, and the third
        // replaces tech's groups with QC alone, so Lab Techs keeps only admin.
        assertNull(system.getUser("lee"));
        User tech = system.getUser("tech");
        assertEquals("t2@example.invalid", tech.getEmailAddress());
        assertEquals("newpw", tech.getPassword());
        assertEquals(List.of("tech"), groupMembers("QC"));
        assertEquals(List.of("admin"), groupMembers("Lab Techs"));
        assertEquals("Ada", system.getUser("admin").getFirstName());
        assertTrue(system.getUser("admin").hasSystemPrivilege(SystemPrivilege.SYSADMIN));
    }

    @Test
    void exportedUsersImportBackOverChangedOnes() throws Exception {
        // Users are picked by the label "First Last (username)".
        PluginRun export = manage("2, [\"Ada Admin (admin)\", \"Tom Tech (tech)\"]");
        File file = new File(export.outDir, "user_definitions.xlsx");
        assertTrue(file.isFile(), export.output);

        // The reload undoes nothing the export wrote; it only returns the users to the loaded
        // state before tech is edited.
        system = PluginRun.load(SYSTEM);
        manage("1, [{}, {}, {\"Email Address\": \"changed@example.invalid\", \"API User\": true, \"Group Names\": \"\"}]");
        assertEquals(List.of("lee", "admin"), groupMembers("Lab Techs"));
        // The import restores tech's email, API flag and Lab Techs membership, while the password
        // stays "old".
        PluginRun run = manage("3, \"" + file.getPath() + "\"");
        assertTrue(run.output.contains("Finished processing the user definition file."), run.output);
        User tech = system.getUser("tech");
        assertEquals("tech@example.invalid", tech.getEmailAddress());
        assertFalse(tech.isApiUser());
        assertEquals("old", tech.getPassword());
        assertTrue(groupMembers("Lab Techs").contains("tech"));
        assertTrue(system.getUser("admin").getSystemPrivileges().hasPrivilege(1));
        assertTrue(system.dump().contains("\"Site\" : \"South\""));
    }

    @Test
    void importNeedsTheUserDefinitionsSheetAndCancelsOnNoFile() throws Exception {
        // A workbook that holds only a System Privileges sheet makes the import throw, naming the
        // missing User Definitions sheet.
        File file = new File("target/plugin-out/no-definitions.xlsx");
        file.getParentFile().mkdirs();
        try (XSSFWorkbook book = new XSSFWorkbook(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            book.createSheet("System Privileges").createRow(0).createCell(0).setCellValue("Username");
            book.write(out);
            Files.write(file.toPath(), out.toByteArray());
        }
        Exception e = assertThrows(Exception.class, () -> manage("3, \"" + file.getPath() + "\""));
        assertTrue(e.getMessage().contains("Missing sheet 'User Definitions'"), e.getMessage());

        // With no file answer, the import shows the file dialog and still ends successfully, while
        // choosing no option at all fails the run.
        PluginRun run = manage("3");
        assertTrue(run.result.isSuccess() && run.output.contains("== file dialog"), run.output);
        assertFalse(PluginRun.run(system, MainButtonForGeneral.class, "admin", null, "[\"Manage Users\"]").result.isSuccess());
    }
}
