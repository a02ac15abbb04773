/*
 * Tests run the record and report tools of the general toolbar button through PluginRun on the
 * records system, which each test reloads. run() puts the tool name first and then the raw JSON
 * answers; tick() builds table answers that select rows by index. Results are checked in written
 * files, the returned directive's records, printed output, and the system dump read through the
 * records helper. The export test reloads the system in the middle so the import runs on a fresh
 * copy, and the paging test writes an enlarged system file to load instead.
 */
package com.renlavex.devplugins.tools.maintoolbar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.renlavex.api.datarecord.DataRecord;
import com.renlavex.api.plugin.directive.DataRecordFormDirective;
import com.renlavex.api.plugin.directive.DataRecordTableDirective;
import com.renlavex.devplugins.buttons.grouped.MainButtonForGeneral;
import com.renlavex.standin.PluginRun;
import com.renlavex.standin.StandinSystem;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The record and report tools of the main toolbar, started from the general tool button. */
class RecordAndReportToolsTest {
    private static final String SYSTEM = "src/test/resources/records/system.json";
    /**
     * One mapper for parsing dumps, for editing the system file in the paging test and for quoting
     * the import path.
     */
    private static final ObjectMapper JSON = new ObjectMapper();
    private StandinSystem system;

    @BeforeEach
    void load() throws Exception {
        system = PluginRun.load(SYSTEM);
    }

    /**
     * Answers are JSON text joined by ", ", so quoted strings need their quotes inside the Java
     * literal.
     */
    private PluginRun run(String tool, String... answers) throws Exception {
        return PluginRun.run(system, MainButtonForGeneral.class, "admin", null, "[\"" + tool + "\"" + (answers.length == 0 ? "" : ", ")
                + String.join(", ", answers) + "]");
    }

    private static String file(PluginRun run, String name) throws Exception {
        return Files.readString(new File(run.outDir, name).toPath());
    }

    private JsonNode dump() throws Exception {
        return JSON.readTree(system.dump());
    }

    /**
     * Records of one type in dump order; the import test relies on this order to pick the copy it
     * added.
     */
    private List<JsonNode> records(String type) throws Exception {
        List<JsonNode> found = new ArrayList<>();
        dump().get("records").forEach(record -> {
            if (record.get("type").asText().equals(type)) {
                found.add(record);
            }
        });
        return found;
    }

