package com.renlavex.devplugins.tools.eln.experiment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.renlavex.api.plugin.directive.DataRecordFormDirective;
import com.renlavex.devplugins.buttons.grouped.MainButtonForNotebook;
import com.renlavex.sapio.commons.utils.excel.ExcelSpreadsheetData;
import com.renlavex.sapio.commons.utils.excel.ExcelSpreadsheetUtil;
import com.renlavex.standin.PluginRun;
import com.renlavex.standin.StandinSystem;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The notebook experiment toolbar tools, started as the host starts them, on experiment 1 of the eln system. */
class NotebookExperimentToolsTest {
    /**
     * Replaced before every test, so one test's edits never reach another, while the runs inside
     * one test all change this same object.
     */
    private StandinSystem system;

    @BeforeEach
    void load() throws Exception {
        system = PluginRun.load("src/test/resources/eln/system.json");
    }

    /**
     * Every run acts as user "admin" with the context map naming experiment "1", which is what
     * makes the tools appear; the test without this map shows the button is not offered.
     */
    private PluginRun tool(String answers) throws Exception {
        return PluginRun.run(system, MainButtonForNotebook.class, "admin", null, answers, Map.of("experiment", "1"));
    }

    /**
     * Parses a new dump on every call, so it reflects all runs made so far; only the first element
     * of notebookExperiments is read.
     */
    private JsonNode experiment() throws Exception {
        return new ObjectMapper().readTree(system.dump()).path("notebookExperiments").get(0);
    }

