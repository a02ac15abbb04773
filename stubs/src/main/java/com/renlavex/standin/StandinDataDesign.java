// Part of the stand-in for the LIMS host: pick lists, layouts, themes and homepage layouts of the in-memory system.
package com.renlavex.standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.renlavex.api.datatype.DataTypeDefinition;
import com.renlavex.api.datatype.datatypelayout.DataFormComponent;
import com.renlavex.api.datatype.datatypelayout.DataTypeLayout;
import com.renlavex.api.datatype.datatypelayout.DataTypeLayoutComponent;
import com.renlavex.api.datatype.datatypelayout.DataTypeTabDefinition;
import com.renlavex.api.datatype.fielddefinition.FieldDefinitionPosition;
import com.renlavex.api.datatype.fielddefinition.VeloxFieldDefinition;
import com.renlavex.api.homepage.layout.HomepageLayout;
import com.renlavex.api.servermanager.PickListConfig;
import com.renlavex.api.theming.SystemTheme;
import com.renlavex.api.theming.UserTheme;

import java.sql.Date;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The data design parts beside the data types, read from the system file:
 * <pre>
 * "pickLists": [{"name", "description", "entries": [...]}],
 * "layouts": [{"dataType", "layoutName", "displayName", "description", "defaultLayout",
 *              "tabs": [{"tabName", "forms": [{"name", "fields": [{"dataFieldName", "order", "formColumn", "formColumnSpan"}]}]}]}],
 * "userThemes": [{"id", "name", "displayName", "description", "default", "createdBy", "dateCreated": "2024-01-31"}],
 * "systemThemes": [the same without id], "homepageLayouts": [{"layoutName", "displayName", "description", "defaultLayout"}]
 * </pre>
 * Layouts go onto their data type definitions; the rest is kept here.
 */
class StandinDataDesign {
    final Map<String, PickListConfig> pickLists = new LinkedHashMap<>();
    final List<UserTheme> userThemes = new ArrayList<>();
    final List<SystemTheme> systemThemes = new ArrayList<>();
    final List<HomepageLayout> homepageLayouts = new ArrayList<>();

    void read(StandinSystem system, JsonNode root) {
        int id = 1;
        for (JsonNode node : root.path("pickLists")) {
            PickListConfig pickList = new PickListConfig(node.path("id").asInt(id), node.get("name").asText());
            id = pickList.getId() + 1;
            pickList.setDescription(node.path("description").asText(null));
            node.path("entries").forEach(entry -> pickList.getEntryList().add(entry.asText()));
            pickLists.put(pickList.getPickListName(), pickList);
        }
        for (JsonNode node : root.path("layouts")) {
            DataTypeLayout layout = new DataTypeLayout(node.get("layoutName").asText(), node.path("displayName").asText(null),
                    node.path("description").asText(null));
            layout.setDefaultLayout(node.path("defaultLayout").asBoolean());
            for (JsonNode tabNode : node.path("tabs")) {
                DataTypeTabDefinition tab = new DataTypeTabDefinition(tabNode.get("tabName").asText(), tabNode.get("tabName").asText());
                for (JsonNode formNode : tabNode.path("forms")) {
                    DataFormComponent form = new DataFormComponent(formNode.get("name").asText(), formNode.get("name").asText());
                    for (JsonNode position : formNode.path("fields")) {
                        FieldDefinitionPosition fieldPosition = new FieldDefinitionPosition();
                        StandinSystem.apply(fieldPosition, (ObjectNode) position);
                        form.setFieldDefinitionPosition(fieldPosition);
                    }
                    tab.setDataTypeLayoutComponent(form);
                }
                layout.setDataTypeTabDefinition(tab);
            }
            system.dataTypes.get(node.get("dataType").asText()).setDataTypeLayout(layout, null);
        }
        long themeId = 1;
        for (JsonNode node : root.path("userThemes")) {
            themeId = node.path("id").asLong(themeId);
            userThemes.add(new UserTheme(themeId++, node.get("name").asText(), node.path("displayName").asText(null),
                    node.path("description").asText(null), node.path("default").asBoolean(), node.path("createdBy").asText(null),
                    date(node)));
        }
        for (JsonNode node : root.path("systemThemes")) {
            systemThemes.add(new SystemTheme(node.get("name").asText(), node.path("displayName").asText(null),
                    node.path("description").asText(null), node.path("default").asBoolean(), node.path("createdBy").asText(null),
                    date(node)));
        }
        for (JsonNode node : root.path("homepageLayouts")) {
            HomepageLayout layout = new HomepageLayout(node.get("layoutName").asText(), node.path("displayName").asText(null),
                    node.path("description").asText(null));
            layout.setDefaultLayout(node.path("defaultLayout").asBoolean());
            homepageLayouts.add(layout);
        }
    }

