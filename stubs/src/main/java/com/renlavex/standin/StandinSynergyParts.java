// Part of the stand-in for the LIMS host: the synergy XML of the configuration beside the data types.
package com.renlavex.standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.renlavex.api.charts.DashboardDefinition;
import com.renlavex.api.charts.DashboardScope;
import com.renlavex.api.datafielddefinition.EnbFieldSet;
import com.renlavex.api.datatype.fielddefinition.VeloxFieldDefinition;
import com.renlavex.api.eln.experimententry.TemplateAttachmentEntry;
import com.renlavex.api.eln.experimententry.TemplateEntry;
import com.renlavex.api.eln.notebookexperiment.NotebookExperimentTab;
import com.renlavex.api.eln.notebookexperiment.TemplateExperiment;
import com.renlavex.api.homepage.layout.HomepageLayout;
import com.renlavex.api.rulesengine.VeloxElnRule;
import com.renlavex.api.rulesengine.VeloxOnSaveRule;
import com.renlavex.api.rulesengine.VeloxRuleBase;
import com.renlavex.api.theming.SystemTheme;
import com.renlavex.api.user.UserGroup;
import com.renlavex.api.webhook.VeloxWebhook;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

/**
 * Writes, into the synergy XML of StandinSynergy, the icons, rules, homepage layouts, templates
 * (with their tabs, entries and options, group assignments and static attachment files),
 * webhooks (a webhook's GUID is its name), dashboards, predefined fields, field sets, system
 * themes and script projects of the system, each in the element the synergy reader reads; and
 * reads the simpler of these parts back from a synergy file handed to the host's import.
 */
final class StandinSynergyParts {
    private static final String[][] TEMPLATE_ATTRIBUTES = { { "DisplayName", "displayName" }, { "Description", "templateDescription" },
            { "IsModifiable", "modifiable" }, { "IsEntryAddable", "entryAddable" }, { "IsActive", "active" },
            { "AccessLevel", "templateAccessLevel" }, { "IsClassicDisplay", "classicDisplay" },
            { "LocationAssignmentType", "locationAssignmentType" }, { "InheritAccessFromParent", "inheritAccessFromParents" },
            { "IsRestricted", "restricted" } };

    private StandinSynergyParts() {
    }

    static void export(StandinSystem system, StandinSynergy.Xml xml) {
        StandinConfigParts parts = system.configParts;
        parts.icons.forEach((id, description) -> xml.open("VeloxIcon").value("ID", id).value("Description", description).close());
        for (VeloxRuleBase rule : parts.rules) {
            xml.open("VeloxRule").value("VeloxRuleGuid", rule.getVeloxRuleGuid()).value("VeloxRuleName", rule.getVeloxRuleName())
                    .value("VeloxRuleType", rule instanceof VeloxElnRule ? "ELN" : "ON_SAVE").value("Description", rule.getDescription())
                    .value("RuleOrder", rule.getRuleOrder()).value("IsActive", rule.isActive()).close();
        }
        for (HomepageLayout layout : system.design.homepageLayouts) {
            xml.open("HomepageLayout").value("LayoutName", layout.getLayoutName()).value("DisplayName", layout.getDisplayName())
                    .value("Description", layout.getDescription()).value("IsDefaultLayout", layout.isDefaultLayout()).close();
        }
        for (TemplateExperiment template : system.notebooks.templates.values()) {
            template(system, template, xml);
        }
        for (VeloxWebhook hook : system.serverState.webhooks.values()) {
            xml.open("VeloxWebhook").value("GUID", hook.getWebhookName()).value("WebhookName", hook.getWebhookName())
                    .value("WebhookUrl", hook.getWebhookUrl()).close();
        }
        for (DashboardDefinition dashboard : parts.dashboards.values()) {
            xml.open("VeloxDashboard").value("DashboardGuid", dashboard.getDashboardGuid()).value("DisplayName", dashboard.getDisplayName())
                    .value("DashboardScope", dashboard.getDashboardScope()).close();
        }
        system.notebooks.predefinedFields.forEach((enbType, fields) -> fields.forEach(field -> field(enbType, field, xml)));
        for (EnbFieldSet set : system.notebooks.fieldSets.fieldSets.values()) {
            xml.open("EnbFieldSet").value("FieldSetId", set.getFieldSetId()).value("EnbDataTypeName", set.getEnbDataTypeName())
                    .value("FieldSetName", set.getFieldSetName()).value("DisplayName", set.getFieldSetDisplayName())
                    .value("Description", set.getDescription());
            set.getVeloxFieldDefinitionList().forEach(field -> field(set.getEnbDataTypeName(), field, xml));
            xml.close();
        }
        for (SystemTheme theme : system.design.systemThemes) {
            xml.open("SystemTheme").value("ThemeName", theme.getThemeName()).value("DisplayName", theme.getDisplayName())
                    .value("Description", theme.getDescription()).value("IsDefaultTheme", theme.isDefaultTheme())
                    .value("CreatedBy", theme.getCreatedBy()).value("DateCreated", theme.getDateCreated()).close();
        }
        parts.scriptProjects.forEach((guid, name) -> xml.open("VeloxScriptProject").value("projectGuid", guid)
                .value("projectName", name).close());
    }

