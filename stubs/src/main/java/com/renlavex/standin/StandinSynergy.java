// Part of the stand-in for the LIMS host: the configuration export (synergy XML, bundle) and synergy import.
package com.renlavex.standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.renlavex.api.access.DataTypeAccess;
import com.renlavex.api.datamgmtserver.DataMgmtServer;
import com.renlavex.api.datarecord.DataRecord;
import com.renlavex.api.datatype.DataTypeDefinition;
import com.renlavex.api.datatype.DataTypeHierarchy;
import com.renlavex.api.datatype.datatypelayout.DataTypeLayout;
import com.renlavex.api.datatype.fielddefinition.VeloxFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxListFieldDefinition;
import com.renlavex.api.report.CustomReport;
import com.renlavex.api.report.ReportColumn;
import com.renlavex.api.report.ReportTerm;
import com.renlavex.api.servermanager.PickListConfig;
import com.renlavex.api.user.User;
import com.renlavex.api.user.UserGroup;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * The system's configuration as synergy XML (VeloxRoot / SynergyData / one element per component,
 * repeated child elements, values as text), built from the in-memory state: data types with their
 * fields, hierarchy and layouts, pick lists, custom reports and user groups. A synergy file (.ssg)
 * is a zip holding that XML as "SynergyData.ssg"; a configuration bundle is a zip holding the
 * synergy file, a manifest and the records of the exported data types.
 */
public final class StandinSynergy {
    static final String SSG_ENTRY = "SynergyData.ssg";
    /** XML tag and bean property of the data type attributes written and read. */
    private static final String[][] TYPE_ATTRIBUTES = { { "DisplayName", "displayName" }, { "PluralDisplayName", "pluralDisplayName" },
            { "Description", "description" }, { "IconName", "iconName" }, { "Addable", "addable" }, { "Attachment", "attachment" },
            { "ExtensionType", "extensionType" }, { "GroupAddable", "groupAddable" }, { "ISHIDDEN", "hidden" },
            { "HiddenDataType", "hideDataRecords" }, { "IsHideInMobile", "hideInMobile" }, { "HighVolume", "highVolume" },
            { "RECORDASSIGNABLE", "recordAssignable" }, { "IsRemovable", "removable" }, { "IsRestricted", "restricted" },
            { "ShowOnHomeScreen", "showOnHomeScreen" }, { "SingleParentType", "singleParentType" } };
    static final String[][] FIELD_ATTRIBUTES = { { "DisplayName", "displayName" }, { "Description", "description" },
            { "Required", "required" }, { "Editable", "editable" }, { "Visible", "visible" }, { "Identifier", "identifier" },
            { "SortDirection", "sortDirection" }, { "DataFieldTag", "tag" }, { "ApproveEdit", "approveEdit" },
            { "WorkflowOnlyEditing", "workflowOnlyEditing" }, { "IsRestricted", "restricted" }, { "IsRemovable", "removable" },
            { "IsAuditLogged", "auditLogged" }, { "FontSize", "fontSize" }, { "BoldFont", "boldFont" }, { "ItalicFont", "italicFont" },
            { "DefaultValue", "defaultValue" }, { "EnumValues", "pickListName" } };
    private static final String[][] LAYOUT_ATTRIBUTES = { { "DisplayName", "displayName" }, { "Description", "description" },
            { "IsDefaultLayout", "defaultLayout" }, { "IsRestricted", "restricted" } };
    private static final String[] ACCESS_TAGS = { "ReadAccess", "WriteAccess", "DeleteAccess", "CreateAccess" };

    private StandinSynergy() {
    }

    static StandinSystem system(DataMgmtServer server) {
        return ((StandinServer) server).system;
    }