    /**
     * Linear search by entry id over the current dump; returns null when no entry has that id,
     * which the delete test uses to prove removal.
     */
    private JsonNode entry(long id) throws Exception {
        for (JsonNode entry : experiment().path("entries")) {
            if (entry.get("id").asLong() == id) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Yields "name=value" strings in the dump's entry order, e.g. "Notes=Disabled" for key
     * entryStatus; an entry lacking the key gives nothing after the '='.
     */
    private List<String> entryValues(String key) throws Exception {
        List<String> values = new ArrayList<>();
        experiment().path("entries").forEach(e -> values.add(e.path("name").asText() + "=" + e.path(key).asText()));
        return values;
    }

    @Test
    void offeredOnlyOnAnOpenExperiment() throws Exception {
        // Started without the experiment context, the button must report itself not offered and
        // never open its tool list.
        PluginRun run = PluginRun.run(system, MainButtonForNotebook.class, "admin", null, "[]");
        assertTrue(run.output.contains("== not offered"), run.output);
        assertFalse(run.output.contains("== list dialog"), run.output);
    }

    @Test
    void viewExperimentRecordOpensItsRecord() throws Exception {
        // The tool returns a form directive, and the record it opens must be record 100.
        PluginRun run = tool("[\"View Experiment Record\"]");
        assertEquals(100, ((DataRecordFormDirective) run.result.getPluginDirective()).getDataRecord().getRecordId());
    }

    @Test
    void renameNotebookStoresTheNameAndKeepsItOnBlank() throws Exception {
        // A name of only spaces is ignored and "Buffer prep 7" stays; the second run shows a real
        // name is stored.
        tool("[\"Rename Notebook\", \"   \"]");
        assertEquals("Buffer prep 7", experiment().get("name").asText());
        tool("[\"Rename Notebook\", \"Buffer prep 8\"]");
        assertEquals("Buffer prep 8", experiment().get("name").asText());
    }

    @Test
    void enableAllEnablesOnlyEligibleEntries() throws Exception {
        // Three entries change, while Notes and Protocol PDF stay Disabled as not eligible; a
        // second run then finds nothing left to enable, which proves the first run's changes were
        // stored.
        PluginRun run = tool("[\"Enable all entries\"]");
        assertTrue(run.output.contains("Enabled 3 entries."), run.output);
        assertEquals(List.of("Experiment=Enabled", "Reagents=Enabled", "Samples=Enabled", "Notes=Disabled", "Protocol PDF=Disabled",
                "Chart=Enabled", "Viewer=Enabled"), entryValues("entryStatus"));
        run = tool("[\"Enable all entries\"]");
        assertTrue(run.output.contains("None of the entries can be set to Enabled."), run.output);
    }

    @Test
    void deleteEntriesRemovesThePickedOnesAndNothingOnAnEmptyPick() throws Exception {
        // The list answer picks the rows with StepId 5 and 7, so seven entries drop to five; an
        // empty pick afterwards cancels and leaves the count at 5.
        PluginRun run = tool("[\"Delete Entry\", [{\"StepId\": 5}, {\"StepId\": 7}]]");
        // the hidden experiment entry is numbered 0, the visible ones from 1
        assertTrue(run.output.contains("StepId=2, StepNumber=0") && run.output.contains("StepId=3, StepNumber=1"), run.output);
        assertEquals(5, experiment().path("entries").size());
        assertNull(entry(5));
        run = tool("[\"Delete Entry\", []]");
        assertTrue(run.output.contains("== cancelled"), run.output);
        assertEquals(5, experiment().path("entries").size());
    }

    @Test
    void notebookOptionsAreReplacedByTheTable() throws Exception {
        // The table answer has two rows with blank key or value plus one row NEW=n; afterwards
        // exactly two keys remain, OTHER with a null value and NEW with "n".
        tool("[\"View/Edit E-Notebook Options\", [{\"SAPIOADMIN_KEY\":\"\"}, {\"SAPIOADMIN_VALUE\":\"\"}, {\"SAPIOADMIN_KEY\":\"NEW\",\"SAPIOADMIN_VALUE\":\"n\"}]]");
        JsonNode options = experiment().get("options");
        assertEquals(2, options.size(), options.toString());
        assertTrue(options.get("OTHER").isNull() && options.get("NEW").asText().equals("n"), options.toString());
    }

    @Test
    void entryOptionsOfThePickedEntryAreReplaced() throws Exception {
        // Picks StepId 3, then gives an options table whose first row sets only a value. The
        // replace swaps the two keys into one fixed order, so the comparison holds whichever order
        // the dump writes them in.
        tool("[\"View/Edit entry options\", [{\"StepId\": 3}], [{\"EntryValue\":\"2\"}, {\"EntryKey\":\"NEW\",\"EntryValue\":\"x\"}]]");
        assertEquals("{\"MY_OPT\":\"2\",\"NEW\":\"x\"}", entry(3).get("options").toString().replace("\"NEW\":\"x\",\"MY_OPT\":\"2\"", "\"MY_OPT\":\"2\",\"NEW\":\"x\""));
        // With no table answer the stored options stay as they were, still two keys.
        tool("[\"View/Edit entry options\", [{\"StepId\": 3}]]");
        assertEquals(2, entry(3).get("options").size());
    }

    @Test
    void modifyFormulaFieldsListsTaggedFieldsAndStoresChangedTags() throws Exception {
        // The list leaves out the untagged Notes field. The first row's tag is changed, while the
        // empty second row keeps its existing tag "<!-- formula x*2 -->" on the second data type.
        PluginRun run = tool("[\"Modify Formula Fields\", [{\"Field Tag\":\"<!-- FORMULA a+b+c -->\"}, {}]]");
        assertFalse(run.output.contains("Field Backing Name=Notes"), run.output);
        JsonNode fields = experiment().get("dataTypes").get(1).get("fields");
        assertEquals("<!-- FORMULA a+b+c -->", fields.get(0).get("tag").asText());
        assertEquals("<!-- formula x*2 -->", fields.get(1).get("tag").asText());
    }

    @Test
    void addPredefinedFieldsOffersOnlyEnbFormAndTableEntries() throws Exception {
        // StepId 4 must not be offered. Temp and pH are appended after the existing three fields,
        // in the order picked, both to the type's field list and to the first form of its first
        // layout.
        PluginRun run = tool("[\"Add Predefined Fields to an Entry (ENB Types Only)\", [{\"StepId\": 3}], [{\"DataFieldName\":\"Temp\"},{\"DataFieldName\":\"pH\"}]]");
        assertFalse(run.output.contains("StepId=4"), run.output);
        JsonNode type = experiment().get("dataTypes").get(1);
        List<String> fields = new ArrayList<>();
        type.get("fields").forEach(f -> fields.add(f.get("dataFieldName").asText()));
        assertEquals(List.of("Reagent", "Amount", "Notes", "Temp", "pH"), fields);
        assertEquals("[\"Reagent\",\"Amount\",\"Notes\",\"Temp\",\"pH\"]", type.get("layouts").get(0).get("forms").get(0).get("fields").toString());
    }

    @Test
    void addEntryFillsItsChoicesFromItsListsAndAddsATableEntry() throws Exception {
        // Answers are the entry form, the list pick "Results" and the record ids 101 and 102. The
        // output must show the choices that were filled in for Layout Name and Form Names.
        PluginRun run = tool("[\"Add Entry\", {\"Entry Type\":\"Table\",\"Entry Name\":\"More samples\",\"Data Type\":\"Sample (Sample)\","
                + "\"Layout Name\":\"Standard (Default)\",\"Data Fields\":\"Sample ID (SampleId),Volume (Volume)\"}, [\"Results\"], [101, 102]]");
        assertTrue(run.output.contains("[Layout Name] choices [Standard (Default), Compact (Compact)]"), run.output);
        assertTrue(run.output.contains("[Form Names] choices [Main Form (Main), Extra Form (Extra)]"), run.output);
        // The new entry is the eighth (index 7). It keeps only the backing names inside the
        // parentheses, Default and ["SampleId","Volume"], and it stores tab 11, order 5 and
        // records [101,102].
        JsonNode added = experiment().get("entries").get(7);
        assertEquals("More samples|Table|11|5|Default|[\"SampleId\",\"Volume\"]|[101,102]", added.get("name").asText() + "|" + added.get("type").asText()
                + "|" + added.get("tab") + "|" + added.get("order") + "|" + added.get("dataTypeLayoutName").asText() + "|" + added.get("tableColumns")
                + "|" + added.get("records"));
        // With no form answer the run fails and the entry count stays at 8.
        run = tool("[\"Add Entry\"]");
        assertFalse(run.result.isSuccess());
        assertEquals(8, experiment().get("entries").size());
    }

    @Test
    void editEntryChangesThePickedEntry() throws Exception {
        // Editing StepId 4 narrows the Data Fields choices to Sample ID. Layout and field picks
        // are stored by their backing names, Compact and SampleId.
        PluginRun run = tool("[\"Edit Entry\", [{\"StepId\": 4}], {\"Entry Name\":\"Samples renamed\",\"Layout Name\":\"Compact (Compact)\","
                + "\"Data Fields\":\"Sample ID (SampleId)\",\"Hidden?\":true}]");
        assertTrue(run.output.contains("[Data Fields] choices [Sample ID (SampleId)]"), run.output);
        JsonNode edited = entry(4);
        assertEquals("Samples renamed|Compact|[\"SampleId\"]|true", edited.get("name").asText() + "|" + edited.get("dataTypeLayoutName").asText()
                + "|" + edited.get("tableColumns") + "|" + edited.get("hidden"));
        // StepId 5 has no data type, so the edit stops with that message.
        run = tool("[\"Edit Entry\", [{\"StepId\": 5}]]");
        assertTrue(run.output.contains("does not have a data type defined"), run.output);
    }

    /**
     * Pads the given rows with "{}" up to seven, one per entry of the experiment, e.g.
     * allRows("{}") gives "[{},{},{},{},{},{},{}]"; more than seven rows are kept as given.
     */
    private static String allRows(String... rows) {
        List<String> answer = new ArrayList<>(List.of(rows));
        while (answer.size() < 7) {
            answer.add("{}");
        }
        return "[" + String.join(",", answer) + "]";
    }

    @Test
    void editAllEntryVariablesWritesChangesAndRenumbers() throws Exception {
        // Row 2 gives Reagents Order 9.0 and a new name, and row 3 gives Samples a status. The
        // output must list the layout choices for row 2 as Default and Compact.
        PluginRun run = tool("[\"Edit All Entry Variables\", " + allRows("{}", "{\"Order\": 9.0, \"Entry Name\":\"Reagents B\"}",
                "{\"STATUS EditEntryVariablesButton\":\"Completed Approved\"}") + "]");
        assertTrue(run.output.contains("row 2: [Layout Name EditEntryVariablesButton] choices [Default, Compact]"), run.output);
        // sorted by the Order column (stable), then numbered from 0
        assertEquals(List.of("Experiment=0", "Reagents B=6", "Samples=3", "Notes=1", "Protocol PDF=2", "Chart=4", "Viewer=5"), entryValues("order"));
        // The status choice "Completed Approved" is stored without its space, while entry 5 keeps
        // Disabled.
        assertEquals("CompletedApproved", entry(4).get("entryStatus").asText());
        assertEquals("Disabled", entry(5).get("entryStatus").asText());
    }

    @Test
    void editAllEntryVariablesRefusesStaticViewOnTheTitleFormAndStoresNothing() throws Exception {
        // Static view on row 1, the title form entry, is refused, and the whole edit is dropped,
        // including the rename on row 2.
        PluginRun run = tool("[\"Edit All Entry Variables\", " + allRows("{\"Static View?\": true}", "{\"Entry Name\":\"Reagents B\"}") + "]");
        assertTrue(run.output.contains("The title form entry cannot be set to static view."), run.output);
        assertEquals("Reagents", entry(3).get("name").asText());
    }

    @Test
    void clearConversationHistoryDeletesOnlyThisExperimentsChats() throws Exception {
        // Conversations of tech tied to this experiment are removed, and only c-3 is left. A
        // second run then finds nothing to remove.
        PluginRun run = tool("[\"Clear Experiment Conversation History\"]");
        assertTrue(run.output.contains("Removing conversation from: tech"), run.output);
        JsonNode left = new ObjectMapper().readTree(system.dump()).get("conversations");
        assertEquals(1, left.size());
        assertEquals("c-3", left.get(0).get("conversationGuid").asText());
        run = tool("[\"Clear Experiment Conversation History\"]");
        assertTrue(run.output.contains("No Conversations Found"), run.output);
    }

    @Test
    void exportWritesTheOverviewAndOneSheetPerEntry() throws Exception {
        // Reads back the workbook the tool wrote to outDir. There is one overview sheet, then one
        // sheet per entry in entry order.
        PluginRun run = tool("[\"Export experiment details\"]");
        List<ExcelSpreadsheetData> sheets = ExcelSpreadsheetUtil.readSpreadsheet(Files.readAllBytes(new File(run.outDir, "buffer_prep_7.xlsx").toPath()));
        assertEquals(List.of("Template Overview", "Experiment", "Reagents", "Samples", "Notes", "Protocol PDF", "Chart", "Viewer"),
                sheets.stream().map(ExcelSpreadsheetData::getName).collect(Collectors.toList()));
        // The overview holds seven rows, one per entry. Row 1 is Reagents with its option shown as
        // "MY_OPT:::1", and row 6 is Viewer with its plugin class.
        List<Map<String, Object>> overview = sheets.get(0).getTable(7);
        assertEquals(7, overview.size());
        assertEquals("Reagents|ELNExperimentDetail|[MY_OPT:::1]", overview.get(1).get("Entry") + "|" + overview.get(1).get("Template Data Type")
                + "|" + overview.get(1).get("Tags"));
        assertEquals("com.example.Viewer", overview.get(6).get("Plugin"));
        // On the Samples sheet, row 1 describes the Volume field as a Double.
        List<Map<String, Object>> samples = sheets.get(3).getTable(6);
        assertEquals("Volume|Volume|Double", samples.get(1).get("Data Field Name") + "|" + samples.get(1).get("Display Name") + "|"
                + samples.get(1).get("Data Field Type"));
        // Joins the overview's first table and the Reagents sheet's first table, so one string
        // shows every placeholder filled and no "${" left.
        String all = sheets.get(0).getTable(0).toString() + sheets.get(2).getTable(0);
        // the placeholders: template details on the overview, entry details (here: who depends on Reagents) on its sheet
        assertTrue(all.contains("Buffer Prep") && all.contains("[TPL_TAG:::buffer] [FLAG]") && all.contains("Lab"), all);
        assertTrue(all.contains("Samples") && !all.contains("${"), all);
    }

    @Test
    void exportGivesRepeatedEntryNamesSheetsOfTheirOwn() throws Exception {
        // Renames entry 4 (Notes) to "Samples" and entry 5 (Protocol PDF) to "Samples 1".
        tool("[\"Edit All Entry Variables\", " + allRows("{}", "{}", "{}", "{\"Entry Name\":\"Samples\"}", "{\"Entry Name\":\"Samples 1\"}") + "]");
        PluginRun run = tool("[\"Export experiment details\"]");
        List<ExcelSpreadsheetData> sheets = ExcelSpreadsheetUtil.readSpreadsheet(Files.readAllBytes(new File(run.outDir, "buffer_prep_7.xlsx").toPath()));
        // A repeated name gets " 1" added. Notes becomes "Samples 1" because "Samples" is taken,
        // and Protocol PDF's "Samples 1" is then taken too, so it becomes "Samples 1 1".
        assertEquals(List.of("Template Overview", "Experiment", "Reagents", "Samples", "Samples 1", "Samples 1 1", "Chart", "Viewer"),
                sheets.stream().map(ExcelSpreadsheetData::getName).collect(Collectors.toList()));
    }
}
