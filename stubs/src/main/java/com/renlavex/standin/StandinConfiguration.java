// Part of the stand-in for the LIMS host: the pick lists of the in-memory system.
package com.renlavex.standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.renlavex.api.servermanager.PickListConfig;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Configuration the synergy export and import work on, read from the system file's "configuration"
 * object: {"pickLists": [{"name", "description", "entries": [...]}]}. Custom reports are kept by
 * {@link StandinReports}.
 */
public class StandinConfiguration {
    final Map<String, PickListConfig> pickLists = new LinkedHashMap<>();
    private int nextPickListId = 1;

    void read(JsonNode configuration) {
        for (JsonNode node : configuration.path("pickLists")) {
            PickListConfig config = addPickList(node.get("name").asText());
            config.setDescription(node.path("description").asText(null));
            List<String> entries = new ArrayList<>();
            node.path("entries").forEach(entry -> entries.add(entry.asText()));
            config.setEntryList(entries);
        }
    }

    PickListConfig addPickList(String name) {
        PickListConfig config = new PickListConfig(nextPickListId++, name);
        pickLists.put(name, config);
        return config;
    }

    void dump(ObjectNode root) {
        ObjectNode configuration = root.putObject("configuration");
        ArrayNode lists = configuration.putArray("pickLists");
        for (PickListConfig config : pickLists.values()) {
            ObjectNode node = lists.addObject().put("name", config.getPickListName()).put("description", config.getDescription());
            config.getEntryList().forEach(node.putArray("entries")::add);
        }
    }
}
