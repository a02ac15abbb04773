/*
 * Tests the record form and table tools by running them through the grouped form or table button,
 * on a fresh copy of the datarecord test system loaded before each test. Each test builds a JSON
 * answer array whose first element names the tool. It runs the tool as admin on the given records,
 * then checks one of these: the returned directive, the printed output, files in the run's output
 * directory, or records and access control lists read back from the StandinSystem. The private
 * helpers turn directives into record ids and read children, file lines and lists, so each
 * assertion fits on one line.
 */
package com.renlavex.devplugins.tools.datarecord;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renlavex.api.access.DataRecordACL;
import com.renlavex.api.datarecord.DataRecord;
import com.renlavex.api.plugin.directive.DataRecordFormDirective;
import com.renlavex.api.plugin.directive.DataRecordTableDirective;
import com.renlavex.devplugins.buttons.grouped.MainButtonForDataRecordForm;
import com.renlavex.devplugins.buttons.grouped.MainButtonForDataRecordTable;
import com.renlavex.standin.PluginRun;
import com.renlavex.standin.StandinSystem;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The record form and table tools, started from their grouped button as the host starts them, on
 * src/test/resources/datarecord/system.json: a root directory over projects, requests, samples
 * (side links, process tracking) and a plate, with access control lists on Project 1 (handed down)
 * and on the plate.
 */
class DataRecordToolsTest {
    /**
     * Reloaded before every test, so tools that delete, link or change records cannot affect later
     * tests. One test replaces it with the eln system before running.
     */
    private StandinSystem system;

    @BeforeEach
    void load() throws Exception {
        system = PluginRun.load("src/test/resources/datarecord/system.json");
    }

    /** Runs the tool from the form (one record) or table button; answers use ' for ". */
    private PluginRun run(boolean form, String records, String tool, String answers) throws Exception {
        // Builds the answer array with the tool name first. For example, tool "Delete record" with
        // answers "true, false" becomes ["Delete record", true, false], and empty answers give
        // ["Delete record"]. Every ' becomes ", so no answer can hold a literal single quote.
        String all = "[\"" + tool + "\"" + (answers.isEmpty() ? "" : ", " + answers.replace('\'', '"')) + "]";
        // The form button is used when form is true, otherwise the table button. The records
        // string lists Type:id pairs separated by commas, such as "Sample:3,Sample:7".
        return PluginRun.run(system, form ? MainButtonForDataRecordForm.class : MainButtonForDataRecordTable.class, "admin",
                records, all);
    }

    private static long formRecordId(PluginRun run) {
        // Casts the run's directive to a form directive. A run that returned no directive or a
        // table directive fails here with an exception, not an assertion message.
        return ((DataRecordFormDirective) run.result.getPluginDirective()).getDataRecord().getRecordId();
    }

    private static List<Long> tableRecordIds(PluginRun run) {
        // Keeps the directive's list order, so callers comparing with List.of also check the order
        // of the opened records.
        return ((DataRecordTableDirective) run.result.getPluginDirective()).getDataRecordList().stream()
                .map(DataRecord::getRecordId).collect(Collectors.toList());
    }

    private Set<Long> childIds(long recordId) {
        // Collects the ids of the record's children into a set, so assertions ignore order. The
        // record must still exist in the system.
        return Arrays.stream(system.getRecord(recordId).getChildren(null)).map(DataRecord::getRecordId).collect(Collectors.toSet());
    }

    private static Set<String> fileLines(PluginRun run, String name) throws Exception {
        // Reads the named file from the run's output directory as a set of lines. Line order and
        // repeated lines do not affect the comparison.
        return Set.copyOf(Files.readAllLines(run.outDir.toPath().resolve(name)));
    }

    private DataRecordACL acl(long recordId) {
        // Returns the record's access control list. The revert test expects null here once a
        // record has no list of its own and nothing to inherit.
        return system.getRecord(recordId).getDataRecordACL(null);
    }

    @Test
    void showParentsOpensThePickedParentsOfTheType() throws Exception {
        // Sample 7's parents include Samples 2 and 3 and Request 10. Picking type Sample and the
        // names S-001 and S-002 opens a table of 2 and 3. Picking Request and REQ-1 opens a form
        // of 10. An empty pick returns no directive.
        assertEquals(List.of(2L, 3L), tableRecordIds(run(true, "Sample:7", "Display parent records", "['Sample'], ['S-001', 'S-002']")));
        assertEquals(10L, formRecordId(run(true, "Sample:7", "Display parent records", "['Request'], ['REQ-1']")));
        assertNull(run(true, "Sample:7", "Display parent records", "[]").result.getPluginDirective());
    }

