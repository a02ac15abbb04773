// Part of the stand-in for the LIMS host: rules, icons, script projects and dashboards of the in-memory system.
package com.renlavex.standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.renlavex.api.charts.ChartDefinition;
import com.renlavex.api.charts.DashboardDefinition;
import com.renlavex.api.charts.DashboardScope;
import com.renlavex.api.rulesengine.VeloxElnRule;
import com.renlavex.api.rulesengine.VeloxOnSaveRule;
import com.renlavex.api.rulesengine.VeloxRuleBase;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Configuration kept beside the data design, read from and dumped to the system file:
 * <pre>
 * "rules": [{"guid", "name", "eln": false, "description", "order", "active"}],
 * "veloxIcons": [{"id", "description"}], "scriptProjects": [{"guid", "name"}],
 * "dashboards": [{"guid", "displayName", "scope": "PUBLIC", "charts": [{"displayName", "skipDataRecordUpdates"}]}]
 * </pre>
 */
class StandinConfigParts {
    final List<VeloxRuleBase> rules = new ArrayList<>();
    /** Icon descriptions by icon id. */
    final Map<String, String> icons = new LinkedHashMap<>();
    /** Script project names by project GUID. */
    final Map<String, String> scriptProjects = new LinkedHashMap<>();
    final Map<String, DashboardDefinition> dashboards = new LinkedHashMap<>();

    void read(ObjectNode root) {
        for (JsonNode node : root.path("rules")) {
            VeloxRuleBase rule = node.path("eln").asBoolean() ? new VeloxElnRule() : new VeloxOnSaveRule();
            rule.setVeloxRuleGuid(node.get("guid").asText());
            rule.setVeloxRuleName(node.path("name").asText(null));
            rule.setDescription(node.path("description").asText(null));
            rule.setRuleOrder(node.path("order").asInt());
            rule.setIsActive(node.path("active").asBoolean(true));
            rules.add(rule);
        }
        root.path("veloxIcons").forEach(node -> icons.put(node.get("id").asText(), node.path("description").asText(null)));
        root.path("scriptProjects").forEach(node -> scriptProjects.put(node.get("guid").asText(), node.path("name").asText(null)));
        for (JsonNode node : root.path("dashboards")) {
            DashboardDefinition dashboard = new DashboardDefinition(node.get("guid").asText(),
                    node.path("displayName").asText(null), DashboardScope.valueOf(node.path("scope").asText("PUBLIC")));
            List<ChartDefinition<?>> charts = new ArrayList<>();
            for (JsonNode chartNode : node.path("charts")) {
                ChartDefinition<Object> chart = new ChartDefinition<>(chartNode.path("displayName").asText());
                chart.setSkipDataRecordUpdates(chartNode.path("skipDataRecordUpdates").asBoolean());
                charts.add(chart);
            }
            dashboard.setChartDefinitionList(charts);
            dashboards.put(node.get("guid").asText(), dashboard);
        }
    }

    void dump(ObjectNode root) {
        for (VeloxRuleBase rule : rules) {
            root.withArray("rules").addObject().put("guid", rule.getVeloxRuleGuid()).put("name", rule.getVeloxRuleName())
                    .put("eln", rule instanceof VeloxElnRule).put("description", rule.getDescription())
                    .put("order", rule.getRuleOrder()).put("active", rule.isActive());
        }
        icons.forEach((id, description) -> root.withArray("veloxIcons").addObject().put("id", id).put("description", description));
        scriptProjects.forEach((guid, name) -> root.withArray("scriptProjects").addObject().put("guid", guid).put("name", name));
        for (DashboardDefinition dashboard : dashboards.values()) {
            ObjectNode node = root.withArray("dashboards").addObject().put("guid", dashboard.getDashboardGuid())
                    .put("displayName", dashboard.getDisplayName()).put("scope", dashboard.getDashboardScope().name());
            for (ChartDefinition<?> chart : dashboard.getChartDefinitionList()) {
                node.withArray("charts").addObject().put("displayName", chart.getDisplayName())
                        .put("skipDataRecordUpdates", chart.isSkipDataRecordUpdates());
            }
        }
    }
}
