/*
 * Tests FormLayoutFieldSetGrabber on notebook experiment 1 by running it through PluginRun with
 * scripted dialog answers and options. newEntries reads the experiment's entries from the dump
 * after the run and drops the first one, the entry the experiment already had, leaving only what
 * the grabber added. The tests check the choice lists shown, the type, tab, order, span and
 * options of each added entry, and the field positions in the new data type's layout taken from
 * the field set's tags. They also cover picking by category and the Form-or-Table question, and
 * runs that must add nothing.
 */
package com.renlavex.devplugins.grabber;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.renlavex.api.datatype.datatypelayout.DataTypeLayout;
import com.renlavex.api.datatype.fielddefinition.FieldDefinitionPosition;
import com.renlavex.standin.PluginRun;
import com.renlavex.standin.StandinServer;
import com.renlavex.standin.StandinSystem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The Entries tab grabber "Add Field Sets with Form Layout", on notebook experiment 1. */
class FormLayoutFieldSetGrabberTest {
    private StandinSystem system;

    @BeforeEach
    void load() throws Exception {
        // Each test reloads the file, so entries added by one test do not reach the next.
        system = PluginRun.load("src/test/resources/plugins/system.json");
    }

    private PluginRun grab(String user, String answers, Map<String, String> options) throws Exception {
        return PluginRun.run(system, FormLayoutFieldSetGrabber.class, user, null, answers, options);
    }

    /** The experiment's entries after the run, without the one it had. */
    private List<JsonNode> newEntries() throws Exception {
        List<JsonNode> entries = new ArrayList<>();
        new ObjectMapper().readTree(system.dump()).at("/notebookExperiments/0/entries").forEach(entries::add);
        // subList(1, ...) assumes the experiment had exactly one entry before the run.
        return entries.subList(1, entries.size());
    }

    @Test
    void addsTheChosenFieldSetAsAFormLaidOutByItsTags() throws Exception {
        // "FieldSets": 0 picks index 0 of [Conditions, Misc, Readings, *NONE*], which is
        // Conditions.
        PluginRun run = grab("admin", "[{\"FieldSets\": 0}]", Map.of("experiment", "1"));
        assertTrue(run.output.contains("values [Conditions, Misc, Readings, *NONE*]"), run.output);
        assertTrue(run.output.contains("values [Setup, *NONE*]"), run.output);
        List<JsonNode> entries = newEntries();
        assertEquals(1, entries.size());
        JsonNode entry = entries.get(0);
        assertEquals("Form", entry.get("type").asText());
        assertEquals("Conditions", entry.get("name").asText());
        // The entry goes on tab 10 with order 1 and a column span of 4, and it carries the option
        // SHOW=yes.
        assertEquals(10, entry.get("tab").asInt());
        assertEquals(1, entry.get("order").asInt());
        assertEquals(4, entry.get("columnSpan").asInt());
        assertEquals("yes", entry.at("/options/SHOW").asText());

        // The layout is read from the data type that the new entry names, through the host's data
        // type manager.
        DataTypeLayout layout = new StandinServer(system).getDataTypeManager(system.getUser("admin"))
                .getDataTypeDefinition(entry.get("dataTypeName").asText()).getDataTypeLayoutList(null).get(0);
        FieldDefinitionPosition temp = position(layout, "Temp");
        // Temp's tags give it order 2, column 1, span 2 and height 3. Operator keeps order 1
        // because its tag belongs to another field set.
        assertEquals(List.of(2, 1, 2, 3), List.of(temp.getOrder(), temp.getFormColumn(), temp.getFormColumnSpan(), temp.getFieldHeight()));
        assertEquals(1, position(layout, "Operator").getOrder(), "a tag of another field set is not applied");
    }

    private static FieldDefinitionPosition position(DataTypeLayout layout, String field) {
        return layout.getFieldDefinitionPositionList().stream().filter(p -> p.getDataFieldName().equals(field)).findFirst().get();
    }

    @Test
    void addsEveryFieldSetOfTheChosenCategory() throws Exception {
        // "FieldSets": 3 is *NONE* and "Categories": 0 is Setup, so every field set in Setup is
        // added: Conditions as a Form and Readings as a Table, each with its own options.
        grab("admin", "[{\"FieldSets\": 3, \"Categories\": 0}]", Map.of("experiment", "1"));
        List<String> added = new ArrayList<>();
        newEntries().forEach(e -> added.add(e.get("type").asText() + " " + e.get("name").asText() + " " + e.get("options")));
        // Sorting with null uses natural String order, so the check does not depend on the order
        // the entries were created in.
        added.sort(null);
        assertEquals(List.of("Form Conditions {\"MODE\":\"fast\",\"SHOW\":\"yes\"}",
                "Table Readings {\"UNIT\":\"mg\"}"), added);
    }

    @Test
    void asksFormOrTableForAFieldSetWithoutMarker() throws Exception {
        // Misc is index 1 and *NONE* is category index 1. Misc has no marker, so the grabber asks
        // the Form-or-Table question, and answer 1 makes it a Table.
        PluginRun run = grab("admin", "[{\"FieldSets\": 1, \"Categories\": 1}, 1]", Map.of("experiment", "1"));
        assertTrue(run.output.contains("Is this entry: Misc a Form or Table Entry?"), run.output);
        assertEquals("Table", newEntries().get(0).get("type").asText());
    }

    @Test
    void addsNothingWhenNoneIsChosenOrOnAnEntryOrForOtherGroups() throws Exception {
        // Picking *NONE* in both lists still succeeds. A run with option "entry" 11 fails, and
        // user tech is not offered the grabber.
        assertTrue(grab("admin", "[{\"FieldSets\": 3, \"Categories\": 1}]", Map.of("experiment", "1")).result.isSuccess());
        assertFalse(grab("admin", "[]", Map.of("experiment", "1", "entry", "11")).result.isSuccess());
        assertTrue(grab("tech", "[]", Map.of("experiment", "1")).output.contains("== not offered"));
        // None of the three runs added an entry.
        assertTrue(newEntries().isEmpty());
    }
}
