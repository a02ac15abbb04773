/*
 * Tests the notebook entry toolbar tools by running the entry toolbar's grouped button as admin on
 * one entry of experiment 1, with experiment and entry ids passed as extra parameters. A fresh
 * elnentry system is loaded before each test. After a run, each test either serialises the system
 * with dump() and walks the JSON for entries, records, field sets and predefined fields, or reads
 * data type definitions through a StandinServer. Answers are JSON arrays whose first element names
 * the tool and whose later elements answer its prompts in turn.
 */
package com.renlavex.devplugins.tools.eln.entry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.renlavex.api.datatype.DataTypeDefinition;
import com.renlavex.devplugins.buttons.grouped.MainButtonForElnEntry;
import com.renlavex.standin.PluginRun;
import com.renlavex.standin.StandinServer;
import com.renlavex.standin.StandinSystem;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The notebook entry toolbar tools, started as the host starts them: the entry toolbar's grouped
 * button on an entry of experiment 1 of the elnentry system (2 title form, 3 form "Reagents",
 * 4 table "Samples", 5 table "Readings", 6 text "Notes").
 */
class NotebookEntryToolsTest {
    /**
     * Reloaded before every test, since most tools change entries, records or data types in place.
     */
    private StandinSystem system;

    @BeforeEach
    void load() throws Exception {
        system = PluginRun.load("src/test/resources/elnentry/system.json");
    }

    private PluginRun tool(long entry, String answers) throws Exception {
        // Runs with no selected records.
        return tool(entry, null, answers);
    }

    private PluginRun tool(long entry, String records, String answers) throws Exception {
        // The entry id goes in as text under "entry", and the experiment is always "1".
        return PluginRun.run(system, MainButtonForElnEntry.class, "admin", records, answers,
                Map.of("experiment", "1", "entry", String.valueOf(entry)));
    }

    private JsonNode dump() throws Exception {
        // Serialises and parses the whole system on every call, so each helper below sees the
        // state after the latest run.
        return new ObjectMapper().readTree(system.dump());
    }

    private JsonNode entry(long id) throws Exception {
        // Linear scan over the first experiment's entries. It returns null when no entry has the
        // id, which tests use to show an entry was replaced.
        for (JsonNode entry : dump().path("notebookExperiments").get(0).path("entries")) {
            if (entry.get("id").asLong() == id) {
                return entry;
            }
        }
        return null;
    }

    private JsonNode entryNamed(String name) throws Exception {
        // First entry with the name, needed after a type change gives the entry a new id.
        for (JsonNode entry : dump().path("notebookExperiments").get(0).path("entries")) {
            if (entry.get("name").asText().equals(name)) {
                return entry;
            }
        }
        return null;
    }

    private JsonNode record(long id) throws Exception {
        // Returns only the record's fields object, or null when no record has the id.
        for (JsonNode record : dump().path("records")) {
            if (record.get("id").asLong() == id) {
                return record.path("fields");
            }
        }
        return null;
    }

    private DataTypeDefinition type(String name) {
        // Builds a new StandinServer over the current system on each call, so changed definitions
        // are read back.
        return new StandinServer(system).getDataTypeManager(null).getDataTypeDefinition(name);
    }

    /** The fields of the type as "name=display name", in order. */
    private List<String> fields(String typeName) {
        List<String> fields = new ArrayList<>();
        // Keeps the map's iteration order and drops system fields. For example, a renamed pH field
        // appears as "pH=pH value".
        type(typeName).getVeloxFieldDefinitionMap(null).values().stream().filter(f -> !f.isSystemField())
                .forEach(f -> fields.add(f.getDataFieldName() + "=" + f.getDisplayName()));
        return fields;
    }

    private static List<Long> ids(JsonNode array) {
        // Turns a JSON array of ids into longs, for comparison with List.of.
        List<Long> ids = new ArrayList<>();
        array.forEach(id -> ids.add(id.asLong()));
        return ids;
    }