    /** Table answer ticking the rows at the given indexes of a table of the given size. */
    private static String tick(String column, int size, int... rows) {
        // e.g. tick("Selected", 3, 1) gives "[{}, {"Selected": true}, {}]"; a row index at or past
        // size throws.
        List<String> answer = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            answer.add("{}");
        }
        for (int row : rows) {
            answer.set(row, "{\"" + column + "\": true}");
        }
        return answer.toString();
    }

    @Test
    void countsPickedTypesAndTheAuditLog() throws Exception {
        // rows: Aliquot, AssignedProcess, AuditEvent, Directory, Note, Plate, Process, ProcessWorkflow, Project, Request, Sample
        PluginRun run = run("Count records and audit log size", tick("Selected", 11, 0, 10));
        assertEquals("Auditlog size,3\n\nData Type Name,Record Count\nAliquot,2\nSample,2\n", file(run, "Record_and_auditlog_count.csv"));

        // With no pick, no file is sent to the user.
        run = run("Count records and audit log size");
        assertFalse(run.output.contains("== file to user"), run.output);
    }

    @Test
    void suggestsHighVolumeTypesWithTheirReferenceRowCounts() throws Exception {
        // Each suggestion shows its ancestor and reference row counts. A type with a parent is
        // followed by that parent, and an extension type is marked as such.
        String output = run("Find Potential High Volume Data Types in System").output;
        assertTrue(output.contains(" - Aliquot (Aliquot) (Ancestor Rows: 8 DataRecordRef Rows: 2)\n"), output);
        assertTrue(output.contains(" - Process Workflow (ProcessWorkflow) (Ancestor Rows: 2 DataRecordRef Rows: 2) ----HAS PARENT----> "
                + "Process (Process) (Ancestor Rows: 0 DataRecordRef Rows: 0)"), output);
        assertTrue(output.contains(" - Note (Note) [EXTENSION TYPE] (Ancestor Rows: 0 DataRecordRef Rows: 0)"), output);
        // several parent types, or already high volume
        assertFalse(output.contains("(Sample)") || output.contains("(AuditEvent)"), output);
    }

    @Test
    void clonesASystemReportUnderTheNewName() throws Exception {
        // The copy is the last report and keeps the source's root term and columns under a new id.
        run("Clone Custom Report", "\"Big samples\"", "\"Big samples v2\"");
        JsonNode reports = dump().get("customReports");
        JsonNode copy = reports.get(reports.size() - 1);
        assertEquals("Big samples v2", copy.get("name").asText());
        assertEquals(reports.get(0).get("rootTerm"), copy.get("rootTerm"));
        assertEquals(reports.get(0).get("columns"), copy.get("columns"));
        assertFalse(copy.get("id").asLong() == reports.get(0).get("id").asLong());

        // A blank new name cancels; the count is compared with the size read before this run.
        PluginRun blank = run("Clone Custom Report", "\"Big samples\"", "\"  \"");
        assertTrue(blank.output.contains("== cancelled"), blank.output);
        assertEquals(reports.size(), dump().get("customReports").size());
    }

    @Test
    void writesJavaCodeThatRebuildsTheReport() throws Exception {
        // With true, types and fields are named through model constants. The snippet file is named
        // after the report plus "JavaSnippet.txt".
        PluginRun run = run("Generate Java Code for Custom Report", "\"Big samples\"", "true");
        String code = file(run, "Big samplesJavaSnippet.txt");
        assertTrue(code.contains("ReportColumn column1 = customReport.addColumn(SampleModel.DATA_TYPE_NAME, SampleModel.SAMPLE_ID);\n"
                + "\t\tcolumn1.setHeader(\"ID\");\n\t\tcolumn1.setSortBy(1);\n\t\tcolumn1.setSortOrder(1);\n"
                + "\t\tReportColumn column2 = customReport.addColumn(RequestModel.DATA_TYPE_NAME, RequestModel.REQUEST_ID);\n"), code);
        assertTrue(code.contains("ReportTerm reportTerm3 = customReport.addTerm(SampleModel.DATA_TYPE_NAME, SampleModel.SAMPLE_ID, "
                + "ReportTerm.NOT_EQUAL_TO_OPERATOR, \"S-1\");"), code);
        // The tree joins terms 2 and 3 with OR and negates the result, then ANDs it with term 1 as
        // the root.
        assertTrue(code.contains("ReportTerm compositeTerm1 = customReport.combineTerms(reportTerm2, ReportTerm.OR_OPERATOR, reportTerm3);\n"
                + "\t\tcompositeTerm1.setNegated(true);\n"
                + "\t\tReportTerm compositeTerm2 = customReport.combineTerms(reportTerm1, ReportTerm.AND_OPERATOR, compositeTerm1);\n"
                + "\t\treturn customReport;"), code);
    }

    @Test
    void codeNamesConstantsByWordsAndQuotesPlainNames() throws Exception {
        // Field names become upper-case constants such as WELL_12_A and ABC.
        String code = file(run("Generate Java Code for Custom Report", "\"Plate wells\"", "true"), "Plate wellsJavaSnippet.txt");
        assertTrue(code.contains("addColumn(PlateModel.DATA_TYPE_NAME, PlateModel.WELL_12_A);\n\t\tReportColumn column2"), code);
        assertTrue(code.contains("addColumn(PlateModel.DATA_TYPE_NAME, PlateModel.ABC);\n\t\tcolumn2.setHeader(\"Code\");"), code);
        // a single term is the root itself
        assertTrue(code.contains("\t\treportTerm1.setNegated(true);\n\n\t\t//Build term tree\n\t\treturn customReport;"), code);

        // With false, the type and field names are written as quoted strings.
        code = file(run("Generate Java Code for Custom Report", "\"Plate wells\"", "false"), "Plate wellsJavaSnippet.txt");
        assertTrue(code.contains("customReport.addTerm(\"Plate\", \"PlateId\", ReportTerm.EQUAL_TO_OPERATOR, \"P-1\");"), code);

        // With no report picked, the run still succeeds but sends no file.
        PluginRun cancelled = run("Generate Java Code for Custom Report");
        assertTrue(cancelled.result.isSuccess() && !cancelled.output.contains("== file to user"), cancelled.output);
    }

    @Test
    void anExportImportsUnderAnotherParentInTheNextRun() throws Exception {
        // Exports Project record 2 as export.xml.zip. The system is reloaded, so the import runs
        // on a fresh copy.
        PluginRun export = run("Export Selected Records", "\"Project\"", "[2]");
        File zip = new File(export.outDir, "export.xml.zip");
        assertTrue(zip.isFile(), export.output);

        system = PluginRun.load(SYSTEM);
        // Answers true, then Directory 1 as parent, then the zip path quoted as a JSON string.
        PluginRun imported = run("Import Selected Records", "true", "\"Directory\"", "[1]", JSON.writeValueAsString(zip.getPath()));
        assertTrue(imported.result.isSuccess(), imported.output);
        List<JsonNode> projects = records("Project");
        assertEquals(2, projects.size());
        JsonNode copy = projects.get(1);
        assertEquals("PRJ-1", copy.get("fields").get("ProjectId").asText());
        // Directory 1 keeps project 2 and gains the copy after it.
        assertEquals(List.of(2L, copy.get("id").asLong()), longs(records("Directory").get(0).get("children")));
        // the sample under both the project and its request is imported once, with its aliquots
        assertEquals(3, records("Sample").size());
        JsonNode sample = records("Sample").get(2);
        assertEquals(12.5, sample.get("fields").get("Volume").asDouble());
        assertEquals(2, sample.get("children").size());
        long sampleId = sample.get("id").asLong();
        assertTrue(longs(copy.get("children")).contains(sampleId));

        // A cancelled import without a path fails, and an unchanged dump length is taken as proof
        // that nothing was added.
        int before = system.dump().length();
        PluginRun cancelled = run("Import Selected Records", "true", "\"Directory\"", "[1]");
        assertFalse(cancelled.result.isSuccess());
        assertEquals(before, system.dump().length());
    }

    private static List<Long> longs(JsonNode array) {
        List<Long> values = new ArrayList<>();
        array.forEach(value -> values.add(value.asLong()));
        return values;
    }

    @Test
    void createsHiddenRecordsAfterAskingAgainForABadCount() throws Exception {
        // "abc" and "501" are refused with their messages, and "2.9" then gives two records. The
        // table sets A-9 on the first, while the empty value on the second is stored as null.
        PluginRun run = run("Manage Hidden Records", "\"Aliquot (Aliquot)\"", "0", "\"abc\"", "\"501\"", "\"2.9\"",
                "[{\"AliquotId\": \"A-9\"}, {\"AliquotId\": \"\"}]");
        assertTrue(run.output.contains("Please enter a number.") && run.output.contains("Please enter a number between 1 and 500."), run.output);
        List<DataRecord> created = ((DataRecordTableDirective) run.result.getPluginDirective()).getDataRecordList();
        assertEquals(2, created.size());
        assertEquals("A-9", created.get(0).getValue("AliquotId", null));
        assertNull(created.get(1).getValue("AliquotId", null));
        // Two aliquots existed before, so four now.
        assertEquals(4, records("Aliquot").size());

        // Picking Sample record 5 opens it in a form.
        run = run("Manage Hidden Records", "\"Sample (Sample)\"", "1", "[5]");
        assertEquals(5, ((DataRecordFormDirective) run.result.getPluginDirective()).getDataRecord().getRecordId());
    }

    @Test
    void setsTheValuesOnEveryRecordPageByPage() throws Exception {
        ObjectNode root = (ObjectNode) JSON.readTree(new File(SYSTEM));
        ArrayNode records = (ArrayNode) root.get("records");
        // Adds 1001 aliquots with ids 100 to 1100; with the two already there, that makes 1003.
        for (int i = 0; i < 1001; i++) {
            records.addObject().put("type", "Aliquot").put("id", 100 + i).putObject("fields").put("AliquotId", "X-" + i);
        }
        // Writes the enlarged system under target and loads it in place of the normal one.
        File big = new File("target/records-big-system.json");
        JSON.writeValue(big, root);
        system = PluginRun.load(big.getPath());

        PluginRun run = run("Set Field Value on ALL Records of Type", "true", "[\"Aliquot\"]", tick("ADfaqadwkadsi45ASd", 1, 0),
                "{\"AliquotId\": \"SAME\"}");
        // Records are updated in pages: first 1000, then the remaining 3.
        assertTrue(run.output.contains("Completed updating 1000 records.") && run.output.contains("Completed updating 3 records."), run.output);
        assertTrue(run.output.contains("Retrieved and updated a total of 1003 Aliquot records."), run.output);
        assertTrue(records("Aliquot").stream().allMatch(r -> r.get("fields").get("AliquotId").asText().equals("SAME")));

        // With no row ticked, the run cancels.
        run = run("Set Field Value on ALL Records of Type", "true", "[\"Aliquot\"]", tick("ADfaqadwkadsi45ASd", 1));
        assertTrue(run.output.contains("== cancelled"), run.output);
    }

    /**
     * Form field keys used in the answer maps for the create-samples form.
     */
    private static final String COUNT = "TEMP23543534513345134";
    private static final String PROCESS = "TEMP35LK4354WRE";
    private static final String WORKFLOW = "TEMP34543543U943J039R";
    private static final String REQUEST = "TEMP32OIF34930R9UR93J";
    private static final String PROJECT = "TEMP35K3IO9FJ933R23R";
    private static final String PLATE = "TEMP54362546542365426";

    @Test
    void createsSamplesUnderANewRequestInTheProcessesFirstStep() throws Exception {
        // Creates three samples for process Extraction under new request REQ-7 in project PRJ-1,
        // with a plate. The output shows the workflow choices.
        PluginRun run = run("Create Samples for Process", "{\"" + COUNT + "\": 3, \"" + PROCESS + "\": \"Extraction\", \"" + REQUEST
                + "\": \"REQ-7\", \"" + PROJECT + "\": \"PRJ-1\", \"" + PLATE + "\": true}");
        assertTrue(run.output.contains("Workflow Name (default -- SELECT A VALUE --) (choices [Extract, Library Prep, Quant])"), run.output);
        assertTrue(run.output.contains("(choices [Extraction])") && run.output.contains("(choices [PRJ-1])"), run.output);
        List<DataRecord> samples = ((DataRecordTableDirective) run.result.getPluginDirective()).getDataRecordList();
        assertEquals(3, samples.size());
        List<String> types = new ArrayList<>();
        for (DataRecord sample : samples) {
            assertEquals("Ready for - Extract", sample.getValue("ExemplarSampleStatus", null));
            // Sample ids are the request id followed by a number padded to eight digits, e.g.
            // REQ-7_00000001.
            assertTrue(((String) sample.getValue("SampleId", null)).matches("REQ-7_0000000[123]"));
            types.add((String) sample.getValue("ExemplarSampleType", null));
            DataRecord request = sample.getParentList(null).stream().filter(p -> p.getDataTypeName().equals("Request")).findFirst().get();
            assertEquals("REQ-7", request.getValue("RequestId", null));
            // The new request counts 3 samples and has record 2 as its parent. Each sample is
            // assigned to step 1, with both of its record ids filled in.
            assertEquals(3L, request.getValue("NumberOfSamples", null));
            assertEquals(2L, request.getParentList(null).get(0).getRecordId());
            DataRecord assigned = sample.getParentList(null).stream().filter(p -> p.getDataTypeName().equals("AssignedProcess")).findFirst().get();
            assertEquals(1L, assigned.getValue("ProcessStepNumber", null));
            assertEquals(sample.getRecordId(), assigned.getValue("SampleRecordId", null));
            assertEquals(request.getRecordId(), assigned.getValue("RequestRecordId", null));
        }
        assertTrue(types.containsAll(List.of("Blood", "Tissue")), types.toString());
        // Samples get more than one sample type, both Blood and Tissue appear, and the plate is
        // named TestPlate_1.
        assertEquals("TestPlate_1", records("Plate").get(0).get("fields").get("PlateId").asText());
    }

    @Test
    void showsTheFormAgainUntilProcessAndWorkflowFit() throws Exception {
        // Three form answers: an unknown process, then an unknown workflow, then Quant on the
        // existing REQ-1. Answers given earlier, such as the count, stay in effect.
        PluginRun run = run("Create Samples for Process", "{\"" + COUNT + "\": 1, \"" + PROCESS + "\": \"Nope\"}",
                "{\"" + PROCESS + "\": \"Extraction\", \"" + WORKFLOW + "\": \"Missing\"}",
                "{\"" + WORKFLOW + "\": \"Quant\", \"" + REQUEST + "\": \"REQ-1\"}");
        assertTrue(run.output.contains("ERROR: Process \"Nope\" is not defined in the system."), run.output);
        assertTrue(run.output.contains("ERROR: Workflow \"Missing\" is not defined in the system."), run.output);
        DataRecord sample = ((DataRecordFormDirective) run.result.getPluginDirective()).getDataRecord();
        // The new sample is numbered 1 for REQ-1 with type DNA, and request record 3 now counts 2
        // samples.
        assertEquals("REQ-1_00000001", sample.getValue("SampleId", null));
        assertEquals("DNA", sample.getValue("ExemplarSampleType", null));
        assertEquals(2L, system.getRecord(3).getValue("NumberOfSamples", null));

        // Library Prep is not part of Extraction, so the run stops with an error; the sample count
        // stays at 3, the two original samples plus the one made above.
        run = run("Create Samples for Process", "{\"" + COUNT + "\": 1, \"" + PROCESS + "\": \"Extraction\", \"" + WORKFLOW + "\": \"Library Prep\"}");
        assertTrue(run.output.contains("ERROR: Process \"Extraction\" does not contain a Process Workflow named \"Library Prep\""), run.output);
        assertEquals(3, records("Sample").size());
    }
}
