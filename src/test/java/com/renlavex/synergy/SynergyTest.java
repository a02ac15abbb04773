package com.renlavex.synergy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.renlavex.api.datatype.datatypelayout.DataTypeLayout;
import com.renlavex.api.datatype.fielddefinition.VeloxFieldDefinition;
import com.renlavex.api.servermanager.DataTypeManager;
import com.renlavex.devplugins.buttons.grouped.MainButtonForGeneral;
import com.renlavex.standin.PluginRun;
import com.renlavex.standin.ScriptedClientCallback;
import com.renlavex.standin.StandinContext;
import com.renlavex.standin.StandinServer;
import com.renlavex.standin.StandinSystem;
import com.renlavex.synergy.config.ConfigManager;
import com.renlavex.synergy.diff.AttributeDiff;
import com.renlavex.synergy.pojo.change.ChangeType;
import com.renlavex.synergy.pojo.change.SynergyChange;
import com.renlavex.synergy.pojo.datatype.VeloxFieldDefinitionPojo;
import com.renlavex.synergy.pojo.picklist.PickListConfigPojo;
import com.renlavex.synergy.process.SynergyChangeProcessorManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The synergy diff and import, the configuration export and the change processors, on a small
 * system (src/test/resources/synergy/system.json) whose export is edited as a user would.
 */
class SynergyTest {
    /**
     * The first answer of each PluginRun script below, choosing the synergy tool on
     * MainButtonForGeneral; the string must match that option's text.
     */
    private static final String TOOL = "View a synergy diff and/or import";
    private StandinSystem system;
    /**
     * Transcript of the dialogs shown by every context built through context(), shared by all
     * contexts made in one test; the export test parses the written file's path out of it.
     */
    private final ByteArrayOutputStream dialogs = new ByteArrayOutputStream();
    /**
     * Both the callback's files sent to the user and the zips built by ssg() go here, under
     * target.
     */
    private final File outDir = new File("target/synergy-test");

    @BeforeEach
    void load() throws Exception {
        // A fresh system per test, so an import or deletion done by one test never shows in
        // another test's dump.
        system = PluginRun.load("src/test/resources/synergy/system.json");
        // as on a real server, the config types have a default layout
        DataTypeManager types = new StandinServer(system).getDataTypeManager(null);
        for (String type : List.of("ExemplarConfig", "ClientConfigurations")) {
            DataTypeLayout layout = new DataTypeLayout("Default", type + " layout", null);
            layout.setDefaultLayout(true);
            types.getDataTypeDefinition(type).setDataTypeLayout(layout, null);
        }
    }

    /**
     * The answers must parse to a JSON array; "[]" scripts no answers at all.
     */
    private StandinContext context(String answers) throws Exception {
        ArrayNode array = (ArrayNode) new ObjectMapper().readTree(answers);
        ScriptedClientCallback callback = new ScriptedClientCallback(array, outDir, new PrintStream(dialogs, true, StandardCharsets.UTF_8), system);
        return new StandinContext(new StandinServer(system), system.getUser("admin"), callback);
    }

    /** The system's synergy XML, exported as ImportSynergy exports it. */
    private String export() throws Throwable {
        StandinContext context = context("[]");
        // With all three flags false and the same empty script, exportConfigsToFile returns null
        // (end of exportWithTheUsersChoicesWritesTheBundle), so this helper depends on the flags
        // being true.
        byte[] ssg = new ConfigManager(context).exportConfigsToFile(true, true, true).getFileBytes();
        // The .ssg bytes are a zip, and extractSynergyXmlFromZip takes the XML back out of it, the
        // reverse of what ssg() does for edited text.
        return new String(new ImportSynergy(context).extractSynergyXmlFromZip("export", ssg), StandardCharsets.UTF_8);
    }

    /** The export with a field added, a field's type changed, a pick list entry added and a report removed. */
    private String edited() throws Throwable {
        // Each edit is a text match on the export. The Budget replace needs the newline and eight
        // spaces of indentation exactly as exported, and String.replace changes nothing when it
        // finds no match, so a format change only shows up as failing assertions later. The report
        // removal is a dotall, non-greedy match that ends at the first closing CustomReport tag.
        // The Concentration field goes in right after the first Sample name and id pair, which is
        // kept through $1.
        return export()
                .replace("<DataFieldName>Budget</DataFieldName>\n        <DataFieldType>DOUBLE", "<DataFieldName>Budget</DataFieldName>\n        <DataFieldType>STRING")
                .replace("<PickListEntry>Approved</PickListEntry>", "<PickListEntry>Approved</PickListEntry><PickListEntry>Rejected</PickListEntry>")
                .replaceAll("(?s)<CustomReport>\\s*<reportName>Large samples.*?</CustomReport>", "")
                .replaceFirst("(<DataTypeName>Sample</DataTypeName>\\s*<DataTypeId>\\d+</DataTypeId>)",
                        "$1<VeloxFieldDefinition><DataTypeName>Sample</DataTypeName><DataFieldName>Concentration</DataFieldName>"
                                + "<DataFieldType>DOUBLE</DataFieldType><DisplayName>Concentration</DisplayName><Required>false</Required></VeloxFieldDefinition>");
    }

