/*
 * Runs the notebook template tools from MainButtonForGeneral with scripted answers, then checks
 * the templates, entries and experiments in the system's JSON dump. Each test reloads system.json
 * from the elntemplates resource, so changes made in one test never reach the next. toolAs builds
 * the answer array from the tool name and raw JSON fragments. The lookup helpers template, entry,
 * field and ids each take a new dump, so they show the state after the most recent run. The last
 * test calls generateNotebookClass through reflection, which skips the licence check that stops
 * the tool when run normally.
 */
package com.renlavex.devplugins.tools.maintoolbar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.renlavex.api.eln.notebookexperiment.TemplateExperimentInfo;
import com.renlavex.api.eln.notebookmanager.NotebookExperimentManager;
import com.renlavex.devplugins.buttons.grouped.MainButtonForGeneral;
import com.renlavex.standin.PluginRun;
import com.renlavex.standin.ScriptedClientCallback;
import com.renlavex.standin.StandinContext;
import com.renlavex.standin.StandinServer;
import com.renlavex.standin.StandinSystem;

import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The notebook template tools of the general main toolbar button, started as the host starts them,
 * on a system of templates: Assay v1-v3 (ids 100, 110, 120), BufferPrep (200, private), OldProtocol
 * (300, inactive), and experiments 1-3.
 */
class TemplateToolsTest {
    /**
     * Replaced before each test; every helper reads this field.
     */
    private StandinSystem system;

    @BeforeEach
    void load() throws Exception {
        // A new load per test discards all changes made by earlier runs.
        system = PluginRun.load("src/test/resources/elntemplates/system.json");
    }

    private PluginRun toolAs(String user, String name, String... answers) throws Exception {
        // Answers are ready JSON fragments joined after the quoted name, so tool("X", "0",
        // "\"A\"") sends ["X", 0, "A"]. When the answers run out, a later prompt gets no answer,
        // and the tests use this to cancel.
        return PluginRun.run(system, MainButtonForGeneral.class, user, null,
                "[\"" + name + "\"" + (answers.length == 0 ? "" : ", " + String.join(", ", answers)) + "]");
    }

    private PluginRun tool(String name, String... answers) throws Exception {
        // Runs as admin, the account the tests treat as holding the rights these tools require.
        return toolAs("admin", name, answers);
    }

    private JsonNode dump() throws Exception {
        return new ObjectMapper().readTree(system.dump());
    }

    private JsonNode template(long id) throws Exception {
        // A linear scan by numeric id. It returns null once a template is gone, which the deletion
        // tests assert.
        for (JsonNode template : dump().path("templates")) {
            if (template.get("id").asLong() == id) {
                return template;
            }
        }
        return null;
    }

    private List<Long> ids(String area) throws Exception {
        List<Long> ids = new ArrayList<>();
        // Ids in dump order, so list equality also checks the order.
        dump().path(area).forEach(node -> ids.add(node.get("id").asLong()));
        return ids;
    }

    private JsonNode entry(long templateId, String name) throws Exception {
        // The first entry with the given name, or null.
        for (JsonNode entry : template(templateId).path("entries")) {
            if (entry.get("name").asText().equals(name)) {
                return entry;
            }
        }
        return null;
    }

    private JsonNode field(long templateId, String type, String field) throws Exception {
        for (JsonNode node : template(templateId).path("dataTypes")) {
            for (JsonNode f : node.path("fields")) {
                // A field matches only inside the named data type; fields of other types are
                // skipped.
                if (node.get("name").asText().equals(type) && f.get("dataFieldName").asText().equals(field)) {
                    return f;
                }
            }
        }
        return null;
    }

