package com.renlavex.devplugins.workflowdev;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.renlavex.standin.PluginRun;
import com.renlavex.standin.StandinSystem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The task toolbar and task submit plug-ins, started on an open task of the workflow "Sample Prep":
 * Receive (1001, complete, Samples 11 and 12 and Project 31), Measure (1002, tagged DO NOT SUBMIT,
 * Sample 13, shown as a table) and Review (1003, depends on 1001, 1002 and a missing 999).
 */
class WorkflowTaskToolsTest {
    static final String SYSTEM = "src/test/resources/workflowtasks/system.json";
    /**
     * Key of every row object in the attachment-pick answers; true marks that row as picked, false
     * leaves it out.
     */
    static final String PICK = "Dadfak3454kfakfjASDasdf";
    private StandinSystem system;

    @BeforeEach
    void load() throws Exception {
        // Reloaded before every test, so changes from one test never reach another, while the runs
        // inside one test build on each other.
        system = PluginRun.load(SYSTEM);
    }

    private PluginRun run(Class<?> plugin, String task, String answers) throws Exception {
        return PluginRun.run(system, plugin, "admin", null, answers, Map.of("task", task));
    }

    private JsonNode dump() throws Exception {
        return new ObjectMapper().readTree(system.dump());
    }

    private JsonNode task(long usageId) throws Exception {
        // Only the first active workflow is searched, and an unknown usage id fails the test
        // instead of returning null.
        for (JsonNode task : dump().path("activeWorkflows").get(0).path("tasks")) {
            if (task.path("usageId").asLong() == usageId) {
                return task;
            }
        }
        throw new AssertionError("no task " + usageId);
    }

    private JsonNode definition(String dataType, String field) throws Exception {
        for (JsonNode type : dump().path("dataTypes")) {
            for (JsonNode def : type.path("fields")) {
                // The type name is checked together with the field name, so a field name shared by
                // two types only matches under the requested type.
                if (type.path("name").asText().equals(dataType) && def.path("dataFieldName").asText().equals(field)) {
                    return def;
                }
            }
        }
        throw new AssertionError("no field " + dataType + "." + field);
    }

    private static List<Long> ids(JsonNode array) {
        List<Long> ids = new ArrayList<>();
        // Keeps the array's order, so a list assertion fails if the same ids come back in another
        // order.
        array.forEach(id -> ids.add(id.asLong()));
        return ids;
    }

    @Test
    void pickedRecordsWithTheirChildrenAreAttachedToEachPickedTask() throws Exception {
        PluginRun run = run(AttachRecordsOutsideWorkflow.class, "1002",
                "[[\"Project (Project)\", \"Sample (Sample)\"], [32], [11], true, [\"(2) Measure\", \"(3) Review\"]]");
        assertTrue(run.result.isSuccess(), run.output);
        // Record 13 was already on Measure. Records 32 and 11 were picked, and 21 was never
        // picked, so it can only have arrived as a child.
        assertEquals(List.of(13L, 32L, 11L, 21L), ids(task(1002).path("records")));
        assertEquals(List.of(32L, 11L, 21L), ids(task(1003).path("records")));
        // Receive was not among the picked tasks, so its records stay as loaded.
        assertEquals(List.of(11L, 12L, 31L), ids(task(1001).path("records")));
    }

    @Test
    void attachingEndsWithoutChangeWhenNoTypeOrNoRecordIsPicked() throws Exception {
        // With no type picked, the run ends as a cancellation and never reaches the record
        // dialogs.
        PluginRun none = run(AttachRecordsOutsideWorkflow.class, "1002", "[[]]");
        assertTrue(none.output.contains("== cancelled: CancelException"), none.output);
        // Both types are picked but both record lists are empty, so the run fails with its message
        // instead of attaching nothing.
        PluginRun empty = run(AttachRecordsOutsideWorkflow.class, "1002", "[[\"Project (Project)\", \"Sample (Sample)\"], [], []]");
        assertFalse(empty.result.isSuccess());
        assertTrue(empty.output.contains("No records have been selected."), empty.output);
        // Neither run attached anything, so Measure still has only its own record.
        assertEquals(List.of(13L), ids(task(1002).path("records")));
    }

