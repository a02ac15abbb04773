/*
 * Runs "Export ELN template details" through the general main toolbar button on a freshly loaded
 * ELN templates fixture. Templates are picked by "Name (version)" labels. The test parses the
 * written XML with DOM to check its elements and attributes, and reads the raw text to check
 * layout that parsing would hide.
 */
package com.renlavex.devplugins.tools.maintoolbar.export.templatedetails;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renlavex.devplugins.buttons.grouped.MainButtonForGeneral;
import com.renlavex.standin.PluginRun;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import javax.xml.parsers.DocumentBuilderFactory;

/** "Export ELN template details" of the general main toolbar button, on the template tools' system. */
class ExportElnTemplateDetailsTest {

    /**
     * Loads a fresh system on every call. A null pick sends only the tool name, while "[]" gives
     * ["Export ELN template details", []].
     */
    private static PluginRun export(String picked) throws Exception {
        return PluginRun.run(PluginRun.load("src/test/resources/elntemplates/system.json"), MainButtonForGeneral.class, "admin", null,
                "[\"Export ELN template details\"" + (picked == null ? "" : ", " + picked) + "]");
    }

    @Test
    void picksTemplatesByNameAndVersionAndWritesTheirDetails() throws Exception {
        PluginRun run = export("[\"Assay (3)\", \"BufferPrep (1)\"]");
        // Every template version is offered, one per line, ordered by name and then version.
        assertTrue(run.output.contains("   - Assay (1)\n   - Assay (2)\n   - Assay (3)\n   - BufferPrep (1)\n   - OldProtocol (1)"), run.output);
        File file = new File(run.outDir, "eln_template_info.xml");
        Document xml = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
        // Only the two picked templates become eln_template elements, Assay first and then
        // BufferPrep.
        assertEquals(2, xml.getElementsByTagName("eln_template").getLength());
        Element assay = (Element) xml.getElementsByTagName("eln_template").item(0);
        // name, id and version are attributes and are read here as "Assay 120 3".
        assertEquals("Assay 120 3", assay.getAttribute("name") + " " + assay.getAttribute("id") + " " + assay.getAttribute("version"));
        Element buffer = (Element) xml.getElementsByTagName("eln_template").item(1);
        // The exported name "Buffer Prep" differs from the label "BufferPrep" used to pick it.
        assertEquals("Buffer Prep", buffer.getAttribute("name"));
        assertEquals("Private", buffer.getElementsByTagName("access_level").item(0).getTextContent());
        String text = Files.readString(file.toPath());
        assertTrue(text.contains("<option key=\"SHARED\">x</option>"), text);
        // Raw text is checked so that the exact nesting and indentation, which a DOM parse
        // ignores, stay fixed.
        assertTrue(text.contains("<entry_options>\n                        <option key=\"ENTRY_TAG\">cond</option>"), text);
        assertTrue(text.contains("<field name=\"pH\">\n                            <display_name>pH</display_name>\n"
                + "                            <type>Double</type>\n                            <tag>acid</tag>"), text);
        // Version 3 of Assay holds three entry elements.
        assertEquals(3, assay.getElementsByTagName("entry").getLength());
    }

    @Test
    void nothingPickedWritesNoFile() throws Exception {
        // An empty pick cancels the export and no XML file is written.
        PluginRun run = export("[]");
        assertTrue(run.output.contains("cancelled"), run.output);
        assertFalse(new File(run.outDir, "eln_template_info.xml").exists());
    }
}