    @Test
    void addOptionsGoesToTheTickedLatestTemplatesOnly() throws Exception {
        // Choice 0 adds options; the row with a blank key adds nothing. The selection rows are the
        // latest versions 120, 200 and 300, and the first and third are ticked.
        PluginRun run = tool("Add/Remove Experiment Template Options", "0",
                "[{\"key\":\"NEW_OPT\",\"value\":\"on\"}, {\"key\":\"SHARED\",\"value\":\"y\"}, {\"key\":\" \",\"value\":\"skip\"}]",
                "[{\"Select\":true}, {}, {\"Select\":true}]");
        assertFalse(run.output.contains("TemplateId=100") || run.output.contains("TemplateId=110"), "older versions are not offered");
        // 120 already held SHARED, so its value is overwritten where it stands and NEW_OPT is
        // added; 200 is unticked and keeps its options.
        assertEquals("{\"ASSAY_TAG\":\"v3\",\"SHARED\":\"y\",\"NEW_OPT\":\"on\"}", template(120).get("options").toString());
        assertEquals("{\"BUF_TAG\":\"1\",\"KEEP\":\"y\"}", template(200).get("options").toString());
        assertEquals("{\"SHARED\":\"y\",\"NEW_OPT\":\"on\"}", template(300).get("options").toString());
    }

    @Test
    void removeOptionsDropsTheKeysAndCancelKeepsAll() throws Exception {
        // Choice 2 neither adds nor removes, so no table is shown.
        PluginRun cancelled = tool("Add/Remove Experiment Template Options", "2");
        assertFalse(cancelled.output.contains("== table"), cancelled.output);
        // NONE is in no template, and row three is unticked, so only 120 and 200 change.
        tool("Add/Remove Experiment Template Options", "1", "[{\"key\":\"SHARED\"}, {\"key\":\"KEEP\"}, {\"key\":\"NONE\"}]",
                "[{\"Select\":true}, {\"Select\":true}, {\"Select\":false}]");
        assertEquals("{\"ASSAY_TAG\":\"v3\"}", template(120).get("options").toString());
        assertEquals("{\"BUF_TAG\":\"1\"}", template(200).get("options").toString());
    }

    @Test
    void adjustDefaultsOfAFormEntryReplacesThePresetValues() throws Exception {
        // After the template name and entry come the form values. The empty Operator drops that
        // key, and Notes is added.
        PluginRun run = tool("Adjust Template Default Values", "[\"Assay\"]", "[\"Conditions\"]",
                "{\"Temp\": 40.0, \"Operator\": \"\", \"Notes\": \"keep cold\"}");
        // The entry list names each field with its type and current default.
        assertTrue(run.output.contains("[Temp] Temp C (DOUBLE, default 37.0)"), run.output);
        assertFalse(run.output.contains("- Notes"), "only detail entries are offered");
        // Operator, previously ann, is gone, while Temp is replaced.
        assertEquals("{\"Temp\":40.0,\"Notes\":\"keep cold\"}", entry(120, "Conditions").get("fieldMap").toString());
    }

    @Test
    void adjustDefaultsOfATableEntryDropsRemovedAndBlankRows() throws Exception {
        tool("Adjust Template Default Values", "[\"Assay\"]", "[\"Samples - Day 1\"]",
                "[{\"Remove?\": true}, {\"Conc\": 3.0}, {}, {\"Conc\": 4.5}]");
        assertEquals("[{\"Conc\":3.0},{\"Conc\":4.5}]", entry(120, "Samples - Day 1").get("fieldMapList").toString());
    }

    @Test
    void adjustDefaultsStoresNothingWithoutDetailEntriesOrOnCancel() throws Exception {
        // With no detail entries, the tool stops before asking for an entry.
        PluginRun none = tool("Adjust Template Default Values", "[\"OldProtocol\"]");
        assertTrue(none.output.contains("No Detail Entries to select from for Template: OldProtocol"), none.output);
        // Without a form answer, the run cancels and nothing is stored, so the defaults keep their
        // loaded values.
        PluginRun cancelled = tool("Adjust Template Default Values", "[\"Assay\"]", "[\"Conditions\"]");
        assertFalse(cancelled.output.contains("store template"), cancelled.output);
        assertEquals("{\"Temp\":37.0,\"Operator\":\"ann\"}", entry(120, "Conditions").get("fieldMap").toString());
        tool("Adjust Template Default Values", "[\"Assay\"]", "[\"Samples - Day 1\"]");
        assertEquals("[{\"Conc\":1.5},{\"Conc\":2.5}]", entry(120, "Samples - Day 1").get("fieldMapList").toString());
    }

