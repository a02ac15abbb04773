/*
 * Tests ApplySystemUpdate by running it through PluginRun as different users on a system loaded
 * from JSON, then reading system.dump(). Each run's output is put into the dump under "output", so
 * one node holds both the result and the system's state. The tests check the flags, pick lists,
 * ranges, template options, column spans and display names set for admin, and what changes on a
 * system where saas is set. They also check that users without the needed privileges are not
 * offered the button, and that their system stays unchanged.
 */
package com.renlavex.devplugins.buttons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.renlavex.standin.PluginRun;
import com.renlavex.standin.StandinSystem;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** The action menu's "Apply Dev Tool System / Update For Baseline", started as the host starts it. */
class ApplySystemUpdateTest {
    private static final String SYSTEM = "src/test/resources/plugins/system.json";

    /**
     * The dump is cast to ObjectNode so the run's output can be added under "output" next to the
     * system's own keys.
     */
    private static JsonNode run(StandinSystem system, String user) throws Exception {
        PluginRun run = PluginRun.run(system, ApplySystemUpdate.class, user, null, "[]");
        return ((com.fasterxml.jackson.databind.node.ObjectNode) new ObjectMapper().readTree(system.dump())).put("output", run.output);
    }

    /**
     * A linear search that returns the first node whose key, read as text, equals value, or null
     * when none does. The callers dereference the result at once, so a missing node makes the test
     * fail with an exception.
     */
    private static JsonNode byKey(JsonNode array, String key, String value) {
        for (JsonNode node : array) {
            if (node.path(key).asText().equals(value)) {
                return node;
            }
        }
        return null;
    }

    @Test
    void restrictsTheSystemToTheBaseline() throws Exception {
        JsonNode dump = run(PluginRun.load(SYSTEM), "admin");
        // A successful run ends its output with "Done!" followed by the success result line.
        // endsWith checks that nothing more is printed after it.
        assertTrue(dump.get("output").asText().endsWith("Done!\n== result: success\n"), dump.get("output").asText());
        // Every ENB field set must become admin-only, and every chart of dashboard d-1 must skip
        // data record updates.
        dump.get("enbFieldSets").forEach(set -> assertTrue(set.get("elnAdminOnly").asBoolean(), set.toString()));
        byKey(dump.get("dashboards"), "guid", "d-1").get("charts").forEach(c -> assertTrue(c.get("skipDataRecordUpdates").asBoolean()));

        JsonNode sample = dump.at("/dataTypeFlags/Sample");
        assertTrue(sample.get("showInKnowledgeGraph").asBoolean());
        // Sample is shown in the knowledge graph and Widget is not.
        assertFalse(dump.at("/dataTypeFlags/Widget/showInKnowledgeGraph").asBoolean());
        // Status and Widget's Kind both get the "Accept/Reject" pick list, while Sample's Grade
        // keeps "Grades".
        assertEquals("Accept/Reject", sample.at("/fields/Status/pickListName").asText());
        assertEquals("Grades", sample.at("/fields/Grade/pickListName").asText());
        assertEquals("Accept/Reject", dump.at("/dataTypeFlags/Widget/fields/Kind/pickListName").asText());
        // Conc gets these two bounds, equal in size and opposite in sign, while Volume keeps its
        // maximum of 50.
        assertEquals(9.999999999999999E125, sample.at("/fields/Conc/maxValue").asDouble());
        assertEquals(-9.999999999999999E125, sample.at("/fields/Conc/minValue").asDouble());
        assertEquals(50.0, sample.at("/fields/Volume/maxValue").asDouble());
        // StudySubject is shown in the knowledge graph, while Owner and Widget's Parent are not.
        assertTrue(sample.at("/fields/StudySubject/showInKnowledgeGraph").asBoolean());
        assertFalse(sample.at("/fields/Owner/showInKnowledgeGraph").asBoolean());
        assertFalse(dump.at("/dataTypeFlags/Widget/fields/Parent/showInKnowledgeGraph").asBoolean());
        // On a system without saas, Conc is not marked restricted.
        assertFalse(sample.at("/fields/Conc/restricted").asBoolean());
        assertEquals("Accept/Reject", dump.at("/enbPredefinedFieldFlags/ELNExperimentDetail/Operator/pickListName").asText());

        JsonNode receiving = byKey(dump.get("templates"), "id", "50");
        assertTrue(receiving.at("/options").has("HIDE COMPLETE WORKFLOW BUTTON"));
        assertTrue(receiving.at("/options").has("SEND USER TO HOMEPAGE ON CANCEL"));
        assertEquals("1", receiving.at("/options/KEEP").asText());
        assertFalse(byKey(dump.get("templates"), "id", "55").at("/options").has("HIDE COMPLETE WORKFLOW BUTTON"));
        // Entries 51 and 52 get column spans 3 and 4, and entry 53 is left with a null span.
        assertEquals(3, byKey(receiving.get("entries"), "id", "51").get("columnSpan").asInt());
        assertEquals(4, byKey(receiving.get("entries"), "id", "52").get("columnSpan").asInt());
        assertTrue(byKey(receiving.get("entries"), "id", "53").get("columnSpan").isNull());
        JsonNode enbType = byKey(receiving.get("dataTypes"), "name", "ELNExperimentDetail_50");
        assertEquals("Temperature", byKey(enbType.get("fields"), "dataFieldName", "Temp").get("displayName").asText());
    }