    @Test
    void showSidelinksOpensTheLinkedRecordOfThePickedField() throws Exception {
        // The picked side link field Paired Sample opens record 3 as a form. The printed list of
        // populated side link fields includes Source Project.
        PluginRun run = run(true, "Sample:2", "Display Side Links", "['Paired Sample']");
        assertTrue(run.output.contains("   - Source Project\n"), run.output);
        assertEquals(3L, formRecordId(run));
        // a side link of 0 is unset
        assertTrue(run(false, "Sample:3", "Display Side Links", "").output.contains("does not have any populated side links"));
    }

    @Test
    void findPathToRootShowsTheChainFromTheRootDown() throws Exception {
        // The chain is printed from the root down, each level prefixed with two more dashes.
        // Sample 6 has no path to the root, so that run prints a message and reports failure.
        PluginRun run = run(true, "Sample:7", "Find path to root", "");
        assertTrue(run.output.contains("\tRoot Directory\n   -->Liver study\n   ---->S-002\n   ------>S-002-A\n"), run.output);
        run = run(true, "Sample:6", "Find path to root", "");
        assertTrue(run.output.contains("Couldn't find anything") && !run.result.isSuccess(), run.output);
    }

    @Test
    void showPathsWritesEveryWholePathDownOrUp() throws Exception {
        // Answer 0 writes child_paths.txt, with one line per whole path from Project 1 down to a
        // record without children. Each hop is written as "Type: id -> ". Sample 7 is reached by
        // four different paths.
        assertEquals(Set.of("Project: 1 -> Sample: 2 -> Sample: 4 -> ", "Project: 1 -> Sample: 2 -> Plate: 5 -> ",
                "Project: 1 -> Sample: 2 -> Sample: 7 -> ", "Project: 1 -> Sample: 3 -> Sample: 7 -> ",
                "Project: 1 -> Request: 10 -> Sample: 3 -> Sample: 7 -> ", "Project: 1 -> Request: 10 -> Sample: 7 -> "),
                fileLines(run(true, "Project:1", "Show Paths", "0"), "child_paths.txt"));
        // Answer 1 writes parent_paths.txt instead, with each path climbing from Sample 3 up to
        // Directory 100.
        assertEquals(Set.of("Sample: 3 -> Project: 1 -> Directory: 100 -> ", "Sample: 3 -> Request: 10 -> Project: 1 -> Directory: 100 -> "),
                fileLines(run(true, "Sample:3", "Show Paths", "1"), "parent_paths.txt"));
    }

    @Test
    void linkRecordsLinksPickedParentsOrNewChildren() throws Exception {
        // Picks type Project, answers 1, then picks ids 1 and 9, so Sample 6 becomes a child of
        // both projects.
        run(true, "Sample:6", "Link data records", "['Project (Project)'], 1, [1, 9]");
        assertTrue(childIds(1).contains(6L) && childIds(9).contains(6L));

        // Picks type Sample, answers 0 and 0, asks for a count of "2", then gives one field map
        // per new record. Two new samples, N-1 and N-2, become children of Sample 6.
        run(false, "Sample:6", "Link data records", "['Sample (Sample)'], 0, 0, '2', [{'SampleId': 'N-1'}, {'SampleId': 'N-2'}]");
        assertEquals(Set.of("N-1", "N-2"), childIds(6).stream().map(id -> system.getRecord(id).getValue("SampleId", null))
                .collect(Collectors.toSet()));
        // a cancelled search links nothing
        assertFalse(run(true, "Sample:4", "Link data records", "['Plate (Plate)'], 1").result.isSuccess());
        assertEquals(Set.of(), childIds(4));
    }

    @Test
    void removeFromParentSeversOnlyTheLinksToParentsOfTheType() throws Exception {
        // The trailing answer decides whether the removal goes ahead: false leaves Request 10's
        // children as they were, and true removes both samples from it.
        run(false, "Sample:3,Sample:7", "Remove records from parents of type", "['Request'], false");
        assertEquals(Set.of(3L, 7L), childIds(10));
        run(false, "Sample:3,Sample:7", "Remove records from parents of type", "['Request'], true");
        assertEquals(Set.of(), childIds(10));
        // Only links to parents of the picked type are cut, so Sample 3 stays under Project 1 and
        // Sample 7 under Sample 3.
        assertTrue(childIds(1).contains(3L) && childIds(3).contains(7L));
    }

