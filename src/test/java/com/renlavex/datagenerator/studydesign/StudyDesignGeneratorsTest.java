/*
 * Tests StudyDesignDataGenerator and DemoStudyDesignDataGenerator. The first test shows that
 * PluginRun refuses both. The other tests build a generator, set its context and call runPlugin
 * directly, then read the records back from system.dump() as JSON. The helpers index the records
 * by id, then filter them by type or walk a parent's "children" id list, so the tests can check
 * how projects, studies, samples, receipts, dosing results and cages relate.
 */
package com.renlavex.datagenerator.studydesign;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.renlavex.standin.PluginContexts;
import com.renlavex.standin.PluginRun;
import com.renlavex.standin.StandinSystem;

import java.time.Year;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * Both generators name the study design licence feature, so the launcher refuses them; what lies
 * behind is tried on a generator built and given its context as the launcher would.
 */
class StudyDesignGeneratorsTest {
    private static final String SYSTEM = "src/test/resources/plugins/system.json";

    /**
     * Reads the "records" array of the dump into a map keyed by each record's "id", so children()
     * can turn child ids back into nodes.
     */
    private static Map<Long, JsonNode> records(StandinSystem system) throws Exception {
        Map<Long, JsonNode> records = new HashMap<>();
        new ObjectMapper().readTree(system.dump()).get("records").forEach(r -> records.put(r.get("id").asLong(), r));
        return records;
    }

    private static List<JsonNode> ofType(Map<Long, JsonNode> records, String type) {
        return records.values().stream().filter(r -> r.get("type").asText().equals(type)).collect(Collectors.toList());
    }

    /**
     * The parent's "children" array holds record ids. Each id is looked up in the map, and only
     * the nodes whose "type" matches are kept.
     */
    private static List<JsonNode> children(Map<Long, JsonNode> records, JsonNode parent, String type) {
        List<JsonNode> children = new ArrayList<>();
        parent.path("children").forEach(id -> children.add(records.get(id.asLong())));
        return children.stream().filter(c -> c.get("type").asText().equals(type)).collect(Collectors.toList());
    }

    /** Runs the action-menu generator in the context the launcher would give it and reads back the records. */
    private static Map<Long, JsonNode> runActionMenuGenerator() throws Throwable {
        StandinSystem system = PluginRun.load(SYSTEM);
        PluginContexts run = new PluginContexts(system, "admin", "[]", null);
        StudyDesignDataGenerator generator = new StudyDesignDataGenerator();
        // The context must be set before runPlugin, just as for the import in
        // DataGeneratorBaseTest.
        generator.setExemplarContext(run.context);
        generator.runPlugin(run.actionMenu());

        // The dump is taken after the run, so the map holds the records the generator made as well
        // as the ones loaded from the file.
        Map<Long, JsonNode> records = records(system);
        return records;
    }

    @Test
    void theLauncherRefusesBoth() throws Exception {
        StandinSystem system = PluginRun.load(SYSTEM);
        // The second generator gets focus record Project:200 and the first gets none. Each run's
        // output must contain "== refused".
        assertTrue(PluginRun.run(system, StudyDesignDataGenerator.class, "admin", null, "[]").output.contains("== refused"));
        assertTrue(PluginRun.run(system, DemoStudyDesignDataGenerator.class, "admin", "Project:200", "[]").output.contains("== refused"));
        // The record count is expected to be 5 after both refusals.
        assertEquals(5, records(system).size());
    }

