/*
 * Tests run the data design tools of the general toolbar button through PluginRun, each on a
 * freshly loaded datadesign system. tool() builds the answer array with the tool name first,
 * followed by raw JSON answers for that tool's dialogs. Results are checked in three places: files
 * written to the run's outDir (text, Excel or zip), the printed output, and data type definitions
 * read back through a new StandinServer over the same system. Several tests run a tool again with
 * missing or empty answers to check that it cancels or writes nothing.
 */
package com.renlavex.devplugins.tools.maintoolbar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.renlavex.api.datatype.DataTypeDefinition;
import com.renlavex.api.datatype.fielddefinition.FieldDefinitionPosition;
import com.renlavex.api.datatype.fielddefinition.VeloxDoubleFieldDefinition;
import com.renlavex.devplugins.buttons.grouped.MainButtonForGeneral;
import com.renlavex.standin.PluginRun;
import com.renlavex.standin.StandinServer;
import com.renlavex.standin.StandinSystem;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.zip.ZipFile;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The data design tools of the general main toolbar button, started as the host starts them. */
class DataDesignToolsTest {
    /**
     * Also read as plain text by the logged-in test, which builds a changed copy of it.
     */
    static final String SYSTEM = "src/test/resources/datadesign/system.json";
    private StandinSystem system;

    @BeforeEach
    void load() throws Exception {
        system = PluginRun.load(SYSTEM);
    }

    /** Picks the tool from the general button, then gives the tool's own answers (JSON values). */
    private PluginRun tool(String name, String... answers) throws Exception {
        // Answers are pasted in as JSON text, so string answers carry their own quotes: tool("X",
        // "\"Plate\"") builds ["X", "Plate"], and with no answers the array holds only the name.
        return PluginRun.run(system, MainButtonForGeneral.class, "admin", null,
                "[\"" + name + "\"" + (answers.length == 0 ? "" : ", " + String.join(", ", answers)) + "]");
    }

    /**
     * Reads a file the tool wrote; an absent file makes the read throw, failing the test.
     */
    private static String file(PluginRun run, String name) throws Exception {
        return Files.readString(new File(run.outDir, name).toPath());
    }

    /**
     * File.list returns null when the directory is absent or cannot be read, and that case is
     * mapped to an empty list so tests can assert nothing was written.
     */
    private static List<String> outFiles(PluginRun run) {
        String[] names = run.outDir.list();
        return names == null ? List.of() : List.of(names);
    }

    private DataTypeDefinition type(String name) {
        // A new StandinServer on each call, built over the current system, so definitions read
        // here include every change made by earlier tool runs.
        return new StandinServer(system).getDataTypeManager(null).getDataTypeDefinition(name);
    }

    @Test
    void reportListsEachTypesLinksTagsAndSystemFieldsApart() throws Exception {
        String report = file(tool("Create a Data Type and Field Report"), "Result.txt");
        // Cuts out the Project section, from its header to the Sample header. Then it cuts the
        // user fields, between "Fields: " and "System Fields: ", so the test can show RecordId
        // appears only among system fields.
        String project = report.substring(report.indexOf("** Project(Project)"), report.indexOf("** Sample("));
        assertTrue(project.contains("Parent Types:\n\t\t- Directory\n\tChild Types:\n\t\t- Sample"), project);
        assertTrue(project.contains("Tags:\n\t\t- <!--MAIN-->\n\t\t- <!--TOP LEVEL-->"), project);
        String userFields = project.substring(project.indexOf("Fields: "), project.indexOf("System Fields: "));
        assertTrue(userFields.contains("- ProjectId (Project ID)\n\t\t\t- Type: String\n\t\t\t- Tag: Sample key"), userFields);
        assertFalse(userFields.contains("RecordId"), userFields);
        assertTrue(project.substring(project.indexOf("System Fields: ")).contains("- RecordId (Record ID)\n\t\t\t- Type: Long"), project);
    }

