// Part of the stand-in for the LIMS host: record export to and import from zipped XML.
package com.renlavex.standin;

import com.renlavex.api.datamanager.CsvImportCriteria;
import com.renlavex.api.datamanager.DataManager;
import com.renlavex.api.datarecord.DataRecord;
import com.renlavex.api.datatype.DataTypeDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxFieldDefinition;
import com.renlavex.api.user.User;
import com.renlavex.api.util.ClientCallbackRMI;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.HashSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * The export format: a zip holding one XML file,
 * {@code <records><record type="Sample" id="4"><field name="Volume" class="java.lang.Double">12.5</field>
 * <record .../></record></records>}, children nested in their parent; a record met a second time
 * is written as {@code <record type=".." id=".." ref="true"/>}. Import creates the records anew
 * (new record ids) under the parent, each child under its imported parent; with overwrite, a
 * record whose id and type are already in the system is updated instead.
 */
class StandinDataManager implements DataManager {
    private final StandinSystem system;

    StandinDataManager(StandinSystem system) {
        this.system = system;
    }

    /**
     * Gives loaded field values the Java type of their field, as the server stores them: a whole
     * number read from JSON is a Long in a LONG or DATE field, a Double in a DOUBLE field.
     */
    static void typeFieldValues(StandinSystem system) {
        for (DataRecord record : system.records.values()) {
            DataTypeDefinition type = system.dataTypes.get(record.getDataTypeName());
            Map<String, Object> typed = new HashMap<>();
            record.getFields(null).forEach((name, value) -> {
                VeloxFieldDefinition<?> field = type == null ? null : type.getVeloxFieldDefinition(name, null);
                if (field != null && value instanceof Number number) {
                    switch (field.getDataFieldType()) {
                        case LONG, DATE -> typed.put(name, number.longValue());
                        case DOUBLE -> typed.put(name, number.doubleValue());
                        default -> { }
                    }
                }
            });
            record.setFields(typed, null);
        }
    }

    @Override
    public List<DataRecord> importFromCsv(User user, byte[] csvBytes, String fileName, CsvImportCriteria criteria,
            ClientCallbackRMI clientCallback) {
        throw new UnsupportedOperationException("stand-in: DataManager.importFromCsv is not provided");
    }

    @Override
    public byte[] exportToXml(User user, String fileName, DataRecord[] rootRecords, boolean includeChildren,
            ClientCallbackRMI clientCallback) {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = (Element) doc.appendChild(doc.createElement("records"));
            Set<DataRecord> written = new HashSet<>();
            for (DataRecord record : rootRecords) {
                write(doc, root, record, includeChildren, written);
            }
            ByteArrayOutputStream xml = new ByteArrayOutputStream();
            var transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(new DOMSource(doc), new StreamResult(xml));
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            try (ZipOutputStream out = new ZipOutputStream(zip)) {
                out.putNextEntry(new ZipEntry(fileName.replaceFirst("(?i)\\.zip$", "")));
                out.write(xml.toByteArray());
            }
            return zip.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (Exception e) {
            throw new IllegalStateException("stand-in: export failed: " + e, e);
        }
    }

    private void write(Document doc, Element parent, DataRecord record, boolean includeChildren, Set<DataRecord> written) {
        Element element = (Element) parent.appendChild(doc.createElement("record"));
        element.setAttribute("type", record.getDataTypeName());
        element.setAttribute("id", Long.toString(record.getRecordId()));
        if (!written.add(record)) {
            element.setAttribute("ref", "true");
            return;
        }
        for (Map.Entry<String, Object> field : record.getFields(null).entrySet()) {
            if (field.getValue() != null) {
                Element value = (Element) element.appendChild(doc.createElement("field"));
                value.setAttribute("name", field.getKey());
                value.setAttribute("class", field.getValue().getClass().getName());
                value.setTextContent(field.getValue().toString());
            }
        }
        if (includeChildren) {
            for (DataRecord child : record.getChildren(null)) {
                write(doc, element, child, true, written);
            }
        }
    }

    @Override
    public void importFromXml(User user, DataRecord parentRecord, byte[] xmlBytes, String fileName, boolean overwrite,
            ClientCallbackRMI clientCallback) {
        try {
            byte[] xml = xmlBytes;
            try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(xmlBytes))) {
                if (zip.getNextEntry() != null) {
                    xml = zip.readAllBytes();
                }
            }
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml))
                    .getDocumentElement();
            Map<String, DataRecord> imported = new HashMap<>();
            for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
                if (node instanceof Element element && element.getTagName().equals("record")) {
                    read(element, parentRecord, overwrite, imported);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalArgumentException("stand-in: " + fileName + " is not a record export: " + e, e);
        }
    }

    private void read(Element element, DataRecord parent, boolean overwrite, Map<String, DataRecord> imported) throws Exception {
        String type = element.getAttribute("type");
        DataTypeDefinition parentType = system.dataTypes.get(parent.getDataTypeName());
        if (!system.dataTypes.containsKey(type) || parentType.getChildDataTypeHierarchy(type, null) == null) {
            throw new IllegalArgumentException("stand-in: a " + type + " record cannot be put under a " + parent.getDataTypeName());
        }
        DataRecord record = imported.get(element.getAttribute("id"));
        if (record == null) {
            Map<String, Object> fields = new LinkedHashMap<>();
            for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
                if (node instanceof Element field && field.getTagName().equals("field")) {
                    fields.put(field.getAttribute("name"), Class.forName(field.getAttribute("class")) == String.class
                            ? field.getTextContent()
                            : Class.forName(field.getAttribute("class")).getMethod("valueOf", String.class).invoke(null, field.getTextContent()));
                }
            }
            DataRecord existing = system.getRecord(Long.parseLong(element.getAttribute("id")));
            if (overwrite && existing != null && existing.getDataTypeName().equals(type)) {
                record = existing;
                record.setFields(fields, null);
            } else {
                record = system.addRecord(type, system.nextId++, fields);
            }
            imported.put(element.getAttribute("id"), record);
        }
        parent.addChildIfNotExists(record, null);
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element child && child.getTagName().equals("record")) {
                read(child, record, overwrite, imported);
            }
        }
    }
}
