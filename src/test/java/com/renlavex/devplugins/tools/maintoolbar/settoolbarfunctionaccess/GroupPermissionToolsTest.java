/*
 * Runs the Copy Group Permissions and Set Group Access tools through the general tool button, with
 * the system reloaded before each test. A run sends the tool name and then its answers: a form
 * object for the copy tool, and a list of row objects for the access table. Results are read from
 * the groups in the system dump: toolbar function entries, type and field access, and privileges.
 */
package com.renlavex.devplugins.tools.maintoolbar.settoolbarfunctionaccess;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.renlavex.devplugins.buttons.grouped.MainButtonForGeneral;
import com.renlavex.standin.PluginRun;
import com.renlavex.standin.StandinSystem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Copy Group Permissions and Set Group Access for toolbar functions, started from the general tool button. */
class GroupPermissionToolsTest {
    private StandinSystem system;

    @BeforeEach
    void load() throws Exception {
        system = PluginRun.load("src/test/resources/usersandworkflows/system.json");
    }

    private PluginRun tool(String name, String answers) throws Exception {
        // A comma always follows the tool name, so answers must not be empty; the final test calls
        // PluginRun directly to send no answer at all.
        return PluginRun.run(system, MainButtonForGeneral.class, "admin", null, "[\"" + name + "\", " + answers + "]");
    }

    private JsonNode group(String name) throws Exception {
        // Returns the first group with that name, or null.
        for (JsonNode group : new ObjectMapper().readTree(system.dump()).path("groups")) {
            if (group.path("name").asText().equals(name)) {
                return group;
            }
        }
        return null;
    }

    /** Toolbar function entries of the group as "function=access". */
    private List<String> functions(String name) throws Exception {
        List<String> functions = new ArrayList<>();
        // The sort makes the comparison independent of stored order; by natural order, "NewRecord"
        // comes before "com..." because uppercase sorts first.
        group(name).path("functions").forEach(f -> functions.add(f.path("function").asText() + "=" + f.path("access").asBoolean()));
        functions.sort(null);
        return functions;
    }

    @Test
    void mergeGrantsWhatTheTargetsLackAndLeavesTheSourceAlone() throws Exception {
        String source = group("Admin").toString();
        // The form offers the groups as choices, and targets are given comma-separated; All
        // Permissions copies four kinds, listed after a CRLF in the message.
        PluginRun run = tool("Copy Group Permissions", "{\"From Group\": \"Admin\", \"To Groups\": \"Lab Techs, QC\", \"All Permissions\": true}");
        assertTrue(run.output.contains("[From Group] From Group (SELECTION, choices [Admin, Lab Techs, QC])"), run.output);
        assertTrue(run.output.contains("copied from 'Admin' to 'QC':\r\n   • System\n   • Toolbar\n   • Data Type\n   • Data Field"), run.output);
        for (String target : List.of("Lab Techs", "QC")) {
            assertEquals(List.of("NewRecord=true", "com.lab.ExportPlugin=true"), functions(target));
            assertEquals("[0,1,2,3]", group(target).path("dataTypeAccess").path("Sample").toString());
            assertEquals("[0,1]", group(target).path("dataFieldAccess").path("Sample").path("Volume").toString());
            assertTrue(group(target).path("privileges").toString().contains("SYSADMIN"));
        }
        // Lab Techs keeps its own privilege 5 next to the copied ones, so the copy adds rather
        // than replaces.
        assertTrue(group("Lab Techs").path("privileges").toString().contains("5"));
        assertEquals(source, group("Admin").toString());

        // The next three runs check the messages for a copy that needs nothing, for identical
        // source and target, and for a form with no kind ticked.
        run = tool("Copy Group Permissions", "{\"From Group\": \"Admin\", \"To Groups\": \"Lab Techs\", \"Toolbar Permissions?\": true}");
        assertTrue(run.output.contains("Nothing needed to be copied."), run.output);
        run = tool("Copy Group Permissions", "{\"From Group\": \"QC\", \"To Groups\": \"QC\", \"All Permissions\": true}");
        assertTrue(run.output.contains("The selected groups were the same."), run.output);
        run = tool("Copy Group Permissions", "{\"From Group\": \"Admin\", \"To Groups\": \"QC\"}");
        assertTrue(run.output.contains("Nothing was selected to copy."), run.output);
    }