    /** A comma separated list from the system's settings (empty when not set). */
    public static List<String> settingList(DataMgmtServer server, String key) {
        String value = system(server).settings.getOrDefault(key, "");
        return value.isBlank() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(value.trim().split("\\s*,\\s*")));
    }

    /** The configuration bundle of the system (see the class comment). */
    public static byte[] exportBundle(DataMgmtServer server, User user, Map<String, Boolean> dataTypeToReplaceable,
            Collection<String> exemplarConfigFields, Collection<String> clientConfigFields) throws IOException {
        StandinSystem system = system(server);
        ObjectNode manifest = StandinSystem.MAPPER.createObjectNode();
        manifest.putPOJO("dataTypes", dataTypeToReplaceable);
        manifest.putPOJO("exemplarConfigFields", exemplarConfigFields);
        manifest.putPOJO("clientConfigFields", clientConfigFields);
        Map<String, byte[]> entries = new LinkedHashMap<>();
        entries.put("synergy.ssg", zip(Map.of(SSG_ENTRY, exportXml(system))));
        entries.put("manifest.json", StandinSystem.MAPPER.writeValueAsBytes(manifest));
        for (String typeName : dataTypeToReplaceable.keySet()) {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (DataRecord record : system.records.values()) {
                if (record.getDataTypeName().equalsIgnoreCase(typeName)) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    row.put("RecordId", record.getRecordId());
                    row.putAll(record.getFields(user));
                    rows.add(row);
                }
            }
            entries.put("records/" + typeName + ".json", StandinSystem.MAPPER.writeValueAsBytes(rows));
        }
        return zip(entries);
    }

    static byte[] zip(Map<String, byte[]> entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
                zip.putNextEntry(new ZipEntry(entry.getKey()));
                zip.write(entry.getValue());
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /** The synergy XML of the system's configuration. */
    static byte[] exportXml(StandinSystem system) {
        Xml xml = new Xml();
        xml.open("VeloxRoot").open("SynergyData");
        for (DataTypeDefinition type : system.dataTypes.values()) {
            xml.open("DataTypeDefinition").value("DataTypeName", type.getDataTypeName()).value("DataTypeId", type.getDataTypeId());
            xml.values(type, TYPE_ATTRIBUTES);
            for (VeloxFieldDefinition<?> field : type.getVeloxFieldDefinitionMap(null).values()) {
                xml.open("VeloxFieldDefinition").value("DataTypeName", type.getDataTypeName())
                        .value("DataFieldName", field.getDataFieldName()).value("DataFieldType", field.getDataFieldType().name());
                xml.values(field, FIELD_ATTRIBUTES).close();
            }
            List<DataTypeHierarchy> hierarchies = new ArrayList<>(type.getChildDataTypeHierarchyList(null));
            hierarchies.addAll(type.getParentDataTypeHierarchyList(null));
            for (DataTypeHierarchy hierarchy : hierarchies) {
                xml.open("DataTypeHierarchy").value("ParentDataTypeName", hierarchy.getParentDataTypeName())
                        .value("ChildDataTypeName", hierarchy.getChildDataTypeName()).value("UnderMany", hierarchy.isUnderMany())
                        .value("SingleChild", hierarchy.isSingleChild()).close();
            }
            for (DataTypeLayout layout : type.getDataTypeLayoutList(null)) {
                xml.open("DataTypeLayout").value("LayoutName", layout.getLayoutName()).value("DataTypeName", type.getDataTypeName())
                        .values(layout, LAYOUT_ATTRIBUTES).close();
            }
            xml.close();
        }
        for (PickListConfig config : system.design.pickLists.values()) {
            xml.open("PickListConfig").value("pickListName", config.getPickListName()).value("description", config.getDescription());
            config.getEntryList().forEach(entry -> xml.value("PickListEntry", entry));
            xml.close();
        }
        for (StandinReports.Saved entry : system.reports.saved) {
            CustomReport report = entry.report();
            xml.open("CustomReport").value("reportName", report.getReportName())
                    .value("systemReport", entry.system())
                    .value("customReportId", report.getCustomReportId()).value("dataTypeName", report.getSearchDataType());
            int number = 0;
            for (ReportColumn column : report.getColumnList()) {
                xml.open("ReportColumn").value("columnNumber", number++).value("dataTypeName", column.getDataTypeName())
                        .value("dataFieldName", column.getDataFieldName()).close();
            }
            number = 0;
            for (ReportTerm term : report.getTermList()) {
                if (term.getDataFieldName() != null) {
                    xml.open("ReportTerm").value("termId", number++).value("dataTypeName", term.getDataTypeName())
                            .value("dataFieldName", term.getDataFieldName()).value("operator", term.getOperator())
                            .value("value", term.getValue()).close();
                }
            }
            xml.close();
        }
        for (UserGroup group : system.groups.values()) {
            xml.open("UserGroup").value("GroupName", uncheckedName(group)).value("ShowQuickSearch", group.isShowQuickSearch());
            for (DataTypeAccess access : group.getDataTypeAccessList()) {
                xml.open("DataTypeAccess").value("DataTypeName", access.getDataTypeName());
                for (int id = 0; id < ACCESS_TAGS.length; id++) {
                    xml.value(ACCESS_TAGS[id], access.hasAccess(id));
                }
                xml.close();
            }
            xml.close();
        }
        StandinSynergyParts.export(system, xml);
        xml.close().close();
        return xml.text.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static String uncheckedName(UserGroup group) {
        try {
            return group.getGroupName();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The value of a bean property (getX/isX, with or without the acting user), or null. */
    static Object property(Object bean, String property) {
        String suffix = Character.toUpperCase(property.charAt(0)) + property.substring(1);
        for (Method method : bean.getClass().getMethods()) {
            boolean named = method.getName().equals("get" + suffix) || method.getName().equals("is" + suffix);
            boolean withUser = method.getParameterCount() == 1 && method.getParameterTypes()[0] == User.class;
            if (named && (method.getParameterCount() == 0 || withUser)) {
                try {
                    return method.invoke(bean, withUser ? new Object[] { null } : new Object[0]);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return null;
    }

    /** A tiny XML writer: elements with text values, indented; blank values are left out. */
    static final class Xml {
        final StringBuilder text = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n");
        final List<String> open = new ArrayList<>();

        Xml open(String tag) {
            text.append("  ".repeat(open.size())).append('<').append(tag).append(">\n");
            open.add(tag);
            return this;
        }

        Xml close() {
            String tag = open.remove(open.size() - 1);
            text.append("  ".repeat(open.size())).append("</").append(tag).append(">\n");
            return this;
        }

        Xml value(String tag, Object value) {
            if (value != null && !value.toString().isBlank()) {
                String escaped = value.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
                text.append("  ".repeat(open.size())).append('<').append(tag).append('>').append(escaped)
                        .append("</").append(tag).append(">\n");
            }
            return this;
        }

        Xml values(Object bean, String[][] attributes) {
            for (String[] attribute : attributes) {
                value(attribute[0], property(bean, attribute[1]));
            }
            return this;
        }
    }

    // ---- import ----

    /** The synergy XML in a synergy file (a zip with an entry ending in "ssg"), or the bytes themselves. */
    static byte[] synergyXml(byte[] fileBytes) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(fileBytes))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                if (entry.getName().endsWith("ssg")) {
                    byte[] inner = zip.readAllBytes();
                    return entry.getName().equals(SSG_ENTRY) ? inner : synergyXml(inner);
                }
            }
        }
        return fileBytes;
    }

    /**
     * Writes the data types (and their fields), pick lists and custom reports of the synergy XML into
     * the system: each is added, or updated in place when one of that name exists. With overwrite,
     * the fields of an imported data type that the file does not hold are removed too; the configuration
     * beside the data types is imported by StandinSynergyParts. Returns what
     * was written, one line per component.
     */
    static List<String> importXml(StandinSystem system, byte[] xmlBytes, boolean overwrite) throws IOException {
        JsonNode data = new XmlMapper().readTree(xmlBytes).path("SynergyData");
        List<String> imported = new ArrayList<>();
        for (JsonNode node : list(data.path("DataTypeDefinition"))) {
            String typeName = node.path("DataTypeName").asText();
            DataTypeDefinition type = system.dataTypes.get(typeName);
            if (type == null) {
                type = new DataTypeDefinition(system.nextId++, typeName);
                type.setDataTypeLookup(system.dataTypes::get);
                system.dataTypes.put(typeName, type);
            }
            StandinSystem.apply(type, properties(node, TYPE_ATTRIBUTES));
            List<String> fieldNames = new ArrayList<>();
            for (JsonNode fieldNode : list(node.path("VeloxFieldDefinition"))) {
                String fieldName = fieldNode.path("DataFieldName").asText();
                fieldNames.add(fieldName);
                VeloxFieldDefinition<?> field = type.getVeloxFieldDefinition(fieldName, null);
                String fieldType = fieldNode.path("DataFieldType").asText("STRING");
                if (field == null || !field.getDataFieldType().name().equals(fieldType)) {
                    field = StandinSystem.fieldDefinition(typeName,
                            StandinSystem.MAPPER.createObjectNode().put("dataFieldName", fieldName).put("type", fieldType));
                }
                ObjectNode properties = properties(fieldNode, FIELD_ATTRIBUTES);
                if (!(field instanceof VeloxListFieldDefinition)) {
                    properties.remove("pickListName");
                }
                StandinSystem.apply(field, properties);
                type.setVeloxFieldDefinition(field, null);
            }
            if (overwrite) {
                List<String> missing = new ArrayList<>(type.getVeloxFieldDefinitionMap(null).keySet());
                missing.removeAll(fieldNames);
                type.removeVeloxFieldDefinitionList(missing, null);
            }
            imported.add("data type " + typeName + " " + fieldNames);
        }
        for (JsonNode node : list(data.path("PickListConfig"))) {
            String name = node.path("pickListName").asText();
            PickListConfig config = system.design.pickLists.computeIfAbsent(name,
                    key -> new PickListConfig(system.design.pickLists.size() + 1, key));
            config.setDescription(node.path("description").asText(null));
            List<String> entries = new ArrayList<>();
            list(node.path("PickListEntry")).forEach(entry -> entries.add(entry.asText()));
            config.setEntryList(entries);
            imported.add("pick list " + name + " " + entries);
        }
        for (JsonNode node : list(data.path("CustomReport"))) {
            String name = node.path("reportName").asText();
            CustomReport report = new CustomReport();
            report.setCustomReportId(node.path("customReportId").asLong(-1));
            report.setReportName(name);
            report.setSearchDataType(node.path("dataTypeName").asText(null));
            list(node.path("ReportColumn")).forEach(c -> report.addColumn(c.path("dataTypeName").asText(), c.path("dataFieldName").asText()));
            list(node.path("ReportTerm")).forEach(t -> report.addTerm(t.path("dataTypeName").asText(), t.path("dataFieldName").asText(),
                    t.path("operator").asInt(), t.path("value").asText("")));
            system.reports.put(report, node.path("systemReport").asBoolean(), null);
            imported.add("custom report " + name);
        }
        imported.addAll(StandinSynergyParts.importXml(system, data));
        return imported;
    }

    /** A repeated element: the array the XML reader made of it, or the single element. */
    static List<JsonNode> list(JsonNode node) {
        List<JsonNode> nodes = new ArrayList<>();
        if (node.isArray()) {
            node.forEach(nodes::add);
        } else if (!node.isMissingNode()) {
            nodes.add(node);
        }
        return nodes;
    }

    /** The node's values of the listed tags, under their bean property names. */
    private static ObjectNode properties(JsonNode node, String[][] attributes) {
        ObjectNode properties = StandinSystem.MAPPER.createObjectNode();
        for (String[] attribute : attributes) {
            if (node.has(attribute[0])) {
                properties.set(attribute[1], node.get(attribute[0]));
            }
        }
        return properties;
    }
}