    @Test
    void addRecordsCreatesNewRowsOrLinksExistingOnesAndNothingOnCancel() throws Exception {
        // Answer 0 then count "2" creates two rows from the maps. They are appended after existing
        // rows 101 and 102, so rows 3 and 4 hold S-9 and S-10.
        tool(4, "[\"Add Records To Entry\", 0, \"2\", [{\"SampleId\":\"S-9\",\"Volume\":1.5}, {\"SampleId\":\"S-10\"}]]");
        List<Long> rows = ids(entry(4).get("records"));
        assertEquals(4, rows.size(), rows.toString());
        assertEquals("S-9|1.5|S-10", record(rows.get(2)).get("SampleId").asText() + "|" + record(rows.get(2)).get("Volume")
                + "|" + record(rows.get(3)).get("SampleId").asText());
        // Answer 1 picks existing record 103, which is linked at the end of the row list.
        tool(4, "[\"Add Records To Entry\", 1, [103]]");
        assertEquals(List.of(101L, 102L, rows.get(2), rows.get(3), 103L), ids(entry(4).get("records")));
        // Answer 2 with nothing after it ends in failure and adds no row.
        PluginRun run = tool(4, "[\"Add Records To Entry\", 2]");
        assertFalse(run.result.isSuccess());
        assertEquals(5, entry(4).get("records").size());
    }

    @Test
    void addRecordsEndsQuietlyOnABlankOrCancelledCount() throws Exception {
        // A blank count and a missing count both end the run without success, and leave rows 101
        // and 102 as they are.
        assertFalse(tool(4, "[\"Add Records To Entry\", 0, \"\"]").result.isSuccess());
        assertFalse(tool(4, "[\"Add Records To Entry\", 0]").result.isSuccess());
        assertEquals(List.of(101L, 102L), ids(entry(4).get("records")));
    }

    @Test
    void addRecordsToAFormLinksOnlyTheFirstNewRecord() throws Exception {
        // Two records are created for form entry 3, but the entry's recordId points to the first
        // one, lee.
        tool(3, "[\"Add Records To Entry\", 0, \"2\", [{\"Operator\":\"lee\"}, {\"Operator\":\"max\"}]]");
        assertEquals("lee", record(entry(3).get("recordId").asLong()).get("Operator").asText());
    }

    @Test
    void editEntryRecordsWritesTheEditedRowsAndSaysSoWhenThereAreNone() throws Exception {
        // Only edited fields change: row 101 gets Volume 9.5, and row 102 gets the new SampleId
        // but keeps Volume 4.0.
        tool(4, "[\"Edit Entry Records\", [{\"Volume\": 9.5}, {\"SampleId\":\"S-2b\"}]]");
        assertEquals("9.5|S-2b|4.0", record(101).get("Volume") + "|" + record(102).get("SampleId").asText() + "|" + record(102).get("Volume"));
        // The RecordId column is not written back into the record's fields.
        assertFalse(record(101).has("RecordId"), record(101).toString());
        // Text entry 6 has no records, so the tool prints a message.
        PluginRun run = tool(6, "[\"Edit Entry Records\"]");
        assertTrue(run.output.contains("No records are attached to this entry."), run.output);
    }

    @Test
    void changeEntryTypeTurnsATableIntoAFormOfItsFirstRecordAndBack() throws Exception {
        // Table entry 4 becomes a form after picking Site from the printed field list. The echoed
        // answer follows the list in the output.
        PluginRun run = tool(4, "[\"Change Table/Form Entry Type\", true, [\"Site\"]]");
        // only fields placed on a form of the default layout are offered; the system field is not
        assertTrue(run.output.contains("   - SampleId\n   - Site\n   - Volume\n   > [\"Site\"]"), run.output);
        // The old entry id is gone. The new Form entry named Samples points at the table's first
        // record, 101, and keeps tab 10 and order 2.
        assertNull(entry(4));
        JsonNode form = entryNamed("Samples");
        assertEquals("Form|101|[\"Where\"]|10|2", form.get("type").asText() + "|" + form.get("recordId") + "|" + form.get("formNameList")
                + "|" + form.get("tab") + "|" + form.get("order"));
        // Converting the form back gives a table whose only row is 101.
        tool(form.get("id").asLong(), "[\"Change Table/Form Entry Type\", true]");
        JsonNode table = entryNamed("Samples");
        assertEquals("Table|[101]", table.get("type").asText() + "|" + table.get("records"));
    }