    @Test
    void pickedStatusIsSetAndTheWorkflowStatusFollowsItsTasks() throws Exception {
        run(ChangeTaskStatus.class, "1002", "[[\"(2) Measure\"], [\"Complete\"]]");
        run(ChangeTaskStatus.class, "1002", "[[\"(3) Review\"], [\"Complete\"]]");
        // Receive starts complete, so after Measure and Review are completed every task is at 2,
        // and the workflow follows with 2.
        assertEquals(2, task(1002).path("status").asInt());
        assertEquals(2, dump().path("activeWorkflows").get(0).path("status").asInt());
        // Forcing Receive back to ready (4) pulls the workflow down to 1, and the run hands the
        // client an ActiveTaskDirective.
        PluginRun run = run(ChangeTaskStatus.class, "1002", "[[\"(1) Receive\"], [\"Force Ready\"]]");
        assertEquals(4, task(1001).path("status").asInt());
        assertEquals(1, dump().path("activeWorkflows").get(0).path("status").asInt());
        assertTrue(run.output.contains("directive: ActiveTaskDirective"), run.output);

        // No status answer is given, so Review keeps the 2 it got earlier in this test.
        run(ChangeTaskStatus.class, "1002", "[[\"(3) Review\"]]");
        assertEquals(2, task(1003).path("status").asInt());
    }

    @Test
    void pickedAttachmentsOfOneTypeAreCopiedAndTheTargetListsThem() throws Exception {
        run(CopyTaskAttachments.class, "1001", "[[\"(1) Receive\"], [\"Sample\"], [{\"" + PICK + "\": true}, {\"" + PICK
                + "\": true}], [\"(3) Review\"]]");
        // Both picked Sample rows now appear as attachments on Review.
        assertEquals(List.of(11L, 12L), ids(task(1003).path("attachments")));
        // Receive keeps all three records, which shows the attachments were copied rather than
        // moved.
        assertEquals(List.of(11L, 12L, 31L), ids(task(1001).path("records")));
        // the copies are the target's attachments: listing them there shows both
        PluginRun list = run(DisplayRemoveTaskAttachments.class, "1001", "[[\"(3) Review\"], [\"Sample\"]]");
        // The listing runs from Receive but names Review as the task to list, so it shows the
        // copies made above.
        assertTrue(list.output.contains("SampleId=S-1") && list.output.contains("SampleId=S-2"), list.output);
    }

    @Test
    void confirmedAttachmentsAreRemovedAndCancelKeepsThem() throws Exception {
        String answers = "[[\"(1) Receive\"], [\"Sample\"], [{\"" + PICK + "\": true}, {\"" + PICK + "\": false}], ";
        // Only S-1 is picked, so the confirmation lists just S-1; answering 1 declines, and
        // nothing is removed.
        PluginRun kept = run(DisplayRemoveTaskAttachments.class, "1001", answers + "1]");
        assertTrue(kept.output.contains("remove following attachments from task 'Receive'?\n   \n   • Sample S-1"), kept.output);
        assertEquals(List.of(11L, 12L, 31L), ids(task(1001).path("records")));
        // The same pick confirmed with 0 removes record 11 and leaves 12 and 31.
        run(DisplayRemoveTaskAttachments.class, "1001", answers + "0]");
        assertEquals(List.of(12L, 31L), ids(task(1001).path("records")));
    }

    @Test
    void dependenciesAreTheEnablingTasksOfTheWorkflow() throws Exception {
        // Review depends on 1001, 1002 and 999. Only the two tasks that exist are listed, each
        // after an empty info line.
        PluginRun run = run(DisplayTaskDependencies.class, "1001", "[[\"(3) Review\"]]");
        assertTrue(run.output.contains("on which task Review is dependent.\n== info: \n== info: \n       • Receive\n== info: \n       • Measure\n== result"),
                run.output);
        PluginRun none = run(DisplayTaskDependencies.class, "1001", "[[\"(1) Receive\"]]");
        assertTrue(none.output.contains("There are no tasks on which task Receive is dependent."), none.output);
    }

    @Test
    void taskShowsThePickedFormsOfThePickedTypeInPickedOrder() throws Exception {
        // The offered types, Project and Sample, are the types of the records attached to Receive.
        PluginRun run = run(MorphTask.class, "1001", "[[\"(1) Receive\"], [\"Sample\"], [\"Detail\", \"Audit\"]]");
        assertTrue(run.output.contains("   - Project\n   - Sample"), run.output);
        // The first task of the first workflow definition stores the forms as "Type.Form", in the
        // order they were picked.
        assertEquals("[\"Sample.Detail\",\"Sample.Audit\"]", dump().path("workflows").get(0).path("tasks").get(0).path("forms").toString());
        // Picking Project with no forms fails, and the forms from the first run stay unchanged.
        PluginRun noForm = run(MorphTask.class, "1001", "[[\"(1) Receive\"], [\"Project\"], []]");
        assertFalse(noForm.result.isSuccess());
        assertEquals("[\"Sample.Detail\",\"Sample.Audit\"]", dump().path("workflows").get(0).path("tasks").get(0).path("forms").toString());
    }