    @Test
    void excelHoldsEachTypesAttributesFieldsAndSortedPickLists() throws Exception {
        try (XSSFWorkbook book = new XSSFWorkbook(new FileInputStream(new File(tool("Export Data Type Excel").outDir, "DataDesignerSummary.xlsx")))) {
            Sheet types = book.getSheet("Data Types");
            Row budget = null;
            // Scans every row of the Data Types sheet for the one whose first cell reads Budget;
            // if several match, the last one is kept.
            for (Row row : types) {
                if (row.getCell(0) != null && "Budget".equals(row.getCell(0).toString())) {
                    budget = row;
                }
            }
            assertEquals("Double", budget.getCell(3).getStringCellValue());
            assertEquals(0.0, budget.getCell(9).getNumericCellValue());
            assertEquals(1000.0, budget.getCell(10).getNumericCellValue());
            assertEquals(2.0, budget.getCell(17).getNumericCellValue());
            assertEquals("N/A", budget.getCell(11).getStringCellValue());
            List<String> pickLists = new ArrayList<>();
            // Each pick list's name is followed by its values in sorted order, e.g. "1st Pass"
            // before "Done (old)" before "In Process" before "Received"; Unused List has no
            // values.
            book.getSheet("Picklists").forEach(row -> pickLists.add(row.getCell(0).getStringCellValue()));
            assertEquals(List.of("Sample Kind", "Blood", "Tissue", "Sample Status", "1st Pass", "Done (old)", "In Process", "Received",
                    "Unused List"), pickLists);
        }
    }

    @Test
    void pickListReferencesAreSelectionAndPickListFields() throws Exception {
        // Both selection and pick list fields count as references; the answer is a one-element
        // list of pick list names, and with no answer the run fails.
        assertTrue(tool("Find Pick List References On Data Types", "[\"Sample Kind\"]").output
                .contains("to pick list 'Sample Kind':\n   Sample\n   • Kind\n"));
        assertTrue(tool("Find Pick List References On Data Types", "[\"Sample Status\"]").output.contains("Sample\n   • Status\n"));
        assertTrue(tool("Find Pick List References On Data Types", "[\"Unused List\"]").output
                .contains("None of the data types have a reference to pick list 'Unused List'."));
        assertFalse(tool("Find Pick List References On Data Types").result.isSuccess());
    }

    @Test
    void dataTypeReferencesAreSearchedInWorkflowsTasksAndOtherTypes() throws Exception {
        // The name is given as " Sample " and still matches Sample, so the input is trimmed. Five
        // references are found across workflows, tasks and field tags.
        String output = tool("Find Data Type References in System", "\" Sample \"").output;
        assertTrue(output.contains("[Workflow: Sample Intake v2] Workflow description"), output);
        assertTrue(output.contains("(Task: Register) Task data type"), output);
        assertTrue(output.contains("(Task: Register) Task option value: SAMPLE_TYPE:::Sample"), output);
        assertTrue(output.contains("[Data Type: Project] (Field: ProjectId) Field tag: Sample key"), output);
        assertTrue(output.contains("Found 5 references to data type 'Sample' in system."), output);
        assertTrue(tool("Find Data Type References in System", "\"Plate\"").output.contains("Did not find any references to data type 'Plate'"));
        // A name of only a space gives neither a match nor a no-match message.
        assertFalse(tool("Find Data Type References in System", "\" \"").output.contains("references to data type"));
    }