    @Test
    void changeEntryTypeCarriesTheFormRecordAndRefusesOtherEntries() throws Exception {
        // Form entry 3's record 201 becomes the single row of the new table.
        tool(3, "[\"Change Table/Form Entry Type\", true]");
        assertEquals("Table|[201]", entryNamed("Reagents").get("type").asText() + "|" + entryNamed("Reagents").get("records"));
        PluginRun run = tool(6, "[\"Change Table/Form Entry Type\"]");
        assertTrue(run.output.contains("Entry is not a Table or Form."), run.output);
        // Answer false leaves entry 5 a table.
        run = tool(5, "[\"Change Table/Form Entry Type\", false]");
        assertEquals("Table", entry(5).get("type").asText());
    }

    @Test
    void fieldSetOfATableEntryHoldsItsPredefinedFieldsAndItsOptionsAsTag() throws Exception {
        // The set's description is GRABBER_TAGS_TABLE followed by the entry's options (A:1,B:2),
        // and its type is ELNExperimentDetail. Only Temp and pH are carried over, as Note is no
        // predefined field.
        tool(5, "[\"Create Field Set for Entry\", \"Readings set\"]");
        JsonNode set = dump().get("enbFieldSets").get(0);
        assertEquals("Readings set|GRABBER_TAGS_TABLEA:1,B:2|ELNExperimentDetail", set.get("name").asText() + "|"
                + set.get("description").asText() + "|" + set.get("enbDataTypeName").asText());
        // the entry's Note field is no predefined field
        assertEquals("Temp,pH", set.get("fields").get(0).get("dataFieldName").asText() + "," + set.get("fields").get(1).get("dataFieldName").asText());
        assertEquals(2, set.get("fields").size());
    }

    @Test
    void fieldSetOfAFormEntryTagsItsPredefinedFieldsWithTheirLayout() throws Exception {
        // For form entry 3 the field set name Lab goes into each field's FORM tag, along with that
        // field's layout numbers. The description becomes GRABBER_TAGS_FORM_Lab plus the options.
        PluginRun run = tool(3, "ELNExperimentDetail_21:201", "[\"Create Field Set for Entry\", \"Reagent set\", \"Lab\"]");
        assertTrue(run.output.contains("Adding Tag: who <-- FORM (FieldSetName: Lab) LAYOUT 1,0,4,1  -->"), run.output);
        JsonNode set = dump().get("enbFieldSets").get(0);
        assertEquals("GRABBER_TAGS_FORM_Lab MY_OPT:1,MODE:fast", set.get("description").asText());
        JsonNode predefined = dump().get("enbPredefinedFields").get("ELNExperimentDetail");
        // The predefined field list is updated too, with its own layout numbers in the tag.
        assertEquals("predefined <-- FORM (FieldSetName: Lab) LAYOUT 0,0,4,1  -->", predefined.get(1).get("tag").asText(), predefined.toString());
        // Text entry 6 is refused, so the set count stays 1.
        run = tool(6, "[\"Create Field Set for Entry\", \"x\"]");
        assertTrue(run.output.contains("Only Form and Table Entries are supported"), run.output);
        assertEquals(1, dump().get("enbFieldSets").size());
    }

    @Test
    void displayEntryFieldsListsTheTypesFields() throws Exception {
        // Each row prints display name, tag and field name, such as Acidity for pH.
        PluginRun run = tool(5, "[\"Display Entry's Data Type Fields\"]");
        assertTrue(run.output.contains("| {DisplayName=Acidity, Tag=, FieldName=pH}") && run.output.contains("FieldName=Note}"), run.output);
    }

    @Test
    void stepDetailsOfAllStepsGoToTheFileWithDependenciesAndSelectedRecords() throws Exception {
        // Answer 3 writes every step to a file named after the experiment. Each block begins with
        // a line of tildes, and the Samples block lists dependencies, dependent steps, attached
        // records and the selected Sample 101.
        PluginRun run = tool(4, "Sample:101", "[\"Display Step Details\", 3]");
        String text = Files.readString(new File(run.outDir, "Bufferprep7_StepDetails.txt").toPath());
        assertTrue(text.startsWith("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~\nName: Experiment\n"), text);
        assertTrue(text.contains("Name: Samples\n     Template Name: Samples\n     ID: 4\n     Template ID: null\n     Type: TABLE\n"
                + "     Data Type Names: [Sample]\n     Status: Enabled\n     Order: 3\n     Dependencies: \n          - [ID: 3] Reagents\n"
                + "     Dependent Steps: \n          - [ID: 5] Readings\n     Attached Records: \n          - [ID: 101] S-1\n"
                + "          - [ID: 102] S-2\n     Selected Records: \n          - [ID: 101] S-1\n"), text);
        assertTrue(text.contains("     Options: \n          A --- 1\n          B --- 2\n") && text.contains("- [ID: 201]"), text);
        // Answer 0 prints only the current step to the output, and no output directory is created.
        run = tool(3, "[\"Display Step Details\", 0]");
        assertTrue(run.output.contains("Name: Reagents") && !run.output.contains("Name: Samples"), run.output);
        assertFalse(run.outDir.exists());
    }