    @Test
    void cleanupPreticksAllButTheTwoNewestVersionsAndDeletesTheTicked() throws Exception {
        // The version table lists 120, 110 and 100, newest first. 100 comes preticked and an empty
        // row keeps its pretick, so ticking row two deletes 110 and 100.
        PluginRun run = tool("Cleanup Older Templates", "true", "[{\"deleteCheckbox\": true}, {}]", "[{}, {\"deleteCheckbox\": true}, {}]", "true");
        String versions = run.output.split("== table: Template versions to delete")[1];
        assertTrue(versions.matches("(?s).*templateId=120.*templateId=110.*templateId=100.*"), versions);
        assertFalse(versions.contains("templateId=200") || versions.contains("templateId=300"), "only the ticked active name");
        assertTrue(run.output.contains("Successfully deleted 2 templates!"), run.output);
        assertEquals(List.of(120L, 200L, 300L), ids("templates"));
    }

    @Test
    void cleanupDeletesNothingWhenDeclinedOrClosed() throws Exception {
        // A false answer declines the final confirmation.
        tool("Cleanup Older Templates", "true", "[{\"deleteCheckbox\": true}, {}]", "[{}, {}, {}]", "false");
        // Closing the name table without an answer ends the run with a cancel exception.
        PluginRun closed = tool("Cleanup Older Templates", "true");
        assertTrue(closed.output.contains("cancelled: UserRequestedCancelServerException"), closed.output);
        assertEquals(List.of(100L, 110L, 120L, 200L, 300L), ids("templates"));
    }

    @Test
    void deleteNotebookExperimentsDeletesOnlyTickedRows() throws Exception {
        // The table shows each experiment's template name; leaving it unanswered deletes nothing.
        PluginRun cancelled = tool("Delete Notebook Experiments");
        assertTrue(cancelled.output.contains("TemplateName=Buffer Prep"), cancelled.output);
        assertEquals(List.of(1L, 2L, 3L), ids("notebookExperiments"));
        // Rows one and three are ticked, leaving only experiment 2.
        tool("Delete Notebook Experiments", "[{\"Delete\": true}, {}, {\"Delete\": true}]");
        assertEquals(List.of(2L), ids("notebookExperiments"));
    }

    @Test
    void findReplaceRenamesMatchingKeysOfLatestTemplatesAndEntries() throws Exception {
        // Choice 0 replaces each key matching the pattern _TAG$ with LABEL in the latest templates
        // and their entries; the expected output lists each hit.
        PluginRun run = tool("Find/Replace Tags in Notebook Templates", "\"_TAG$\"", "0", "\"LABEL\"");
        assertTrue(run.output.contains("Template: Assay\n   Entry 'Conditions' in Template: Assay\n   Template: BufferPrep\n"
                + "   Entry 'Reagents' in Template: BufferPrep"), run.output);
        // The renamed key keeps its value and moves after SHARED.
        assertEquals("{\"SHARED\":\"x\",\"LABEL\":\"v3\"}", template(120).get("options").toString());
        assertEquals("{\"LABEL\":\"cond\"}", entry(120, "Conditions").get("options").toString());
        assertEquals("{\"OTHER\":\"o\",\"LABEL\":\"entry\"}", entry(200, "Reagents").get("options").toString());
        // Older versions are not searched.
        assertEquals("{\"ASSAY_TAG\":\"v1\"}", template(100).get("options").toString(), "older versions stay");
    }

