// Part of the stand-in for the LIMS host: the pick lists and custom reports of the in-memory system.
package com.renlavex.standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.renlavex.api.report.CustomReport;
import com.renlavex.api.report.ReportColumn;
import com.renlavex.api.report.ReportTerm;
import com.renlavex.api.servermanager.PickListConfig;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Configuration the synergy export and import work on, read from the system file's "configuration"
 * object: {"pickLists": [{"name", "description", "entries": [...]}], "customReports": [{"name",
 * "system": bool, "dataType", "columns": ["Type.Field", ...], "terms": [{"field": "Type.Field",
 * "operator": 2, "value": "x"}]}]}.
 */
public class StandinConfiguration {
    final Map<String, PickListConfig> pickLists = new LinkedHashMap<>();
    final Map<String, CustomReport> reports = new LinkedHashMap<>();
    /** Names of the reports that are system reports (the others are users' custom reports). */
    final Set<String> systemReports = new LinkedHashSet<>();
    private int nextPickListId = 1;

    void read(JsonNode configuration) {
        for (JsonNode node : configuration.path("pickLists")) {
            PickListConfig config = addPickList(node.get("name").asText());
            config.setDescription(node.path("description").asText(null));
            List<String> entries = new ArrayList<>();
            node.path("entries").forEach(entry -> entries.add(entry.asText()));
            config.setEntryList(entries);
        }
        for (JsonNode node : configuration.path("customReports")) {
            CustomReport report = new CustomReport();
            report.setCustomReportId(reports.size() + 1);
            report.setReportName(node.get("name").asText());
            report.setSearchDataType(node.path("dataType").asText(null));
            node.path("columns").forEach(column -> report.addColumn(column.asText().split("\\.")[0], column.asText().split("\\.")[1]));
            for (JsonNode term : node.path("terms")) {
                String[] field = term.get("field").asText().split("\\.");
                report.addTerm(field[0], field[1], term.path("operator").asInt(ReportTerm.EQUAL_TO_OPERATOR), term.path("value").asText(""));
            }
            putReport(report, node.path("system").asBoolean());
        }
    }

    PickListConfig addPickList(String name) {
        PickListConfig config = new PickListConfig(nextPickListId++, name);
        pickLists.put(name, config);
        return config;
    }

    void putReport(CustomReport report, boolean system) {
        reports.put(report.getReportName(), report);
        if (system) {
            systemReports.add(report.getReportName());
        } else {
            systemReports.remove(report.getReportName());
        }
    }

    void dump(ObjectNode root) {
        ObjectNode configuration = root.putObject("configuration");
        ArrayNode lists = configuration.putArray("pickLists");
        for (PickListConfig config : pickLists.values()) {
            ObjectNode node = lists.addObject().put("name", config.getPickListName()).put("description", config.getDescription());
            config.getEntryList().forEach(node.putArray("entries")::add);
        }
        ArrayNode reportNodes = configuration.putArray("customReports");
        for (CustomReport report : reports.values()) {
            ObjectNode node = reportNodes.addObject().put("name", report.getReportName())
                    .put("system", systemReports.contains(report.getReportName())).put("dataType", report.getSearchDataType());
            ArrayNode columns = node.putArray("columns");
            for (ReportColumn column : report.getColumnList()) {
                columns.add(column.getDataTypeName() + "." + column.getDataFieldName());
            }
            ArrayNode terms = node.putArray("terms");
            for (ReportTerm term : report.getTermList()) {
                if (term.getDataFieldName() != null) {
                    terms.addObject().put("field", term.getDataTypeName() + "." + term.getDataFieldName())
                            .put("operator", term.getOperator()).put("value", term.getValue());
                }
            }
        }
    }
}
