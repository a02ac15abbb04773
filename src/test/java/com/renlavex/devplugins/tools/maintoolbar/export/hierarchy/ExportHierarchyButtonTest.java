/*
 * Runs the system hierarchy export three times on one system loaded from the data design fixture:
 * once with a pick grid, once cancelled, and once with an empty grid. Because the same system is
 * reused, the selection saved by the first run is still there for the later runs. The tests check
 * the exported draw.io CSV text, the saved preference, and that the next offer ticks the last
 * selection again.
 */
package com.renlavex.devplugins.tools.maintoolbar.export.hierarchy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renlavex.devplugins.buttons.grouped.MainButtonForGeneral;
import com.renlavex.standin.PluginRun;
import com.renlavex.standin.StandinSystem;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** The draw.io hierarchy export, started from the general main toolbar button. */
class ExportHierarchyButtonTest {
    /**
     * Holds the tool name and an empty first answer and is left open, so each caller appends the
     * grid rows and the closing bracket.
     */
    private static final String TOOL = "[\"Export a System Hierarchy\", {}, ";

    @Test
    void picksTypesLinksThemFromDirectoryAndKeepsTheSelection() throws Exception {
        StandinSystem system = PluginRun.load("src/test/resources/datadesign/system.json");
        // rows by name: ACME_Batch, Aliquot, Directory, Project, Sample; Sample left out
        PluginRun run = PluginRun.run(system, MainButtonForGeneral.class, "admin", null,
                TOOL + "[{\"Include\": false}, {}, {}, {}, {\"Include\": false}]]");
        // The file is draw.io CSV import text: a "# connect" directive that draws edges from refs
        // to id, then a header and one row per type, each line ending in \r\n.
        String csv = Files.readString(new File(run.outDir, "Exported_Hierarchy_Diagram.txt").toPath());
        assertTrue(csv.contains("# connect: {\"from\":\"refs\",\"to\":\"id\",\"style\":\"curved=1;endArrow=blockThin;endFill=1;\"}\r\n"), csv);
        String rows = csv.substring(csv.indexOf("id,step,fill,stroke,shape,refs\r\n"));
        // Directory gets id 1 and refs "2", the id of Project, which it links to.
        assertTrue(rows.contains("\r\n1,Directory,#263d5f,#ffffff,rounded rectangle,\"2\"\r\n"), rows);
        assertTrue(rows.contains("\r\n2,Project,#263d5f,#ffffff,rounded rectangle,\r\n"), "Sample is not picked: " + rows);
        // Aliquot still gets a row of its own even though no picked link reaches it.
        assertTrue(rows.contains("\r\n4,Aliquot,"), "a picked type out of Directory's reach is its own root: " + rows);
        assertFalse(rows.contains("Sample") || rows.contains("Batch"), rows);
        String saved = run.preferences("System:0").get("EXPORT_HIERARCHY_PREF");
        // The preference holds the three picked types joined by ", ".
        assertEquals(3, saved.split(", ").length, saved);

        // With no further answers the run cancels and fails, and the saved preference stays as it
        // was.
        run = PluginRun.run(system, MainButtonForGeneral.class, "admin", null, "[\"Export a System Hierarchy\"]");
        assertTrue(run.output.contains("== popup Info: Cancelling..."), run.output);
        assertFalse(run.result.isSuccess());
        assertEquals(saved, run.preferences("System:0").get("EXPORT_HIERARCHY_PREF"));

        // An empty grid answer prints the rows as offered. Project comes ticked from the saved
        // selection, while ACME_Batch carries no Include value.
        run = PluginRun.run(system, MainButtonForGeneral.class, "admin", null, TOOL + "[]]");
        assertTrue(run.output.contains("| {DataTypeName=ACME_Batch}\n") && run.output.contains("| {Include=true, DataTypeName=Project}\n"),
                "the last selection is checked again: " + run.output);
    }
}