    private static void field(String enbType, VeloxFieldDefinition<?> field, StandinSynergy.Xml xml) {
        xml.open("VeloxPredefinedField").value("EnbDataTypeName", enbType).value("DataFieldName", field.getDataFieldName())
                .value("DataFieldType", field.getDataFieldType().name()).value("IsForPluginUseOnly", field.isForPluginUseOnly())
                .values(field, StandinSynergy.FIELD_ATTRIBUTES).close();
    }

    /** A template, then its group assignments and the files of its static attachment entries. */
    private static void template(StandinSystem system, TemplateExperiment template, StandinSynergy.Xml xml) {
        xml.open("TemplateExperiment").value("TemplateId", template.getTemplateId()).value("TemplateName", template.getTemplateName())
                .value("TemplateVersion", template.getTemplateVersion()).values(template, TEMPLATE_ATTRIBUTES);
        for (NotebookExperimentTab tab : template.getNotebookExperimentTabList(null)) {
            xml.open("NotebookExperimentTab").value("NotebookExperimentTabName", tab.getNotebookExperimentTabName())
                    .value("NotebookExperimentTabId", tab.getNotebookExperimentTabId()).close();
        }
        for (Map.Entry<String, String> option : template.getTemplateExperimentOptionMap(null).entrySet()) {
            xml.open("TemplateOption").value("Key", option.getKey()).value("Value", option.getValue()).close();
        }
        List<TemplateEntry> entries = template.getTemplateEntryList();
        for (TemplateEntry entry : entries) {
            xml.open("TemplateEntry").value("TemplateEntryName", entry.getExperimentEntryName())
                    .value("TemplateEntryId", entry.getExperimentEntryId()).value("EntryType", entry.getEnbEntryType())
                    .value("DataTypeName", entry.getDataTypeName()).value("NotebookExperimentTabId", entry.getNotebookExperimentTabId());
            if (entry instanceof TemplateAttachmentEntry attachment) {
                xml.value("StaticAttachmentChecksum", attachment.getStaticAttachmentChecksum()).value("IsStaticView", attachment.isStaticView());
            }
            xml.close();
        }
        xml.close();
        for (UserGroup group : template.getAssignedUserGroupList(null)) {
            xml.open("TemplateGroupAssignment").value("TemplateId", template.getTemplateId()).value("GroupName", name(group)).close();
        }
        for (TemplateEntry entry : entries) {
            byte[] file = entry instanceof TemplateAttachmentEntry attachment ? template.getStaticAttachment(attachment) : null;
            if (file != null) {
                TemplateAttachmentEntry attachment = (TemplateAttachmentEntry) entry;
                xml.open("StaticAttachmentFile").value("Checksum", attachment.getStaticAttachmentChecksum())
                        .value("FilePath", attachment.getAttachmentName()).value("FileBlob", Base64.getEncoder().encodeToString(file)).close();
            }
        }
    }