    @Test
    void systemFieldsFormLaysOutStandardThenOtherThenParentLinkFields() throws Exception {
        // Picks Sample and Aliquot, then reads Sample's "System Fields" form sorted by order, as
        // name@column+span.
        tool("Format System Fields to Match Best Practices", "[\"Sample\", \"Aliquot\"]");
        List<String> placed = type("Sample").getDataTypeLayout("Default", null).getDataFormComponent("System Fields")
                .getFieldDefinitionPositionList().stream().sorted((a, b) -> Integer.compare(a.getOrder(), b.getOrder()))
                .map(p -> p.getDataFieldName() + "@" + p.getFormColumn() + "+" + p.getFormColumnSpan()).collect(Collectors.toList());
        // Fields of span 2 are paired into columns 0 and 2, while Notes takes all four columns
        // alone. The parent link fields RequestLink and ProjectLink come last.
        assertEquals(List.of("DataRecordName@0+2", "RecordId@2+2", "DateCreated@0+2", "CreatedBy@2+2", "Barcode@0+2", "Received@2+2",
                "Notes@0+4", "RequestLink@0+2", "ProjectLink@2+2"), placed);
        FieldDefinitionPosition aliquot = type("Aliquot").getDefaultDataTypeLayout(null).getFieldDefinitionPosition("AliquotId");
        // Aliquot's AliquotId on its default layout keeps a null column span; a run with no picks
        // cancels.
        assertNull(aliquot.getFormColumnSpan());
        assertTrue(tool("Format System Fields to Match Best Practices").output.contains("== cancelled"));
    }

    @Test
    void fieldDefinitionsAreUpdatedByNameOrTypeAndUnsupportedAttributesAsked() throws Exception {
        // Matches by field name, with " Volume " trimmed to Volume, and sets Description to
        // "Millilitres". The output must list the attribute choices.
        PluginRun run = tool("Update Data Field Definitions by Matching of Field Name or Field Type", "true", "[\"Data Field Name\"]",
                "{\"Data Field Name\": \" Volume \", \"QLK3K33KJ23LKRJ32RL3LKRJII2F\": \"Description\", \"AtributeValue\": \"Millilitres\"}");
        assertTrue(run.output.contains("Attribute Name (choices [Date Time Format, Default Value, Description,"), run.output);
        assertEquals("Millilitres", type("Sample").getVeloxFieldDefinition("Volume", null).getDescription());

        // Matches by field type Double. Maximum length is rejected for decimals, and a second form
        // that names only Precision still applies the 3 given before, on Project's Budget and
        // Aliquot's Rank alike.
        run = tool("Update Data Field Definitions by Matching of Field Name or Field Type", "true", "[\"Data Field Type\"]",
                "{\"Data Field Type\": \"Double\", \"QLK3K33KJ23LKRJ32RL3LKRJII2F\": \"Maximum Length (Numeric)\", \"AtributeValue\": \"3\"}",
                "true", "{\"QLK3K33KJ23LKRJ32RL3LKRJII2F\": \"Precision (Numeric)\"}");
        assertTrue(run.output.contains("Data Field Type (choices [Accession, Action, Boolean,"), run.output);
        assertTrue(run.output.contains("Unable to set a maximum length value on the Decimal field."), run.output);
        assertEquals(Short.valueOf((short) 3), ((VeloxDoubleFieldDefinition) type("Project").getVeloxFieldDefinition("Budget", null)).getPrecision());
        assertEquals(Short.valueOf((short) 3), ((VeloxDoubleFieldDefinition) type("Aliquot").getVeloxFieldDefinition("Rank", null)).getPrecision());
    }

    @Test
    void fieldDefinitionsAreNotUpdatedWhileOthersAreLoggedIn() throws Exception {
        // Writes a copy of the system with a second session for tech. The replace needs the
        // sessions text to appear exactly as written here.
        File variant = File.createTempFile("datadesign", ".json");
        Files.writeString(variant.toPath(), Files.readString(new File(SYSTEM).toPath())
                .replace("\"sessions\": [{ \"username\": \"admin\" }]", "\"sessions\": [{ \"username\": \"admin\" }, { \"username\": \"tech\" }]"));
        // Reassigning system makes tool() and type() both work on the copy.
        system = StandinSystem.load(variant);
        PluginRun run = tool("Update Data Field Definitions by Matching of Field Name or Field Type", "true", "[\"Data Field Name\"]",
                "{\"Data Field Name\": \"Volume\", \"QLK3K33KJ23LKRJ32RL3LKRJII2F\": \"Description\", \"AtributeValue\": \"x\"}", "false");
        assertTrue(run.output.contains("Unable to update fields while other users are logged in!"), run.output);
        assertNull(type("Sample").getVeloxFieldDefinition("Volume", null).getDescription());
    }