    @Test
    void fieldDefinitionsOfTheTaskTypeAreEditedAndSystemFieldsLeftOut() throws Exception {
        // Two table rows are answered: the first row's edits land on SampleId, and the second row
        // hides Volume.
        PluginRun run = run(ViewEditFieldInfo.class, "1002", "[[{\"FieldDisplayName\": \"Sample Code\", \"FieldDescription\": \"lab code\","
                + " \"IsRequired\": true, \"FieldTag\": \"ID\"}, {\"IsVisible\": false}]]");
        assertTrue(run.output.contains("Field Definitions for \"Sample\""), run.output);
        // DataRecordName does not appear in the table that was shown.
        assertFalse(run.output.contains("FieldName=DataRecordName"), run.output);
        JsonNode code = definition("Sample", "SampleId");
        assertEquals("Sample Code", code.path("displayName").asText());
        assertEquals("lab code", code.path("description").asText());
        assertTrue(code.path("required").asBoolean());
        assertEquals("ID", code.path("tag").asText());
        assertFalse(definition("Sample", "Volume").path("visible").asBoolean());
    }

    @Test
    void fieldValuesAreSetOnAllAttachedRecordsOfThePickedType() throws Exception {
        PluginRun run = run(ViewEditFieldsOnTaskAttachments.class, "1001",
                "[[\"(1) Receive\"], [\"Sample\"], [{\"Volume\": 3.5}, {\"SampleId\": \"S-2b\", \"Volume\": 5.0}]]");
        assertTrue(run.result.isSuccess(), run.output);
        // The two answer rows map to Receive's Sample records 11 and 12, in that order.
        assertEquals(3.5, system.getRecord(11).getValue("Volume", null));
        assertEquals("S-2b", system.getRecord(12).getValue("SampleId", null));
        // No RecordId value is written to record 12.
        assertNull(system.getRecord(12).getValue("RecordId", null));
        // Record 13 belongs to Measure, not Receive, so it keeps its Volume of 1.0.
        assertEquals(1.0, system.getRecord(13).getValue("Volume", null));
    }

    @Test
    void taskOptionsAreReplacedByTheEditedTable() throws Exception {
        // The table starts with COLOR=blue and then QC_CHECK. The first row gets a blank key, the
        // second a blank-looking value, and the third is a new NEW=1 row.
        PluginRun run = run(ViewTaskKeysAndValues.class, "1001",
                "[[\"(1) Receive\"], [{\"tASKkeyYYY\": \"\"}, {\"oPPPPtionVVVAalllllue\": \" \"}, {\"tASKkeyYYY\": \"NEW\", \"oPPPPtionVVVAalllllue\": \"1\"}]]");
        assertTrue(run.output.contains("| {tASKkeyYYY=COLOR, oPPPPtionVVVAalllllue=blue}\n   | {tASKkeyYYY=QC_CHECK"), run.output);
        JsonNode options = dump().path("workflows").get(0).path("tasks").get(0).path("taskOptions");
        // Blanking COLOR's key drops it, so two options remain.
        assertEquals(2, options.size());
        // A value of a single space leaves QC_CHECK with a null value rather than the space.
        assertTrue(options.path("QC_CHECK").isNull() && options.path("NEW").asText().equals("1"), options.toString());
    }

    @Test
    void submitOfATaskTaggedDoNotSubmitIsBlockedOthersGoThrough() throws Exception {
        // Measure (1002) carries the DO NOT SUBMIT tag, so its submit fails and its status stays
        // 1.
        PluginRun blocked = run(DoNotSubmit.class, "1002", "[]");
        assertFalse(blocked.result.isSuccess());
        assertEquals(1, task(1002).path("status").asInt());
        // Review carries no such tag, so its submit succeeds and moves it to 2.
        PluginRun through = run(DoNotSubmit.class, "1003", "[]");
        assertTrue(through.result.isSuccess(), through.output);
        assertEquals(2, task(1003).path("status").asInt());
    }
}