    @Test
    void findReplaceRemovesOnBlankReplacementAndReportsUnknownTags() throws Exception {
        PluginRun unknown = tool("Find/Replace Tags in Notebook Templates", "\"NO_SUCH\"");
        assertTrue(unknown.output.contains("The tag 'NO_SUCH' was not found in any locations."), unknown.output);
        // The lowercase pattern still removes KEEP, so the match ignores case. A blank replacement
        // removes the key, and true confirms.
        tool("Find/Replace Tags in Notebook Templates", "\"keep\"", "0", "\" \"", "true");
        assertEquals("{\"BUF_TAG\":\"1\"}", template(200).get("options").toString());
    }

    @Test
    void manageTemplatesMakesVersionsEditsAndDeletes() throws Exception {
        // Row one makes a new version of Assay and deactivates 120, row two edits BufferPrep, and
        // row three deletes OldProtocol.
        PluginRun run = tool("Manage Template Experiments", "[{\"New Version?\": true, \"Deactivate This Template?\": true, "
                + "\"Display Name\": \"Assay v4\", \"Is Public?\": false, \"Is Active?\": true, \"Assigned Groups\": \"QC, Lab, Nobody\"}, "
                + "{\"Template Description\": \"Weekly buffers\", \"Is Public?\": true, \"Is Active?\": true}, {\"Delete?\": true}]");
        // Group names are resolved against the system's groups before the version is stored.
        assertTrue(run.output.contains("Assigned Groups=Admins,Lab"), run.output);
        assertFalse(template(120).get("isActive").asBoolean());
        // The new version is the fifth template in the dump.
        JsonNode v4 = dump().path("templates").get(4);
        // Version 4 is Private because Is Public? was false; it is active, carries groups [2,3]
        // and has both data types copied.
        assertEquals("Assay 4 Assay v4 Private [2,3] true 2", v4.get("name").asText() + " " + v4.get("version") + " "
                + v4.get("displayName").asText() + " " + v4.get("templateAccessLevel").asText() + " " + v4.get("groupIdSet")
                + " " + v4.get("isActive") + " " + v4.get("dataTypes").size());
        JsonNode buffer = template(200);
        // The edit sets the description and public access while keeping group 2.
        assertEquals("Weekly buffers Public true [2]", buffer.get("templateDescription").asText() + " "
                + buffer.get("templateAccessLevel").asText() + " " + buffer.get("modifiable") + " " + buffer.path("groupIdSet"));
        assertNull(template(300));
    }

    @Test
    void manageTemplatesNeedsTheNotebookAdministrator() throws Exception {
        PluginRun run = toolAs("tech", "Manage Template Experiments", "[{\"Delete?\": true}]");
        // tech lacks the ELN Administrator role, so nothing is deleted.
        assertTrue(run.output.contains("It is required to have 'ELN Administrator'"), run.output);
        assertEquals(List.of(100L, 110L, 120L, 200L, 300L), ids("templates"));
    }

    @Test
    void syncUpdatesOnlyTheAcceptedAttributesOfDeviatingFields() throws Exception {
        // The answers tick both deviating fields, then accept only the first attribute of the
        // first field, then accept the second field's attribute.
        PluginRun run = tool("Sync ENB template fields with data design", "true", "[{\"Select\": true}, {\"Select\": true}]",
                "[{\"Select\": true}, {\"Select\": false}]", "[{\"Select\": true}]");
        String found = run.output.split("== table: Select fields to update")[1].split("== table")[0];
        // Splitting on "| {" yields one more part than there are rows, so the count is two.
        assertEquals(2, found.split("\\| \\{").length - 1, found);
        assertTrue(found.contains("DisplayFieldName=Temp C") && found.contains("FieldName=pH"), found);
        // The unaccepted Max value row shows both values and stays unticked.
        assertTrue(run.output.contains("{SourceValue=100.0, Attribute=Max value, Select=false, TemplateValue=80.0}"), run.output);
        assertTrue(run.output.contains("Successfully updated 2 fields."), run.output);
        assertEquals("Temperature", field(120, "ELNExperimentDetail_121", "Temp").get("displayName").asText());
        assertEquals("ph", field(200, "ELNExperimentDetail_201", "pH").get("tag").asText());
        // An empty selection ends the rerun. Temp is listed again because Max value still
        // deviates, while pH now matches.
        PluginRun again = tool("Sync ENB template fields with data design", "true", "[]");
        assertTrue(again.output.contains("DisplayFieldName=Temperature") && !again.output.contains("FieldName=pH"), "max value still deviates");
    }