    @Test
    void deleteRecordDeletesThePlainRecordAndOptionallyItsDescendants() throws Exception {
        // Answers "true, true" delete Sample 3 together with its descendant Sample 7, which also
        // disappears from Sample 2's children.
        run(true, "Sample:3", "Delete record", "true, true");
        assertNull(system.getRecord(3));
        assertNull(system.getRecord(7));
        assertFalse(childIds(2).contains(7L));

        // Answers "true, false" delete only Sample 2. Its child Sample 4 survives with an empty
        // parent list.
        run(true, "Sample:2", "Delete record", "true, false");
        assertNull(system.getRecord(2));
        assertTrue(system.getRecord(4).getParentList(null).isEmpty());

        // An ELNExperimentDetail record is refused with a message, and record 20 keeps its name.
        PluginRun run = run(true, "ELNExperimentDetail_1:20", "Delete record", "true");
        assertTrue(run.output.contains("ELNExperimentDetail must be deleted through its experiment"), run.output);
        assertEquals("Result 1", system.getRecord(20).getName(null));
    }

    @Test
    void deleteRecordDeletesAnExperimentRecordThroughItsNotebook() throws Exception {
        // Replaces the loaded system before running, since run() reads this field. Deleting
        // experiment record 100 must also leave the dump with no notebook experiments.
        system = PluginRun.load("src/test/resources/eln/system.json");
        PluginRun run = run(true, "ELNExperiment:100", "Delete record", "true");
        assertTrue(run.result.isSuccess(), run.output);
        assertNull(system.getRecord(100));
        assertEquals(0, new com.fasterxml.jackson.databind.ObjectMapper().readTree(system.dump()).path("notebookExperiments").size());
    }

    @Test
    void changeFieldValuesWritesTheEditsButNoBlankRequiredValue() throws Exception {
        // Table run over two records with one edit map per row. Sample 3's blank SampleId is not
        // written, so it keeps S-002 while its Volume becomes 4.5.
        run(false, "Sample:2,Sample:3", "Change field values", "[{'Volume': 20.0}, {'Volume': 4.5, 'SampleId': ''}]");
        assertEquals(20.0, system.getRecord(2).getValue("Volume", null));
        assertEquals(4.5, system.getRecord(3).getValue("Volume", null));
        assertEquals("S-002", system.getRecord(3).getValue("SampleId", null));

        // Sample lists no RecordId and record 4 has no status yet
        run(true, "Sample:4", "Change field values", "{'Volume': 7.25, 'ExemplarSampleStatus': 'Ready'}");
        assertEquals(7.25, system.getRecord(4).getValue("Volume", null));
        assertEquals("Ready", system.getRecord(4).getValue("ExemplarSampleStatus", null));
        // With no edit answer the run reports failure.
        assertFalse(run(true, "Sample:4", "Change field values", "").result.isSuccess());
    }

    @Test
    void userAccessControlWritesTheTableBackWithImpliedPrivileges() throws Exception {
        // One privilege map per table row, then a final false. The printed rows show guest
        // starting without read privilege.
        PluginRun run = run(true, "Project:1", "Manage user access control",
                "[{}, {'WritePrivilege': true}, {'DeletePrivilege': true}], false");
        assertTrue(run.output.contains("Username=guest, ReadPrivilege=false"), run.output);
        // Maps each username in Project 1's list to its access id array, so rows with more
        // privileges ticked show longer arrays, such as guest [0, 1, 2] against tech [0, 1].
        Map<String, int[]> access = acl(1).getDataRecordAccessMap().entrySet().stream()
                .collect(Collectors.toMap(Map.Entry::getKey, e -> e.getValue().getAccessIdList()));
        assertArrayEquals(new int[] {0, 1}, access.get("tech"));
        assertArrayEquals(new int[] {0, 1, 2}, access.get("guest"));
        assertArrayEquals(new int[] {0, 1, 2, 5, 6}, access.get("admin"));
        // the records that inherit the list see the change
        assertArrayEquals(new int[] {0, 1, 2}, acl(4).getDataRecordAccessMap().get("guest").getAccessIdList());
    }

    @Test
    void groupAccessControlMakesTheListOwnAndPropagatesIt() throws Exception {
        // The final true propagates the new list. Sample 2's list becomes its own (base record 2),
        // holding group 2 as [0] and group 3 as [0, 1].
        run(true, "Sample:2", "Manage group access control", "[{}, {'WritePrivilege': false}, {'WritePrivilege': true}], true");
        assertEquals(2L, acl(2).getBaseRecordId());
        assertArrayEquals(new int[] {0}, acl(2).getGroupAccess(2).getAccessIdList());
        assertArrayEquals(new int[] {0, 1}, acl(2).getGroupAccess(3).getAccessIdList());
        // the plate's own list is replaced; the project keeps its own
        assertEquals(2L, acl(5).getBaseRecordId());
        // Project 1's own list still gives group 2 [0, 1].
        assertArrayEquals(new int[] {0, 1}, acl(1).getGroupAccess(2).getAccessIdList());
    }