    @Test
    void actionMenuGeneratorMakesProjectsWithStudiesAndIdentifiedSamples() throws Throwable {
        Map<Long, JsonNode> records = runActionMenuGenerator();
        // The ids are sorted so the list prints in a stable order in the failure message.
        List<String> projectIds = ofType(records, "Project").stream().map(p -> p.at("/fields/ProjectId").asText()).sorted().collect(Collectors.toList());
        assertEquals(6, projectIds.size());
        // a project's year is its random date's, so the ids are not in accession order
        assertTrue(projectIds.stream().anyMatch(id -> id.matches("P(" + Year.now() + "|" + Year.now().minusYears(1) + ")-0004")), projectIds.toString());
        assertEquals(3, ofType(records, "Agent").size(), "the stored Ibuprofen agent is reused");
        for (JsonNode study : ofType(records, "Study")) {
            String studyId = study.at("/fields/StudyId").asText();
            assertTrue(studyId.startsWith("ST-"), study.toString());
            assertTrue(children(records, study, "Subject").size() >= 3);
            for (JsonNode sample : children(records, study, "Sample")) {
                assertTrue(sample.at("/fields/SampleId").asText().startsWith(studyId + " "), sample.toString());
                // get(0) fails if a sample has no SampleReceipt child, so every sample is checked
                // to have one. Its StudyId must equal the study's, and ReceivedBy must be the
                // running user, "admin".
                JsonNode receipt = children(records, sample, "SampleReceipt").get(0);
                assertEquals(studyId, receipt.at("/fields/StudyId").asText());
                assertEquals("admin", receipt.at("/fields/ReceivedBy").asText());
            }
        }
        for (JsonNode task : ofType(records, "StudyTask")) {
            assertTrue(task.at("/fields/StudyId").asText().startsWith("ST-"), task.toString());
        }
    }

    @Test
    void completedTasksKeepTheTreatmentsDoseAndTheirOwnDate() throws Throwable {
        Map<Long, JsonNode> records = runActionMenuGenerator();
        for (JsonNode dosing : ofType(records, "DosingResult")) {
            // Joining four fields with spaces checks all of them in one assertion against "mg Oral
            // Solution Fixed".
            assertEquals("mg Oral Solution Fixed", dosing.at("/fields/DoseUnit").asText() + " " + dosing.at("/fields/RouteOfAdministration").asText()
                    + " " + dosing.at("/fields/Formulation").asText() + " " + dosing.at("/fields/DoseType").asText(), dosing.toString());
            assertTrue(dosing.at("/fields/ActualDose").asDouble() >= 1.0, dosing.toString());
        }
        for (JsonNode sample : ofType(records, "Sample")) {
            JsonNode receipt = children(records, sample, "SampleReceipt").get(0);
            // A sample must not be received before it is collected, so its collection time must be
            // at or before the ReceivedDate of its receipt.
            assertTrue(sample.at("/fields/CollectionDateTime").asLong() <= receipt.at("/fields/ReceivedDate").asLong(), sample.toString());
        }
    }

    @Test
    void projectFormGeneratorAddsAStudyAndCagesSubjectsInEmptyCages() throws Throwable {
        StandinSystem system = PluginRun.load(SYSTEM);
        // 200L is the focus record, the project that record 200 in the file stands for, so the
        // form-toolbar run adds its Study under that project.
        PluginContexts run = new PluginContexts(system, "admin", "[]", 200L);
        DemoStudyDesignDataGenerator generator = new DemoStudyDesignDataGenerator();
        generator.setExemplarContext(run.context);
        generator.runPlugin(run.formToolbar());

        Map<Long, JsonNode> records = records(system);
        List<JsonNode> studies = children(records, records.get(200L), "Study");
        assertEquals(1, studies.size());
        // "ST-00001" is the only study, and it is a child of record 200.
        assertEquals("ST-00001", studies.get(0).at("/fields/StudyId").asText());
        assertTrue(ofType(records, "TumorVolume").size() > 0);
        // Only subjects whose StorageLocationBarcode is text are counted, grouped by barcode. The
        // assertion then requires a single cage, CAGE-1, holding at most 5 of them.
        Map<String, Long> caged = ofType(records, "Subject").stream().filter(s -> s.at("/fields/StorageLocationBarcode").isTextual())
                .collect(Collectors.groupingBy(s -> s.at("/fields/StorageLocationBarcode").asText(), Collectors.counting()));
        assertTrue(caged.keySet().equals(java.util.Set.of("CAGE-1")) && caged.get("CAGE-1") <= 5, caged.toString());
    }
}