    @Test
    void syncChangesNothingWhenNoFieldIsTicked() throws Exception {
        PluginRun run = tool("Sync ENB template fields with data design", "true", "[{}, {}]");
        // With no field ticked, the attribute table is never shown.
        assertFalse(run.output.contains("Select attributes"), run.output);
        assertEquals("Temp C", field(120, "ELNExperimentDetail_121", "Temp").get("displayName").asText());
    }

    @Test
    void generateNotebookInterfacesStopsAtItsLicence() throws Exception {
        PluginRun run = tool("Generate Notebook Interfaces", "[\"Assay (v3)  [120]\"]");
        assertTrue(run.output.contains("E-Notebook is not licensed!"), run.output);
        // The licence check stops the tool before notebooks are picked.
        assertFalse(run.output.contains("Select Notebook(s)"), run.output);
    }

    /** What lies behind the licence check, called directly: one interface per template. */
    @Test
    void notebookClassNamesTheTemplateAndEachEntryOnce() throws Exception {
        // The context is built by hand with an empty answer array and output discarded, so only
        // the method's return value counts.
        StandinContext context = new StandinContext(new StandinServer(system), system.getUser("admin"),
                new ScriptedClientCallback(new ObjectMapper().createArrayNode(), new File("target"), new PrintStream(
                        PrintStream.nullOutputStream()), system));
        GenerateNotebookInterfaces tool = new GenerateNotebookInterfaces(context);
        NotebookExperimentManager manager = context.getManager(NotebookExperimentManager.class);
        // The generator reads its manager from this private field, so the field is set before the
        // call.
        Field field = GenerateNotebookInterfaces.class.getDeclaredField("notebookExperimentMan");
        field.setAccessible(true);
        field.set(tool, manager);
        Method generate = GenerateNotebookInterfaces.class.getDeclaredMethod("generateNotebookClass", String.class, TemplateExperimentInfo.class);
        generate.setAccessible(true);
        TemplateExperimentInfo info = new TemplateExperimentInfo(manager.getTemplateExperiment(120L, null));
        @SuppressWarnings("unchecked")
        Pair<String, byte[]> out = (Pair<String, byte[]>) generate.invoke(tool, "package p;\n", info);
        String source = new String(out.getValue());
        assertEquals("NB_Assay.java", out.getKey());
        assertTrue(source.startsWith("package p;\n/**\n * Assay\n *\n * Plate assay"), source);
        // The entry name is upper-cased, and its spaces and dash collapse to single underscores:
        // Samples - Day 1 becomes SAMPLES_DAY_1.
        assertTrue(source.contains("public static final String ENTRY_SAMPLES_DAY_1 = \"Samples - Day 1\";"), source);
        assertTrue(source.contains("Run conditions") && source.contains("ENTRY_CONDITIONS = \"Conditions\""), source);
        // Splitting gives one more part than there are matches, so exactly one ENTRY_NOTES is
        // declared.
        assertEquals(1, source.split("ENTRY_NOTES").length - 1, source);
        String buffer = new String(((Pair<String, byte[]>) generate.invoke(tool, "",
                new TemplateExperimentInfo(manager.getTemplateExperiment(200L, null)))).getValue());
        // The long description is broken across comment lines, each starting with " * ".
        assertTrue(buffer.contains(" * Prepares the buffers of the week from the stock solutions kept in the cold\n"
                + " * room, one batch at a time, and records them\n"), buffer);
    }
}