    private static Date date(JsonNode node) {
        return node.hasNonNull("dateCreated") ? Date.valueOf(node.get("dateCreated").asText()) : null;
    }

    /** A copy of a pick list, so that a caller sorting its entries does not change the system's. */
    static PickListConfig copy(PickListConfig pickList) {
        PickListConfig copy = new PickListConfig(pickList.getId(), pickList.getPickListName());
        copy.setDescription(pickList.getDescription());
        copy.setEntryList(pickList.getEntryList());
        return copy;
    }

    void dump(StandinSystem system, ObjectNode root) {
        ArrayNode lists = root.putArray("pickLists");
        pickLists.values().forEach(list -> lists.addObject().put("id", list.getId()).put("name", list.getPickListName())
                .put("description", list.getDescription()).putPOJO("entries", list.getEntryList()));
        ObjectNode fields = root.putObject("fieldDefinitions");
        ArrayNode layouts = root.putArray("layouts");
        for (DataTypeDefinition type : system.dataTypes.values()) {
            ArrayNode typeFields = fields.putArray(type.getDataTypeName());
            for (VeloxFieldDefinition<?> field : type.getVeloxFieldDefinitionMap(null).values()) {
                typeFields.add(StandinSystem.MAPPER.valueToTree(field));
            }
            for (DataTypeLayout layout : type.getDataTypeLayoutList(null)) {
                ObjectNode node = layouts.addObject().put("dataType", type.getDataTypeName()).put("layoutName", layout.getLayoutName())
                        .put("displayName", layout.getDisplayName()).put("defaultLayout", layout.isDefaultLayout());
                for (DataTypeTabDefinition tab : layout.getDataTypeTabDefinitionList()) {
                    ObjectNode tabNode = node.withArray("tabs").addObject().put("tabName", tab.getTabName());
                    for (DataTypeLayoutComponent component : tab.getDataTypeLayoutComponentList()) {
                        if (component instanceof DataFormComponent form) {
                            ObjectNode formNode = tabNode.withArray("forms").addObject().put("name", form.getComponentName());
                            for (FieldDefinitionPosition position : form.getFieldDefinitionPositionList()) {
                                formNode.withArray("fields").addObject().put("dataFieldName", position.getDataFieldName())
                                        .put("order", position.getOrder()).put("formColumn", position.getFormColumn())
                                        .putPOJO("formColumnSpan", position.getFormColumnSpan());
                            }
                        }
                    }
                }
            }
        }
        ArrayNode users = root.putArray("userThemes");
        userThemes.forEach(theme -> users.addObject().put("id", theme.getThemeId()).put("name", theme.getThemeName())
                .put("displayName", theme.getDisplayName()).put("default", theme.isDefaultTheme()));
        ArrayNode systems = root.putArray("systemThemes");
        systemThemes.forEach(theme -> systems.addObject().put("name", theme.getThemeName())
                .put("displayName", theme.getDisplayName()).put("default", theme.isDefaultTheme()));
        ArrayNode homepages = root.putArray("homepageLayouts");
        homepageLayouts.forEach(layout -> homepages.addObject().put("layoutName", layout.getLayoutName())
                .put("displayName", layout.getDisplayName()).put("defaultLayout", layout.isDefaultLayout()));
    }
}