    @Test
    void tickedThemesAndHomepageLayoutsAreRemovedButNoLastOneOrDataTypeLayouts() throws Exception {
        // Picks three categories, then answers one table per category, ticking Remove? on one row
        // of each. The output must name the removed user theme.
        PluginRun run = tool("Remove Extra Layouts And Themes", "[\"User Themes\", \"System Themes\", \"Homepage Layouts\"]",
                "[{\"Remove?\": true}, {}]", "[{}, {\"Remove?\": true}]", "[{}, {\"Remove?\": true}]");
        assertTrue(run.output.contains("Removed User Theme: dark - Dark (11)"), run.output);
        // The text after the multi-select marker must not offer Data Type Layouts; the assertion
        // message gives the reason as no designer licence.
        assertFalse(run.output.split("== list dialog \\(multi-select\\)")[1].contains("Data Type Layouts"), "no designer licence");
        JsonNode dump = new ObjectMapper().readTree(system.dump());
        // One of each is left, and Sample still has both of its data type layouts.
        assertEquals("[\"contrast\"]", names(dump.get("userThemes"), "name"));
        assertEquals("[\"standard\"]", names(dump.get("systemThemes"), "name"));
        assertEquals("[\"home\"]", names(dump.get("homepageLayouts"), "layoutName"));
        assertEquals(2, type("Sample").getDataTypeLayoutList(null).size());

        // With only one system theme and one homepage layout left, nothing is removed, and an
        // empty category pick makes the run fail.
        run = tool("Remove Extra Layouts And Themes", "[\"System Themes\", \"Homepage Layouts\"]");
        assertTrue(run.output.contains("There are no extra system themes in the system."), run.output);
        assertTrue(run.output.contains("There are no extra homepage layouts in the system."), run.output);
        assertFalse(tool("Remove Extra Layouts And Themes", "[]").result.isSuccess());
    }

    /**
     * Builds text like ["contrast"] to compare with JSON; every space is stripped, including any
     * inside a name.
     */
    private static String names(JsonNode list, String key) {
        List<String> names = new ArrayList<>();
        list.forEach(node -> names.add("\"" + node.get(key).asText() + "\""));
        return names.toString().replace(" ", "");
    }

    @Test
    void dataTypeInterfacesAreOneFileOrAZip() throws Exception {
        // Ticks the third row and gives package com.acme.types. A single type is written as one
        // file, DT_Sample.java, and a field with no description shows "No description.".
        String sample = file(tool("Generate Data Type Interfaces", "[{}, {}, {\"SelectedDataType\": true}]", "\"com.acme.types\""),
                "DT_Sample.java");
        assertTrue(sample.startsWith("package com.acme.types;\n\n/**"), sample);
        assertTrue(sample.contains(" * A tube of material from a Project</p>"), sample);
        assertTrue(sample.contains("Field Type:</b> Picklist</p>"), sample);
        assertTrue(sample.contains("public static final String SAMPLE_ID = \"SampleId\";"), sample);
        assertTrue(sample.contains("\t * No description.</p>"), sample);

        PluginRun run = tool("Generate Data Type Interfaces", "[{}, {}, {}, {\"SelectedDataType\": true}, {\"SelectedDataType\": true}]", "\"\"");
        try (ZipFile zip = new ZipFile(new File(run.outDir, "DataTypeStrings.zip"))) {
            assertEquals(List.of("DT_Aliquot.java", "DT_ACME_Batch.java"), zip.stream().map(e -> e.getName()).collect(Collectors.toList()));
            String batch = new String(zip.getInputStream(zip.getEntry("DT_ACME_Batch.java")).readAllBytes());
            assertTrue(batch.startsWith("/**") && batch.contains("ACME_LOT_NUMBER = \"ACME_LotNumber\"") && !batch.contains("RelatedRecord"), batch);
        }
        // With no type ticked, nothing is written.
        assertEquals(List.of(), outFiles(tool("Generate Data Type Interfaces", "[{}]")));
    }