    /** A synergy file as the user has it: a zip holding the XML. */
    private File ssg(String xml) throws Exception {
        // nanoTime makes each call's file name distinct, so a test that builds several files never
        // overwrites one it still needs.
        File file = new File(outDir, "edited-" + System.nanoTime() + ".ssg");
        Files.createDirectories(outDir.toPath());
        // Closing the stream writes the zip's central directory, so the file can only be read once
        // this block has ended.
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(file.toPath()))) {
            zip.putNextEntry(new ZipEntry("SynergyData.ssg"));
            zip.write(xml.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    private static List<String> listItems(String output, String title) {
        // Keeps the text after the first header with this title, drops the rest of the header
        // line, then takes consecutive lines starting with three spaces, a dash and a space,
        // stripping those five characters: "== list dialog: T\n   - a\n   - b\nx" gives [a, b]. A
        // missing title makes index 1 throw, and the title is read as a regex by split.
        return output.split("== list dialog: " + title)[1].lines().skip(1).takeWhile(line -> line.startsWith("   - "))
                .map(line -> line.substring(5)).collect(Collectors.toList());
    }

    @Test
    void importSynergyListsTheEditsAndImportsTheFile() throws Throwable {
        File file = ssg(edited());
        // Script: the tool option, the file path, an empty selection for the differences list,
        // then true to the import question.
        PluginRun run = PluginRun.run(system, MainButtonForGeneral.class, "admin", null, "[\"" + TOOL + "\", \"" + file.getPath() + "\", [], true]");
        // the removed report is a deletion, which the tool does not list
        assertEquals(List.of("[DataTypeDefinition] Project -> {[VeloxFieldDefinition] Budget -> [DataFieldType] Changed from (DOUBLE) to (STRING)},",
                "[DataTypeDefinition] Sample -> {[VeloxFieldDefinition] Concentration (NEW)},",
                "[PickListConfig] SampleStatus -> {[PickListEntry] null (NEW)},"), listItems(run.output, "Synergy Differences"));
        String dump = system.dump();
        assertTrue(dump.contains("synergy import of " + file.getPath()), dump);
        // The greedy (?s).* leaves the type of the last "Budget" entry in $1; if the pattern
        // misses, replaceAll returns the whole dump and assertEquals fails.
        assertEquals("STRING", system.dump().replaceAll("(?s).*\"Budget\",\\s*\"type\" : \"(\\w+)\".*", "$1"));
        assertTrue(dump.contains("\"Concentration\""), dump);
        assertTrue(dump.contains("\"entries\" : [ \"Received\", \"Approved\", \"Rejected\" ]"), dump);
    }

    @Test
    void importSynergyStopsOnNoChangesNoFileOrNoSynergy() throws Throwable {
        // The unedited export yields no changes, so a script with only the tool option and the
        // path is enough.
        PluginRun run = PluginRun.run(system, MainButtonForGeneral.class, "admin", null, "[\"" + TOOL + "\", \"" + ssg(export()).getPath() + "\"]");
        assertTrue(run.output.contains("No Changes"), run.output);
        // "no" to the import leaves the system as it was
        run = PluginRun.run(system, MainButtonForGeneral.class, "admin", null, "[\"" + TOOL + "\", \"" + ssg(edited()).getPath() + "\", [], false]");
        assertTrue(run.output.contains("Import Changes?"), run.output);
        assertFalse(system.dump().contains("synergy import"));
        // Only the tool answer: the file dialog gets no path, and the run ends before any
        // differences list.
        run = PluginRun.run(system, MainButtonForGeneral.class, "admin", null, "[\"" + TOOL + "\"]");
        assertTrue(run.output.contains("Select a Synergy") && !run.output.contains("Synergy Differences"), run.output);
        File notSynergy = new File(outDir, "plain.ssg");
        // Raw XML that is not zipped, so the extraction fails with the message checked below.
        Files.write(notSynergy.toPath(), "<VeloxRoot/>".getBytes(StandardCharsets.UTF_8));
        Exception error = assertThrows(Exception.class,
                () -> PluginRun.run(system, MainButtonForGeneral.class, "admin", null, "[\"" + TOOL + "\", \"" + notSynergy.getPath() + "\"]"));
        assertTrue(error.getMessage().contains("is missing the synergy xml"), error.getMessage());
    }

    @Test
    void exportWithTheUsersChoicesWritesTheBundle() throws Throwable {
        // Three tables answered in order: data types with Sample unchecked, a field table choosing
        // Theme, and an empty third.
        String answers = "[[{\"Select\": true, \"DataTypeName\": \"Project\"}, {\"Select\": false, \"DataTypeName\": \"Sample\"},"
                + " {\"Select\": true, \"DataTypeName\": \"ClientConfigurations\"}], [{\"Select\": true, \"DataFieldName\": \"Theme\"}], []]";
        new ConfigManager(context(answers)).exportConfigs(false, false, false);
        String output = dialogs.toString(StandardCharsets.UTF_8);
        // the stored choices are offered checked
        assertTrue(output.contains("Configuration Data Types") && output.contains("Client Configuration Fields"), output);
        // The greedy prefix keeps the path after the last "== file to user: " marker, up to the
        // next space.
        String file = output.replaceAll("(?s).*== file to user: (\\S+) .*", "$1");
        // Only the shape of the date is checked (four digits, two, two), not its value.
        assertTrue(file.matches(".*system_config_\\d{4}-\\d\\d-\\d\\d\\.bundle"), file);
        try (ZipFile zip = new ZipFile(file)) {
            String manifest = new ObjectMapper().readTree(zip.getInputStream(zip.getEntry("manifest.json"))).toString();
            // Sample was unchecked and so is absent from dataTypes; the Theme choice appears under
            // exemplarConfigFields, and the empty third answer leaves clientConfigFields empty.
            assertEquals("{\"dataTypes\":{\"Project\":false,\"ClientConfigurations\":true},\"exemplarConfigFields\":[\"Theme\"],\"clientConfigFields\":[]}", manifest);
            assertTrue(new String(zip.getInputStream(zip.getEntry("records/Project.json")).readAllBytes()).contains("PRJ-1"));
            assertTrue(zip.getEntry("synergy.ssg") != null);
        }

        // cancelling the first table exports nothing
        dialogs.reset();
        // Returns null rather than throwing, whereas export() makes the same call with the same
        // empty script but all flags true and does get a file.
        assertNull(new ConfigManager(context("[]")).exportConfigsToFile(false, false, false));
    }

    private SynergyChange change(Collection<SynergyChange> changes, String tag, String name) {
        // Stream order decides when several changes share a tag and name; with none, orElseThrow
        // throws NoSuchElementException and the test fails there.
        return changes.stream().filter(c -> c.getSynergyComponentXmlTag().equals(tag) && c.getChangedObjectName().equals(name)).findFirst().orElseThrow();
    }

    private static SynergyChange deleted(String tag, String name) {
        // Only the tag, the change type and the name are set; the nested changes and the synergy
        // file are left as the constructor gives them.
        SynergyChange change = new SynergyChange();
        change.setSynergyComponentXmlTag(tag);
        change.setChangeType(ChangeType.DELETED);
        change.setChangedObjectName(name);
        return change;
    }

    @Test
    void appliedChangesLeaveNoDifference() throws Throwable {
        String editedXml = edited();
        Synergy edited = Synergy.read(editedXml.getBytes(StandardCharsets.UTF_8));
        // Copied into an ArrayList so the report deletion can be added below; edited is the newer
        // side and the fresh export the older, which gives DOUBLE to STRING for Budget.
        Collection<SynergyChange> changes = new ArrayList<>(edited.compareTo(Synergy.read(export().getBytes(StandardCharsets.UTF_8))));
        // the diff drops changes with no nested changes, so a removed report comes as a manifest gives it
        assertEquals(3, changes.size());
        changes.add(deleted("CustomReport", "Large samples:::false"));
        // what the processors do not convert themselves goes through the host's import of the file
        change(changes, "PickListConfig", "SampleStatus").setSynergyFile("edited.ssg");
        change(changes, "DataTypeDefinition", "Project").setSynergyFile("edited.ssg");

        StandinContext context = context("[]");
        // Sample carries no synergy file and is applied by its processor directly; the map key
        // must equal the name set on the other changes, and its value is the zipped edited XML
        // from ssg().
        context.getInstance(SynergyChangeProcessorManager.class).applyChangesToSystem(new ArrayList<>(changes),
                Map.of("edited.ssg", Files.readAllBytes(ssg(editedXml).toPath())));

        // Wrapped in an ArrayList because List.equals matches only another List and compareTo
        // returns a Collection; empty means the re-export now equals the edited file.
        assertEquals(List.of(), new ArrayList<>(edited.compareTo(Synergy.read(export().getBytes(StandardCharsets.UTF_8)))));
        assertTrue(system.dump().contains("synergy import of edited.ssg"));
    }

    @Test
    void anElnDataTypeNameAgainstNoValueIsADifference() {
        List<AttributeDiff> diff = new ArrayList<>();
        // The call passes the ELN name third and null fourth, while the expected diff holds null
        // second and the name third, so the test fixes that order as it stands.
        assertTrue(new VeloxFieldDefinitionPojo().handleSpecialAttributeLogic(diff, "DataTypeName", "ELNExperimentDetail_1", null));
        assertEquals(List.of(new AttributeDiff("DataTypeName", null, "ELNExperimentDetail_1")), diff);
    }

    @Test
    void removingANestedChangeThatMatchesNoPartFails() throws Throwable {
        Synergy edited = Synergy.read(edited().getBytes(StandardCharsets.UTF_8));
        // Sample's first nested change is the new Concentration field, the only field edit that
        // edited() makes to Sample.
        SynergyChange sample = change(edited.compareTo(Synergy.read(export().getBytes(StandardCharsets.UTF_8))), "DataTypeDefinition", "Sample");
        // the new field's change, pointed at a field the file does not hold
        sample.getNestedChanges().get(0).setChangedObjectName("Weight");
        // removeChanges looks up the part named by each nested change and throws when the file
        // holds none.
        Exception error = assertThrows(UnsupportedOperationException.class, () -> edited.removeChanges(List.of(sample)));
        assertTrue(error.getMessage().startsWith("Missing a synergy pojo for: "), error.getMessage());
    }

    @Test
    void aPickListWithAnEmptyEntryListIsReadWithNoEntries() throws Throwable {
        // Each key maps to a list, even the single pick list name, and the entry list is empty.
        Map<String, Object> config = new HashMap<>(Map.of("pickListName", List.of("SampleStatus"), "PickListEntry", new ArrayList<>()));
        PickListConfigPojo pickList = PickListConfigPojo.extractPickListConfigs(new HashMap<>(Map.of("PickListConfig", List.of(config)))).iterator().next();
        // getSubComponentsSingleCollection prints as [] when no entries were read.
        assertEquals("SampleStatus []", pickList.getName() + " " + pickList.getSubComponentsSingleCollection());
    }

    @Test
    void processorsApplyWhatTheyCanAndRefuseTheRest() throws Throwable {
        Collection<SynergyChange> changes = Synergy.read(edited().getBytes(StandardCharsets.UTF_8))
                .compareTo(Synergy.read(export().getBytes(StandardCharsets.UTF_8)));
        StandinContext context = context("[]");
        SynergyChangeProcessorManager manager = context.getInstance(SynergyChangeProcessorManager.class);
        // Empty file map: the Sample change has no synergy file, and its processor adds the new
        // DOUBLE field by itself.
        manager.applyChangesToSystem(List.of(change(changes, "DataTypeDefinition", "Sample")), Map.of());
        VeloxFieldDefinition<?> added = context.getDataMgmtServer().getDataTypeManager(null).getDataTypeDefinition("Sample")
                .getVeloxFieldDefinition("Concentration", null);
        assertEquals("DOUBLE Concentration", added.getDataFieldType() + " " + added.getDisplayName());
        // No host import was recorded, so nothing went through a synergy file.
        assertFalse(system.dump().contains("synergy import"));

        // A field type change that comes with no file is refused with this exact message rather
        // than converted.
        Exception error = assertThrows(IllegalStateException.class, () -> manager.applyChangesToSystem(
                List.of(change(changes, "DataTypeDefinition", "Project")), Map.of()));
        assertEquals("Don't know how to convert a 'DOUBLE' field to a 'STRING' field.", error.getMessage());
        error = assertThrows(IllegalStateException.class, () -> manager.applyChangesToSystem(
                List.of(change(changes, "PickListConfig", "SampleStatus")), Map.of()));
        assertTrue(error.getMessage().startsWith("NEW and CHANGED changes for Pick List Configs should be handled by a synergy file"));

        // Gadget is first in the list, yet the report deletion after it was still applied, so the
        // unknown tag is reported only after the known changes have run.
        error = assertThrows(IllegalStateException.class, () -> manager.applyChangesToSystem(
                List.of(deleted("Gadget", "x"), deleted("CustomReport", "Large samples:::false")), Map.of()));
        assertEquals("Found unhandled changes for xmlTag: 'Gadget'", error.getMessage());
        // the known change was applied before the unknown one stopped the run
        assertFalse(system.dump().contains("Large samples"));
    }
}