    @Test
    void editFieldDefinitionsChangesRemovesAndUpdatesThePredefinedFields() throws Exception {
        // rows by display name: Acidity (pH), Note, Temp
        PluginRun run = tool(5, "[\"Edit Field Definitions (ENB Types Only)\", [{\"Display Name\":\"pH value\",\"Default Value\":\"7\"},"
                + "{\"Remove from Entry?\":true}, {\"Tag\":\"t1\"}], true]");
        // Rows sort by display name: Acidity (pH), Note, Temp. pH is renamed with default 7, Note
        // is removed, and Temp is tagged t1. The final true also updates the predefined fields, so
        // Operator keeps its tag who.
        assertTrue(run.output.contains("DataFieldName=Note, Description        =free text"), run.output);
        assertEquals(List.of("Temp=Temp", "pH=pH value"), fields("ELNExperimentDetail_22"));
        assertEquals(7.0, type("ELNExperimentDetail_22").getVeloxFieldDefinitionMap(null).get("pH").getDefaultValue());
        JsonNode predefined = dump().get("enbPredefinedFields").get("ELNExperimentDetail");
        assertEquals("Operator=who,pH=pH value,Temp=t1", predefined.get(0).get("dataFieldName").asText() + "=" + predefined.get(0).get("tag").asText()
                + "," + predefined.get(1).get("dataFieldName").asText() + "=" + predefined.get(1).get("displayName").asText()
                + "," + predefined.get(2).get("dataFieldName").asText() + "=" + predefined.get(2).get("tag").asText());
    }

    @Test
    void editFieldDefinitionsKeepsDescriptionsAndRefusesOtherTypes() throws Exception {
        // Empty rows with a final false keep Note's description and leave the predefined Temp
        // display name unchanged.
        tool(5, "[\"Edit Field Definitions (ENB Types Only)\", [{}, {}, {}], false]");
        assertEquals("free text", type("ELNExperimentDetail_22").getVeloxFieldDefinitionMap(null).get("Note").getDescription());
        assertEquals("Temperature (C)", dump().get("enbPredefinedFields").get("ELNExperimentDetail").get(0).get("displayName").asText());
        // Table entry 4's type is no ELN type, so the tool is refused.
        PluginRun run = tool(4, "[\"Edit Field Definitions (ENB Types Only)\"]");
        assertTrue(run.output.contains("Only available for ELN data types"), run.output);
    }

    @Test
    void manageDependenciesSetsBothDirectionsAndChangesNothingWhenNoEntryIsPicked() throws Exception {
        // Picks the entry "Samples 2 - 10", then one row per listed entry. Entry 4 ends with no
        // dependsOn but relates to 2, while entries 5 and 6 depend on 4 and entry 6 relates to 4.
        PluginRun run = tool(4, "[\"Manage Dependencies\", [\"Samples 2 - 10\"], [{\"I Implicitly Depend On\": true}, {\"I Depend On\": false}, {},"
                + " {\"Depends On Me\": true, \"Implicitly Depends On Me\": true}]]");
        assertTrue(run.output.contains("| {I Depend On=true, Entry Name                 .=Reagents 1 - 10}"), run.output);
        assertEquals("null|[2]|[4]|[4]|[4]", entry(4).get("dependsOn") + "|" + entry(4).get("relatedEntryIdList") + "|" + entry(5).get("dependsOn")
                + "|" + entry(6).get("dependsOn") + "|" + entry(6).get("relatedEntryIdList"));
        // An empty entry pick ends in failure, and entry 5 still depends on 4.
        run = tool(4, "[\"Manage Dependencies\", []]");
        assertFalse(run.result.isSuccess());
        assertEquals("[4]", entry(5).get("dependsOn").toString());
    }