    /**
     * Adds the icons, rules, homepage layouts, webhooks, dashboards, system themes and script projects
     * of the synergy XML to the system, each replacing the one of its name (a dashboard keeps its charts,
     * a theme its creation). Returns what was written, one line per part.
     */
    static List<String> importXml(StandinSystem system, JsonNode data) {
        StandinConfigParts parts = system.configParts;
        List<String> imported = new ArrayList<>();
        for (JsonNode node : StandinSynergy.list(data.path("VeloxIcon"))) {
            parts.icons.put(node.path("ID").asText(), node.path("Description").asText(null));
            imported.add("icon " + node.path("ID").asText());
        }
        for (JsonNode node : StandinSynergy.list(data.path("VeloxRule"))) {
            String guid = node.path("VeloxRuleGuid").asText();
            VeloxRuleBase rule = parts.rules.stream().filter(r -> r.getVeloxRuleGuid().equals(guid)).findFirst().orElse(null);
            if (rule == null) {
                rule = node.path("VeloxRuleType").asText().equals("ELN") ? new VeloxElnRule() : new VeloxOnSaveRule();
                rule.setVeloxRuleGuid(guid);
                parts.rules.add(rule);
            }
            rule.setVeloxRuleName(node.path("VeloxRuleName").asText(null));
            rule.setDescription(node.path("Description").asText(null));
            rule.setRuleOrder(node.path("RuleOrder").asInt());
            rule.setIsActive(node.path("IsActive").asBoolean());
            imported.add("rule " + guid);
        }
        for (JsonNode node : StandinSynergy.list(data.path("HomepageLayout"))) {
            HomepageLayout layout = new HomepageLayout(node.path("LayoutName").asText(), node.path("DisplayName").asText(null),
                    node.path("Description").asText(null));
            layout.setDefaultLayout(node.path("IsDefaultLayout").asBoolean());
            system.design.homepageLayouts.removeIf(old -> old.getLayoutName().equals(layout.getLayoutName()));
            system.design.homepageLayouts.add(layout);
            imported.add("homepage layout " + layout.getLayoutName());
        }
        for (JsonNode node : StandinSynergy.list(data.path("VeloxWebhook"))) {
            String name = node.path("WebhookName").asText(node.path("GUID").asText());
            system.serverState.webhooks.put(name, new VeloxWebhook(name, node.path("WebhookUrl").asText(null)));
            imported.add("webhook " + name);
        }
        for (JsonNode node : StandinSynergy.list(data.path("VeloxDashboard"))) {
            String guid = node.path("DashboardGuid").asText();
            DashboardDefinition dashboard = new DashboardDefinition(guid, node.path("DisplayName").asText(null),
                    DashboardScope.valueOf(node.path("DashboardScope").asText("PUBLIC")));
            DashboardDefinition old = parts.dashboards.put(guid, dashboard);
            dashboard.setChartDefinitionList(old == null ? null : old.getChartDefinitionList());
            imported.add("dashboard " + guid);
        }
        for (JsonNode node : StandinSynergy.list(data.path("SystemTheme"))) {
            String name = node.path("ThemeName").asText();
            SystemTheme old = system.design.systemThemes.stream().filter(t -> t.getThemeName().equals(name)).findFirst().orElse(null);
            SystemTheme theme = new SystemTheme(name, node.path("DisplayName").asText(null), node.path("Description").asText(null),
                    node.path("IsDefaultTheme").asBoolean(), old == null ? node.path("CreatedBy").asText(null) : old.getCreatedBy(),
                    old == null ? null : old.getDateCreated());
            system.design.systemThemes.removeIf(t -> t.getThemeName().equals(name));
            system.design.systemThemes.add(theme);
            imported.add("system theme " + name);
        }
        for (JsonNode node : StandinSynergy.list(data.path("VeloxScriptProject"))) {
            parts.scriptProjects.put(node.path("projectGuid").asText(), node.path("projectName").asText(null));
            imported.add("script project " + node.path("projectGuid").asText());
        }
        return imported;
    }

    private static String name(UserGroup group) {
        try {
            return group.getGroupName();
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }
}