    @Test
    void checkAclStatusWritesTheListWithItsBaseRecordAndEntries() throws Exception {
        // The tool writes Sample_2_ACL.txt, which starts with the base record and ACL id. It then
        // lists each entry's name with its access id list indented by tabs below it.
        String text = Files.readString(run(true, "Sample:2", "View ACL details", "").outDir.toPath().resolve("Sample_2_ACL.txt"));
        assertTrue(text.startsWith("Base ACL record: Project: Liver study (1)\nACL ID: 50\n"), text);
        assertTrue(text.contains("\tAda Admin (admin)\n\t\tAccess ID List: 0, 1, 2, 5, 6\n"), text);
        assertTrue(text.contains("\tLab (2)\n\t\tAccess ID List: 0, 1\n"), text);
        // A record with no list gets only the two lines "Base ACL record: None" and "N/A".
        text = Files.readString(run(true, "Project:9", "View ACL details", "").outDir.toPath().resolve("Project_9_ACL.txt"));
        assertEquals("Base ACL record: None\nN/A", text);
    }

    @Test
    void revertAclRevertsOnlyPickedOwnLists() throws Exception {
        // Table run over three records with every row selected. The output shows each record's
        // state, such as Inherited or Default. Records 2 and 9 hold no own list and get a message
        // each.
        PluginRun run = run(false, "Sample:2,Plate:5,Project:9", "Show or revert ACL status",
                "[{'SelectedField': true}, {'SelectedField': true}, {'SelectedField': true}]");
        assertTrue(run.output.contains("AclStateField=Inherited") && run.output.contains("AclStateField=Default"), run.output);
        assertTrue(run.output.contains("RecordId=2 does does not have own ACL") && run.output.contains("RecordId=9 does"), run.output);
        // Plate 5 had its own list; after the revert it inherits Project 1's (base record 1).
        assertEquals(1L, acl(5).getBaseRecordId());

        // Answer true reverts Project 1's own list. Project 1 and Plate 5 are then left with no
        // list at all.
        run(true, "Project:1", "Show or revert ACL status", "true");
        assertNull(acl(1));
        assertNull(acl(5));
        // A record already in the Default state is reported and left alone.
        assertTrue(run(true, "Sample:2", "Show or revert ACL status", "").output.contains("already have ACL state Default"));
    }

    @Test
    void manageProcessTrackingCancelsOrMovesStatusesToTheOneParent() throws Exception {
        // Cancelling rewrites each of Sample 4's ProcessTracking lines with the status CANCELLED.
        // Sample 6 has no process, so it gets the Canceled status and a message.
        PluginRun run = run(false, "Sample:4,Sample:6", "Manage process tracking", "['Cancel samples']");
        assertEquals("Sequencing|Library Prep|CANCELLED\nSequencing|QC|CANCELLED", system.getRecord(4).getValue("ProcessTracking", null));
        assertEquals("Canceled", system.getRecord(6).getValue("ExemplarSampleStatus", null));
        assertTrue(run.output.contains("Sample S-LOOSE is not assigned to a process"), run.output);

        // Sample 4's tracking moves to its single parent, Sample 2, and Sample 4 is left empty.
        // Sample 7 has more than one parent and Sample 6 has none, so both keep their values and
        // get a message.
        run = run(false, "Sample:4,Sample:7,Sample:6", "Manage process tracking", "['Move assigned processes to parents']");
        assertEquals("Sequencing|Library Prep|CANCELLED\nSequencing|QC|CANCELLED", system.getRecord(2).getValue("ProcessTracking", null));
        assertEquals("", system.getRecord(4).getValue("ProcessTracking", null));
        assertEquals("Sequencing|QC|IN_PROCESS", system.getRecord(7).getValue("ProcessTracking", null));
        assertTrue(run.output.contains("S-002-A has more than one parent") && run.output.contains("S-LOOSE does not contain any parent"),
                run.output);
    }

    @Test
    void viewRecordAsFormOpensTheOneSelectedRecordFromTheTable() throws Exception {
        // From the table button with one record, a form of that record opens. Two selected records
        // get a message instead.
        assertEquals(4L, formRecordId(run(false, "Sample:4", "View data record as a form view", "")));
        assertTrue(run(false, "Sample:4,Sample:7", "View data record as a form view", "").output.contains("Please select a single"));
        // offered on the table toolbar only
        assertTrue(run(true, "Sample:4", "View data record as a form view", "").output.contains("(not offered: View data record"));
    }
}