    @Test
    void updatesTheEntriesAfterAnExperimentFormEntry() throws Exception {
        // The two replacements put a type ELNExperiment_50 and an entry 49 in front of entry 51,
        // so the template starts with an experiment form. The entry spans and the field display
        // name must come out the same as in the first test.
        String text = Files.readString(Path.of(SYSTEM))
                .replace("\"dataTypes\": [ { \"name\": \"ELNExperimentDetail_50\"", "\"dataTypes\": [ { \"name\": \"ELNExperiment_50\", \"fields\": [] }, { \"name\": \"ELNExperimentDetail_50\"")
                .replace("\"entries\": [ { \"type\": \"TemplateForm\", \"id\": 51,", "\"entries\": [ { \"type\": \"TemplateForm\", \"id\": 49, \"name\": \"Experiment\", \"dataTypeName\": \"ELNExperiment_50\", \"tab\": 60 }, { \"type\": \"TemplateForm\", \"id\": 51,");
        // The changed JSON is written to a temp file because PluginRun.load reads from a path.
        Path file = Files.createTempFile("experimentfirst", ".json");
        Files.writeString(file, text);
        JsonNode receiving = byKey(run(PluginRun.load(file.toString()), "admin").get("templates"), "id", "50");
        assertEquals(3, byKey(receiving.get("entries"), "id", "51").get("columnSpan").asInt());
        assertEquals(4, byKey(receiving.get("entries"), "id", "52").get("columnSpan").asInt());
        JsonNode enbType = byKey(receiving.get("dataTypes"), "name", "ELNExperimentDetail_50");
        assertEquals("Temperature", byKey(enbType.get("fields"), "dataFieldName", "Temp").get("displayName").asText());
    }

    @Test
    void offeredOnlyToAdminsWithEveryPrivilegeItChecks() throws Exception {
        // User tech and user dev both get "== not offered".
        assertTrue(run(PluginRun.load(SYSTEM), "tech").get("output").asText().contains("== not offered"));
        JsonNode dump = run(PluginRun.load(SYSTEM), "dev");
        assertTrue(dump.get("output").asText().contains("== not offered"));
        // For dev, Sample's knowledge graph flag is still false after the attempt.
        assertFalse(dump.at("/dataTypeFlags/Sample/showInKnowledgeGraph").asBoolean());
    }

    @Test
    void onSaasOnlyForSaasAdminsAndRestrictsAllButAttachment() throws Exception {
        String text = Files.readString(Path.of(SYSTEM)).replace("\"settings\": {", "\"settings\": { \"saas\": \"true\",");
        Path file = Files.createTempFile("saas", ".json");
        Files.writeString(file, text);
        assertTrue(run(PluginRun.load(file.toString()), "admin").get("output").asText().contains("== not offered"));

        Files.writeString(file, text.replace("{ \"username\": \"admin\",", "{ \"username\": \"admin\", \"saasAdmin\": true,"));
        JsonNode dump = run(PluginRun.load(file.toString()), "admin");
        // On saas the Sample type, its Default layout and its SampleId field are all restricted,
        // as is ELNSampleDetail's predefined Note field. Attachment is neither restricted nor
        // removable.
        assertTrue(dump.at("/dataTypeFlags/Sample/restricted").asBoolean());
        assertTrue(dump.at("/dataTypeFlags/Sample/layoutRestricted/Default").asBoolean());
        assertTrue(dump.at("/dataTypeFlags/Sample/fields/SampleId/restricted").asBoolean());
        assertFalse(dump.at("/dataTypeFlags/Attachment/restricted").asBoolean());
        assertFalse(dump.at("/dataTypeFlags/Attachment/removable").asBoolean());
        assertTrue(dump.at("/enbPredefinedFieldFlags/ELNSampleDetail/Note/restricted").asBoolean());
    }
}
