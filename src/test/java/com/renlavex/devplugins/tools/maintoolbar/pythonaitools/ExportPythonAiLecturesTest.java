/*
 * Runs Export Python AI Lectures through the internal tools button and checks that
 * system_lectures.yaml starts a YAML list of categories, each holding its sentences as literal
 * blocks. The expected sentences cover the data types' names and descriptions, field types, parent
 * and child relations, and storage unit nesting.
 */
package com.renlavex.devplugins.tools.maintoolbar.pythonaitools;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renlavex.devplugins.buttons.grouped.MainButtonForInternal;
import com.renlavex.standin.PluginRun;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class ExportPythonAiLecturesTest {

    @Test
    void lectureDescribesTypesFieldsRelationsAndStorage() throws Exception {
        PluginRun run = PluginRun.run(PluginRun.load("src/test/resources/internal/system.json"), MainButtonForInternal.class, "admin",
                null, "[\"Export Python AI Lectures\"]");
        String yaml = Files.readString(new File(run.outDir, "system_lectures.yaml").toPath());
        assertTrue(yaml.startsWith("---\n- category: Sapio Data Types\n  sentences:\n    - |\n      In Sapio, a 'data record'"), yaml);
        assertTrue(yaml.contains("\n- category: Storage Configurations\n"), yaml);
        // Each sentence must match exactly, because the text is built from the data types, fields,
        // pick lists and storage rules in the loaded system.
        for (String sentence : new String[] { "A single Project record is referred to as a 'Study'.",
                "A Project is described as: tracks study work.", "'SampleId' is referred to as 'Sample ID' and stores the barcode.",
                "Sample records have a Float field called Volume.", "A Sample record can be a child of multiple Project records.",
                "A Sample record can be a parent to multiple Plate records.",
                "Storage Unit records can be of type Freezer, Rack, or Box.",
                "Sample records can be stored under Storage Units of type Rack or Box.",
                "A Storage Unit of type Freezer can contain Storage Units of type Rack which can contain units of type Box." }) {
            // The six-space prefix requires each sentence to sit inside a literal block under a
            // category, not just anywhere in the file.
            assertTrue(yaml.contains("      " + sentence), sentence + "\n" + yaml);
        }
    }
}