    @Test
    void pickListsInterfaceHasAnEnumPerListAndKeepsThePackage() throws Exception {
        // The package is answered through the form key shown here, and it is stored in the
        // "System:0" preferences under PICK LIST PACKAGE NAME.
        PluginRun run = tool("Generate Pick Lists Interface", "{\"t0zmxjb7yykcoij46lch\": \"com.acme.lists\"}");
        String source = file(run, "PickLists.java");
        // Enum constants keep the list's own order, unlike the sorted Excel sheet. A leading digit
        // gets "_" in front, and spaces and parentheses become "_", so "Done (old)" becomes
        // DONE__OLD_.
        assertTrue(source.contains("\tpublic enum SAMPLE_STATUS {\r\n\t\tRECEIVED(\"Received\"),\r\n\t\tIN_PROCESS(\"In Process\"),\r\n"
                + "\t\t_1ST_PASS(\"1st Pass\"),\r\n\t\tDONE__OLD_(\"Done (old)\");\r\n"), source);
        // A list with no values gives an enum holding only ";".
        assertTrue(source.contains("\tpublic enum UNUSED_LIST {\r\n\t\t;\r\n"), source);
        assertTrue(source.contains("return \"What a sample is\";") && source.contains("return 2;"), source);
        assertEquals("com.acme.lists", run.preferences("System:0").get("PICK LIST PACKAGE NAME"));
        // With no answer the form prompt is printed and nothing is written.
        assertTrue(tool("Generate Pick Lists Interface").output.contains("[t0zmxjb7yykcoij46lch] Package Name"));
        assertEquals(List.of(), outFiles(tool("Generate Pick Lists Interface")));
    }

    @Test
    void recordModelsWrapTheTypesFieldsAndStripTheNamespace() throws Exception {
        // Ticks rows 1 and 3, answers true, and sets the package, which is stored under RECORD
        // MODEL PACKAGE NAME.
        PluginRun run = tool("Generate RecordModel Wrapper Classes", "[{}, {\"Selected\": true}, {}, {\"Selected\": true}]", "true",
                "{\"k345j43l6546i45iejri\": \"com.acme.models\"}");
        assertEquals("com.acme.models", run.preferences("System:0").get("RECORD MODEL PACKAGE NAME"));
        Map<String, String> sources = new java.util.HashMap<>();
        try (ZipFile zip = new ZipFile(new File(run.outDir, "DataTypes.zip"))) {
            for (String name : List.of("BatchModel.java", "ProjectModel.java")) {
                sources.put(name, new String(zip.getInputStream(zip.getEntry(name)).readAllBytes()));
            }
        }
        String batch = sources.get("BatchModel.java");
        // With true, the ACME_ prefix is dropped from the class and constant names, while the
        // field name string keeps it.
        assertTrue(batch.contains("@ExemplarDataTypeModel(dataTypeName=\"ACME_Batch\")\r\npublic class BatchModel"), batch);
        assertTrue(batch.contains("LOT_NUMBER = \"ACME_LotNumber\"") && batch.contains("public void setLotNumber(String value)"), batch);
        assertFalse(batch.contains("RelatedRecord"), batch);
        String project = sources.get("ProjectModel.java");
        assertTrue(project.contains("public Double getBudget()") && project.contains("public void setBudget(Double value)"), project);
        // DateCreated gets a getter but no setter, and RecordId gets neither.
        assertTrue(project.contains("public Long getDateCreated()") && !project.contains("setDateCreated"), project);
        assertFalse(project.contains("getRecordId"), project);

        // With false, the prefix stays in the file name, ACME_BatchModel.java.
        run = tool("Generate RecordModel Wrapper Classes", "[{\"Selected\": true}, {\"Selected\": true}]", "false", "{}");
        assertTrue(outFiles(run).contains("DataTypes.zip"));
        try (ZipFile zip = new ZipFile(new File(run.outDir, "DataTypes.zip"))) {
            assertTrue(zip.getEntry("ACME_BatchModel.java") != null);
        }
        // With no row ticked, nothing is written.
        assertEquals(List.of(), outFiles(tool("Generate RecordModel Wrapper Classes", "[{}]", "true")));
    }
}
