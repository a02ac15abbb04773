package com.renlavex.synergy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renlavex.api.eln.experimententry.TemplateAttachmentEntry;
import com.renlavex.api.eln.experimententry.TemplateTableEntry;
import com.renlavex.api.eln.notebookexperiment.TemplateExperiment;
import com.renlavex.api.eln.notebookmanager.NotebookExperimentManager;
import com.renlavex.api.rulesengine.VeloxElnPluginAction;
import com.renlavex.api.rulesengine.VeloxElnRule;
import com.renlavex.api.user.UserGroup;
import com.renlavex.standin.PluginRun;
import com.renlavex.standin.ScriptedClientCallback;
import com.renlavex.standin.StandinContext;
import com.renlavex.standin.StandinServer;
import com.renlavex.standin.StandinSystem;
import com.renlavex.synergy.config.ConfigManager;
import com.renlavex.synergy.pojo.change.ChangeType;
import com.renlavex.synergy.pojo.change.SynergyChange;
import com.renlavex.synergy.pojo.change.SynergyChangeAndRecord;
import com.renlavex.synergy.pojo.change.compare.SynergyChangeComparator;
import com.renlavex.synergy.process.SynergyChangeProcessorManager;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The configuration beside the data types (src/test/resources/synergy/parts.json), exported and changed through the processors. */
class SynergyPartsTest {
    private StandinSystem system;
    private StandinContext context;

    @BeforeEach
    void load() throws Exception {
        // Reloaded for every test, so deletions and edits made by one test never reach another.
        system = PluginRun.load("src/test/resources/synergy/parts.json");
        // The empty answer array means any dialog a processor opens has nothing to answer with.
        ScriptedClientCallback callback = new ScriptedClientCallback((ArrayNode) new ObjectMapper().readTree("[]"), new File("target/synergy-test"),
                new PrintStream(new ByteArrayOutputStream(), true, StandardCharsets.UTF_8), system);
        context = new StandinContext(new StandinServer(system), system.getUser("admin"), callback);
    }

    private String export() throws Throwable {
        // The export yields a zip; the synergy XML is read from its "export" entry and turned into
        // text for editing.
        byte[] ssg = new ConfigManager(context).exportConfigsToFile(true, true, true).getFileBytes();
        return new String(new ImportSynergy(context).extractSynergyXmlFromZip("export", ssg), StandardCharsets.UTF_8);
    }

    /** The XML without the element of that tag holding the given text. */
    private static String without(String xml, String tag, String text) {
        // The tempered dot keeps the match inside a single element: it cannot cross a closing tag
        // of the same name before reaching the text. Example: tag VeloxRule with text
        // "<\w+>rule-2</" removes only the VeloxRule whose child holds rule-2, together with its
        // leading whitespace. The text is a regex fragment, not a literal.
        String result = xml.replaceFirst("(?s)\\s*<" + tag + ">(?:(?!</" + tag + ">).)*?" + text + ".*?</" + tag + ">", "");
        // A pattern that matched nothing would leave the target unchanged and silently weaken the
        // test, so it fails here instead.
        assertFalse(result.equals(xml), tag + " " + text);
        return result;
    }