    @Test
    void setEntryColumnsOrdersTheNumberedFieldsAndResetClearsThem() throws Exception {
        // rows by field name: CreatedBy, DataRecordName, DateCreated, RecordId, SampleId, Site, VeloxLastModifiedBy, VeloxLastModifiedDate, Volume
        tool(4, "[\"Set Entry Columns\", 0, [{}, {}, {}, {}, {\"Order\": 1.0}, {\"Order\": 2.0}, {}, {}, {\"Order\": 1.5}]]");
        // Only rows given an Order become columns, sorted by it. Orders 1, 2 and 1.5 give
        // SampleId, Volume, Site.
        assertEquals("[\"SampleId\",\"Volume\",\"Site\"]", entry(4).get("tableColumns").toString());
        tool(3, "[\"Set Entry Columns\", 0, [{}, {}, {}, {\"Order\": 2}, {}, {\"Order\": 1}]]");
        // A form entry stores the order in dataFieldNameList instead of tableColumns.
        assertEquals("[\"Temp\",\"Operator\"]", entry(3).get("dataFieldNameList").toString());
        // Answer 1 resets the columns, removing tableColumns from the entry.
        tool(4, "[\"Set Entry Columns\", 1]");
        assertNull(entry(4).get("tableColumns"));
        PluginRun run = tool(6, "[\"Set Entry Columns\"]");
        assertTrue(run.output.contains("Entry is not a Table or Form entry."), run.output);
    }

    @Test
    void updatePredefinedFieldsReplacesOnlyThePickedFields() throws Exception {
        // The offered fields print as "display name (field name)". Picking Acidity (pH) sets the
        // type's pH display name back to pH, as the predefined field has it, and field order stays
        // Temp, pH, Note.
        PluginRun run = tool(5, "[\"Update Predefined Fields\", [\"Acidity (pH)\"]]");
        assertTrue(run.output.contains("   - Acidity (pH)\n   - Temp (Temp)\n"), run.output);
        assertEquals(List.of("Temp=Temp", "pH=pH", "Note=Note"), fields("ELNExperimentDetail_22"));
        assertEquals("ELNExperimentDetail", dump().get("enbPredefinedFields").fieldNames().next());
        // Table entry 4 is no ENB entry, so the tool is refused.
        run = tool(4, "[\"Update Predefined Fields\"]");
        assertTrue(run.output.contains("Entry is not a ENB entry."), run.output);
    }

    @Test
    void entryOptionsAreReplacedByTheTable() throws Exception {
        // The table replaces all options. MY_OPT gets value 2, the row with a blank key is dropped
        // and NEW=x is added, leaving two options.
        tool(3, "[\"View/Edit entry options\", [{\"EntryValue\":\"2\"}, {\"EntryKey\":\"\"}, {\"EntryKey\":\"NEW\",\"EntryValue\":\"x\"}]]");
        JsonNode options = entry(3).get("options");
        assertEquals("2|x|2", options.get("MY_OPT").asText() + "|" + options.get("NEW").asText() + "|" + options.size());
        // With no table answer the options stay as they were.
        tool(3, "[\"View/Edit entry options\"]");
        assertEquals(2, entry(3).get("options").size());
    }

    @Test
    void predefinedFieldsAreAddedToTheFormOrTableLayoutOfAnElnEntryOnly() throws Exception {
        // Adding pH to form entry 3's type appends the field and gives it a position in the
        // default layout, making three.
        tool(3, "[\"Add Predefined Fields to an Entry (ENB Types Only)\", [{\"DataFieldName\":\"pH\"}]]");
        assertEquals(List.of("Temp=Temp", "Operator=Operator", "pH=pH"), fields("ELNExperimentDetail_21"));
        assertEquals(3, type("ELNExperimentDetail_21").getDefaultDataTypeLayout(null).getFieldDefinitionPositionList().size());
        // For table entry 5, Operator is appended, while the existing Temp keeps its display name
        // Temperature (C).
        tool(5, "[\"Add Predefined Fields to an Entry (ENB Types Only)\", [{\"DataFieldName\":\"Operator\"}, {\"DataFieldName\":\"Temp\"}]]");
        assertEquals(List.of("Temp=Temperature (C)", "pH=Acidity", "Note=Note", "Operator=Operator"), fields("ELNExperimentDetail_22"));
        // Entry 4's type is no ELN type, so the add tool is not offered in its button's list.
        PluginRun run = tool(4, "[]");
        assertFalse(run.output.contains("Add Predefined Fields"), run.output);
    }
}