    @Test
    void mergeGoesOnToTheNextTargetWhenOneNeedsNothing() throws Exception {
        // The first run leaves Lab Techs needing nothing; the second run must still go on to QC
        // and succeed.
        tool("Copy Group Permissions", "{\"From Group\": \"Admin\", \"To Groups\": \"Lab Techs\", \"Toolbar Permissions?\": true}");
        PluginRun run = tool("Copy Group Permissions", "{\"From Group\": \"Admin\", \"To Groups\": \"Lab Techs, QC\", \"Toolbar Permissions?\": true}");
        assertTrue(run.output.contains("copied from 'Admin' to 'QC':\r\n   • Toolbar"), run.output);
        assertTrue(run.result.isSuccess());
        assertEquals(List.of("NewRecord=true", "com.lab.ExportPlugin=true"), functions("QC"));
    }

    @Test
    void overrideReplacesTheTargetsSettings() throws Exception {
        // Override with QC as the source leaves Lab Techs with QC's empty privileges and function
        // list, and Sample type access ends as [0].
        tool("Copy Group Permissions", "{\"From Group\": \"QC\", \"To Groups\": \"Lab Techs\", \"Override?\": true, "
                + "\"System Privileges?\": true, \"Toolbar Permissions?\": true, \"Data Field Permissions?\": true}");
        JsonNode techs = group("Lab Techs");
        assertEquals("[]", techs.path("privileges").toString());
        assertEquals("[]", techs.path("functions").toString());
        assertEquals("[0]", techs.path("dataTypeAccess").path("Sample").toString());

        tool("Copy Group Permissions", "{\"From Group\": \"Admin\", \"To Groups\": \"QC\", \"Override?\": true, \"Toolbar Permissions?\": true}");
        // Copied function entries must not carry a groupId key.
        group("QC").path("functions").forEach(f -> assertFalse(f.has("groupId"), f.toString()));
    }

    @Test
    void accessTableWritesTheSetCellsToEachGroupsFunctions() throws Exception {
        // An empty answer list shows the table and changes nothing; each table row is printed with
        // the prefix "   | ".
        PluginRun run = tool("Set Group Access for toolbar functions", "[]");
        List<String> rows = new ArrayList<>();
        run.output.lines().filter(line -> line.startsWith("   | ")).forEach(rows::add);
        Map<String, Integer> index = new HashMap<>();
        for (int i = 0; i < rows.size(); i++) {
            // The regex keeps the ClassPath value, up to the next comma, so answers can be placed
            // by function rather than by row order.
            index.put(rows.get(i).replaceAll(".*ClassPath=([^,]*),.*", "$1"), i);
        }
        assertTrue(rows.get(index.get("com.lab.ExportPlugin")).contains("Lab Techs=false") && index.containsKey("com.lab.client.Grabber"));

        // There is one answer object per row, and an empty object leaves that row as it was.
        List<Map<String, Object>> answer = new ArrayList<>();
        rows.forEach(row -> answer.add(new HashMap<>()));
        answer.get(index.get("com.lab.ExportPlugin")).putAll(Map.of("Lab Techs", true, "QC", false));
        answer.get(index.get("com.lab.FormPlugin")).put("QC", true);
        tool("Set Group Access for toolbar functions", new ObjectMapper().writeValueAsString(answer));
        // A cleared cell is stored as an entry with access false, not removed, and the category is
        // FormToolbar for the form plugin and MainToolbar for the others.
        assertEquals(List.of("NewRecord=true", "com.lab.ExportPlugin=true"), functions("Admin"));
        assertEquals(List.of("com.lab.ExportPlugin=true"), functions("Lab Techs"));
        assertEquals(List.of("com.lab.ExportPlugin=false", "com.lab.FormPlugin=true"), functions("QC"));
        group("QC").path("functions").forEach(f -> assertEquals(f.path("function").asText().contains("Form") ? "FormToolbar" : "MainToolbar",
                f.path("category").asText()));

        // With no answer for the table, the run fails and QC's entries are unchanged.
        run = PluginRun.run(system, MainButtonForGeneral.class, "admin", null, "[\"Set Group Access for toolbar functions\"]");
        assertFalse(run.result.isSuccess());
        assertEquals(List.of("com.lab.ExportPlugin=false", "com.lab.FormPlugin=true"), functions("QC"));
    }
}