    private static String groupName(UserGroup group) {
        try {
            // Converts the checked exception to an unchecked one so this can be used as a method
            // reference inside the stream maps below.
            return group.getGroupName();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Fills in only the tag, the type and the name; the changed and NEW changes in this file start
     * from it and then switch the type.
     */
    private static SynergyChange deleted(String tag, String name) {
        SynergyChange change = new SynergyChange();
        change.setSynergyComponentXmlTag(tag);
        change.setChangeType(ChangeType.DELETED);
        change.setChangedObjectName(name);
        return change;
    }

    private static SynergyChange changed(String tag, String name, SynergyChange nested) {
        // Reuses deleted for the tag and name, then switches to CHANGED and nests the given change
        // under it.
        SynergyChange change = deleted(tag, name);
        change.setChangeType(ChangeType.CHANGED);
        change.addNestedChange(nested);
        return change;
    }

    /** Applies the changes through the context's processor manager; the system's new export must match the target both ways. */
    private void applyAndCompare(List<SynergyChange> changes, String target) throws Throwable {
        // The empty map supplies no synergy file bytes, so these changes must be applied from what
        // they carry themselves.
        context.getInstance(SynergyChangeProcessorManager.class).applyChangesToSystem(changes, Map.of());
        Synergy wanted = Synergy.read(target.getBytes(StandardCharsets.UTF_8));
        Synergy now = Synergy.read(export().getBytes(StandardCharsets.UTF_8));
        // The comparison runs both ways. As the deletion test shows, a part missing on the
        // receiving side is not reported, so only the reverse comparison catches a part that
        // should have gone.
        assertEquals(List.of(), new ArrayList<>(wanted.compareTo(now)));
        assertEquals(List.of(), new ArrayList<>(now.compareTo(Synergy.read(target.getBytes(StandardCharsets.UTF_8)))));
    }

    @Test
    void deletedRulesIconsScriptsDashboardsThemesLayoutsWebhooksAndFieldSetsLeaveTheSystem() throws Throwable {
        String target = export();
        // Pairs of XML tag and the object name to delete; each name's element is cut from the
        // target below.
        String[][] removed = { { "VeloxRule", "rule-2" }, { "VeloxIcon", "tube" }, { "VeloxScriptProject", "scripts-2" },
                { "VeloxDashboard", "dash-2" }, { "SystemTheme", "Dark" }, { "HomepageLayout", "Office" }, { "VeloxWebhook", "audit" },
                { "EnbFieldSet", "Extra" } };
        List<SynergyChange> changes = new ArrayList<>();
        for (String[] part : removed) {
            // The text requires the name to be a whole child element's value, so "dash-2" cannot
            // match an element whose child merely contains that text.
            target = without(target, part[0], "<\\w+>" + part[1] + "</");
            // A field set is named by its data type and set name joined with ":::", e.g.
            // "ELNExperimentDetail:::Extra"; every other part uses its bare name.
            changes.add(deleted(part[0], part[0].equals("EnbFieldSet") ? "ELNExperimentDetail:::" + part[1] : part[1]));
        }
        // a deletion is no difference the diff reports (it drops changes without nested ones): a manifest names it
        assertEquals(List.of(), new ArrayList<>(Synergy.read(target.getBytes(StandardCharsets.UTF_8))
                .compareTo(Synergy.read(export().getBytes(StandardCharsets.UTF_8)))));
        // Without the hand-built deletions the target and the export would already compare equal,
        // as the assertion above shows.
        applyAndCompare(changes, target);
        String dump = system.dump();
        // The sibling of each removed part has to survive, so the deletions hit only the named
        // objects.
        for (String kept : List.of("rule-1", "flask", "scripts-1", "dash-1", "Light", "Lab home", "lims-events", "Core")) {
            assertTrue(dump.contains("\"" + kept + "\""), kept);
        }
        for (String[] part : removed) {
            // Checks the quoted names so that, for example, "Dark" is not found inside some longer
            // text.
            assertFalse(dump.contains("\"" + part[1] + "\""), part[1]);
        }
    }

    @Test
    void newAndChangedPartsGoThroughTheHostsImportOfTheSynergyFile() throws Throwable {
        String xml = export();
        // Five edits to existing parts plus a new icon and a new layout, which gives the seven
        // changes asserted below.
        String target = xml.replace("<DisplayName>Throughput</DisplayName>", "<DisplayName>Daily throughput</DisplayName>")
                .replace("<VeloxRuleName>Notify on approve</VeloxRuleName>", "<VeloxRuleName>Notify on release</VeloxRuleName>")
                .replace("http://localhost:9/audit", "http://localhost:9/audit/v2")
                .replace("<DisplayName>Dark</DisplayName>", "<DisplayName>Dark blue</DisplayName>")
                .replace("<projectName>Report scripts</projectName>", "<projectName>Reporting</projectName>")
                .replace("</SynergyData>", "<VeloxIcon><ID>plate</ID><Description>Plate</Description></VeloxIcon>"
                        + "<HomepageLayout><LayoutName>QC</LayoutName><DisplayName>QC home</DisplayName></HomepageLayout></SynergyData>");
        List<SynergyChange> changes = new ArrayList<>(Synergy.read(target.getBytes(StandardCharsets.UTF_8))
                .compareTo(Synergy.read(xml.getBytes(StandardCharsets.UTF_8))));
        assertEquals(7, changes.size());
        // Each change names the file "parts.ssg", and the map gives that file's bytes under the
        // same key, so the processors can import the file.
        changes.forEach(change -> change.setSynergyFile("parts.ssg"));
        context.getInstance(SynergyChangeProcessorManager.class).applyChangesToSystem(changes, Map.of("parts.ssg", target.getBytes(StandardCharsets.UTF_8)));
        Synergy now = Synergy.read(export().getBytes(StandardCharsets.UTF_8));
        assertEquals(List.of(), new ArrayList<>(Synergy.read(target.getBytes(StandardCharsets.UTF_8)).compareTo(now)));
        // The dump shows the changes arrived through one host import of the named file.
        assertTrue(system.dump().contains("synergy import of parts.ssg"));
    }

    @Test
    void templateFieldAndAttachmentChangesLandOnTheNotebookSide() throws Throwable {
        // the Assay template's static attachment entry holds a file
        TemplateExperiment assay = context.getDataMgmtServer().getNotebookExperimentManager(null).getTemplateExperiment(50L, null);
        // The first entry of template 50 is taken to be its attachment entry; the cast fails the
        // test otherwise.
        TemplateAttachmentEntry protocol = (TemplateAttachmentEntry) assay.getTemplateEntryList().get(0);
        assay.setStaticAttachmentOnEntry(protocol, "protocol-v1.pdf", "step 1".getBytes(StandardCharsets.UTF_8), null);
        String xml = export();
        // Stability and Batch are removed from the target. Template 50's group moves from Lab to
        // QC, and Purity is added as a plug-in-only field.
        String target = without(without(xml, "TemplateExperiment", "<TemplateName>Stability<"), "VeloxPredefinedField", "<DataFieldName>Batch<")
                .replace("<Description>Assay runs</Description>", "<Description>Assay runs, second edition</Description>")
                .replace("<Value>basic</Value>", "<Value>full</Value>")
                .replaceFirst("(<TemplateGroupAssignment>\\s*<TemplateId>50</TemplateId>\\s*<GroupName>)Lab<", "$1QC<")
                .replace("<DisplayName>Yield</DisplayName>", "<DisplayName>Yield (%)</DisplayName>")
                .replace("<FilePath>protocol-v1.pdf</FilePath>", "<FilePath>protocol-v2.pdf</FilePath>")
                .replace("</SynergyData>", "<VeloxPredefinedField><EnbDataTypeName>ELNExperimentDetail</EnbDataTypeName><DataFieldName>Purity</DataFieldName>"
                        + "<DataFieldType>DOUBLE</DataFieldType><DisplayName>Purity</DisplayName><IsForPluginUseOnly>true</IsForPluginUseOnly>"
                        + "</VeloxPredefinedField></SynergyData>");
        List<SynergyChange> changes = new ArrayList<>(Synergy.read(target.getBytes(StandardCharsets.UTF_8))
                .compareTo(Synergy.read(xml.getBytes(StandardCharsets.UTF_8))));
        List<String> found = new ArrayList<>();
        changes.forEach(change -> found.add(change.getSynergyComponentXmlTag() + " " + change.getChangedObjectName() + " " + change.getChangeType()));
        // Sorting makes the assertion independent of the order compareTo returns changes in.
        found.sort(null);
        // The description and option edits fold into a single TemplateExperiment change, and the
        // group move appears only as the new QC assignment.
        assertEquals(List.of("StaticAttachmentFile Assay:::Protocol CHANGED", "TemplateExperiment Assay CHANGED",
                "TemplateGroupAssignment Assay:::QC NEW", "VeloxPredefinedField ELNExperimentDetail:::Purity NEW",
                "VeloxPredefinedField ELNExperimentDetail:::Yield CHANGED"), found);
        // These three deletions do not come out of the diff, so they are added by hand.
        changes.addAll(List.of(deleted("TemplateExperiment", "Stability"), deleted("TemplateGroupAssignment", "Assay:::Lab"),
                deleted("VeloxPredefinedField", "ELNExperimentDetail:::Batch")));
        applyAndCompare(changes, target);
        // Read back through the same template and entry objects: new file name, new description,
        // the option Mode set to full, and QC as the only group.
        assertEquals("protocol-v2.pdf Assay runs, second edition {Mode=full} [QC]", protocol.getAttachmentName() + " "
                + assay.getTemplateDescription() + " " + assay.getTemplateExperimentOptionMap(null) + " "
                + assay.getAssignedUserGroupList(null).stream().map(SynergyPartsTest::groupName).toList());
        assertTrue(context.getDataMgmtServer().getEnbPredefinedFieldManager(null)
                .getEnbPredefinedFieldDefinition("ELNExperimentDetail", "Purity", null).isForPluginUseOnly());
    }

    @Test
    void aGroupAssignmentGoesToTheLatestVersionOfTheTemplate() throws Throwable {
        NotebookExperimentManager templates = context.getDataMgmtServer().getNotebookExperimentManager(context.getUser());
        TemplateExperiment first = templates.getTemplateExperiment(50L, null);
        // The new version is made before the change is applied, so the assignment can land on it.
        TemplateExperiment latest = templates.createNewTemplateVersion(first, context.getUser());
        SynergyChange assignment = deleted("TemplateGroupAssignment", "Assay:::QC");
        assignment.setChangeType(ChangeType.NEW);
        context.getInstance(SynergyChangeProcessorManager.class).applyChangesToSystem(List.of(assignment), Map.of());
        // The NEW assignment "Assay:::QC" goes to the latest version only, and the first version
        // keeps Lab.
        assertEquals(List.of("QC"), latest.getAssignedUserGroupList(null).stream().map(SynergyPartsTest::groupName).toList());
        assertEquals(List.of("Lab"), first.getAssignedUserGroupList(null).stream().map(SynergyPartsTest::groupName).toList());
    }

    private static List<String> applyOrder(SynergyChange... changes) {
        // Wraps each change into a SynergyChangeAndRecord so the apply comparator can sort it,
        // then returns each change's printed form in the sorted order.
        return Stream.of(changes).map(SynergyChangeAndRecord::from).sorted(SynergyChangeComparator.APPLY_CHANGES_COMPARATOR)
                .map(change -> change.getSynergyChange().toString()).toList();
    }

    @Test
    void layoutDeletionsAreAppliedAfterTheOtherLayoutChangesAmongChangesOfOtherTypes() {
        // A NEW layout built through deleted; it is passed last below but sorts first.
        SynergyChange added = deleted("DataTypeLayout", "New");
        added.setChangeType(ChangeType.NEW);
        // Input order is Old deleted, Weight deleted, New added. The result puts New before Old,
        // and Weight, a change of another type, after both.
        assertEquals(List.of("[DataTypeLayout] New (NEW)", "[DataTypeLayout] Old (DELETED)", "[VeloxFieldDefinition] Weight (DELETED)"),
                applyOrder(deleted("DataTypeLayout", "Old"), deleted("VeloxFieldDefinition", "Weight"), added));
    }

    @Test
    void aDataTypesLayoutDeletionIsAppliedAfterItsNewLayoutAmongOtherDataTypes() {
        SynergyChange added = deleted("DataTypeLayout", "New");
        added.setChangeType(ChangeType.NEW);
        // Input order is Sample→Old, Project deleted, Sample→New. Project comes first, and within
        // Sample the new layout sorts before the deleted one.
        assertEquals(List.of("[DataTypeDefinition] Project (DELETED)", "[DataTypeDefinition] Sample -> {[DataTypeLayout] New (NEW)},",
                "[DataTypeDefinition] Sample -> {[DataTypeLayout] Old (DELETED)},"), applyOrder(changed("DataTypeDefinition", "Sample",
                deleted("DataTypeLayout", "Old")), deleted("DataTypeDefinition", "Project"), changed("DataTypeDefinition", "Sample", added)));
    }

    @Test
    void twoChangesToOneDataTypesAttributesCompressIntoOne() {
        List<SynergyChange> changes = new ArrayList<>();
        // Builds two CHANGED Sample changes, each nesting a single attribute change.
        for (String attribute : List.of("DisplayName", "Description")) {
            SynergyChange change = deleted("DataTypeDefinition", "Sample");
            change.setChangeType(ChangeType.CHANGED);
            change.setChangedAttributeName(attribute);
            changes.add(changed("DataTypeDefinition", "Sample", change));
        }
        List<SynergyChange> compressed = new ArrayList<>(SynergyChange.compress(changes));
        // The nested attributes are sorted before comparing, so the order compress keeps them in
        // does not matter; both must survive in the first result.
        assertEquals(List.of("Description", "DisplayName"), compressed.get(0).getNestedChanges().stream().map(SynergyChange::getChangedAttributeName).sorted().toList());
    }

    @Test
    void aTableEntrysColumnListKeepsEveryColumn() throws Throwable {
        TemplateExperiment assay = context.getDataMgmtServer().getNotebookExperimentManager(null).getTemplateExperiment(50L, null);
        // Adds a table entry named Results so that the TemplateEntry change below has an entry to
        // match.
        assay.setTemplateEntry(new TemplateTableEntry(54L, "Results", "Sample"), null);
        SynergyChange columns = new SynergyChange();
        columns.setSynergyComponentXmlTag("TemplateEntry");
        columns.setChangeType(ChangeType.CHANGED);
        columns.setChangedObjectName("Results");
        columns.setChangedAttributeName("TableColumnList");
        // The column list is JSON with its quotes written as &quot; entities, and the assertion
        // below expects both columns to come through decoded.
        columns.setNewAttributeValue("[{&quot;dataFieldName&quot;:&quot;SampleId&quot;,&quot;sortDirection&quot;:&quot;Ascending&quot;},"
                + "{&quot;dataFieldName&quot;:&quot;Volume&quot;,&quot;sortDirection&quot;:&quot;None&quot;}]");
        SynergyChange template = new SynergyChange();
        template.setSynergyComponentXmlTag("TemplateExperiment");
        template.setChangeType(ChangeType.CHANGED);
        template.setChangedObjectName("Assay");
        template.addNestedChange(columns);
        context.getInstance(SynergyChangeProcessorManager.class).applyChangesToSystem(List.of(template), Map.of());
        // The template is fetched again after applying, and the entry is found by name rather than
        // by position.
        TemplateTableEntry results = (TemplateTableEntry) context.getDataMgmtServer().getNotebookExperimentManager(null).getTemplateExperiment(50L, null)
                .getTemplateEntryList().stream().filter(entry -> entry.getExperimentEntryName().equals("Results")).findFirst().orElseThrow();
        assertEquals(List.of("SampleId Ascending", "Volume None"),
                results.getTableColumnList().stream().map(column -> column.getDataFieldName() + " " + column.getSortDirection()).toList());
    }

    @Test
    void aChangedRuleActionStaysASingleAction() throws Throwable {
        // Only the first rule is used; the new action Copy is added to it before the change.
        VeloxElnRule rule = context.getDataMgmtServer().getVeloxRuleManager(null).getVeloxElnRules(null).get(0);
        VeloxElnPluginAction action = new VeloxElnPluginAction();
        action.setActionName("Copy");
        rule.addVeloxElnAction(action);
        SynergyChange description = deleted("VeloxAction", "Copy");
        description.setChangeType(ChangeType.CHANGED);
        description.setChangedAttributeName("Description");
        description.setNewAttributeValue("Copies the results");
        // The action change sits under the rule's GUID, which in turn sits under a change to the
        // Assay template.
        context.getInstance(SynergyChangeProcessorManager.class).applyChangesToSystem(
                List.of(changed("TemplateExperiment", "Assay", changed("VeloxRule", rule.getVeloxRuleGuid(), description))), Map.of());
        // The rule ends with exactly one Copy action, carrying the new description, with no second
        // Copy added alongside the first.
        assertEquals(List.of("Copy Copies the results"), rule.getVeloxActionList().stream().map(a -> a.getActionName() + " " + a.getDescription()).toList());
    }
}
