// Part of the stand-in for the LIMS host: conversations, sessions and webhooks of the in-memory system.
package com.renlavex.standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.renlavex.api.conversation.VeloxConversationInfo;
import com.renlavex.api.session.SessionInfo;
import com.renlavex.api.user.User;
import com.renlavex.api.webhook.VeloxWebhook;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The parts of the system that live on the server beside the data: conversations (by GUID), the
 * open sessions (one username each) and webhooks (by name), read from and dumped to the system
 * JSON under "conversations", "sessions" and "webhooks".
 */
class StandinServerState {
    final Map<String, VeloxConversationInfo> conversations = new LinkedHashMap<>();
    final List<SessionInfo> sessions = new ArrayList<>();
    final Map<String, VeloxWebhook> webhooks = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    void read(ObjectNode root) {
        for (JsonNode node : root.path("conversations")) {
            Set<String> members = new LinkedHashSet<>(StandinSystem.MAPPER.convertValue(node.path("memberSet"), List.class) == null
                    ? List.of() : StandinSystem.MAPPER.convertValue(node.path("memberSet"), List.class));
            VeloxConversationInfo info = new VeloxConversationInfo(node.get("conversationGuid").asText(),
                    node.path("conversationName").asText(null), node.path("contextId").asText(null), node.path("createdBy").asText(null),
                    node.path("pluginPath").asText(null), node.path("pluginUsername").asText(null),
                    node.has("dateCreated") ? StandinSystem.MAPPER.convertValue(node.get("dateCreated"), Date.class) : null,
                    node.has("lastSentTimestamp") ? node.get("lastSentTimestamp").asLong() : null, members);
            conversations.put(info.getConversationGuid(), info);
        }
        for (JsonNode node : root.path("sessions")) {
            sessions.add(new SessionInfo(node.get("username").asText()));
        }
        for (JsonNode node : root.path("webhooks")) {
            webhooks.put(node.get("webhookName").asText(), new VeloxWebhook(node.get("webhookName").asText(), node.get("webhookUrl").asText()));
        }
    }

    /** Also marks the locked users' accounts, in the form the loader reads ("lockAccount": null). */
    void dump(ObjectNode root, Map<String, User> users) {
        for (JsonNode node : root.path("users")) {
            if (users.get(node.get("username").asText()).isAccountLocked()) {
                ((ObjectNode) node).putNull("lockAccount");
            }
        }
        root.putPOJO("conversations", conversations.values());
        sessions.forEach(session -> root.withArray("sessions").addObject().put("username", session.getUserName()));
        webhooks.values().forEach(hook -> root.withArray("webhooks").addObject().put("webhookName", hook.getWebhookName())
                .put("webhookUrl", hook.getWebhookUrl()));
    }
}
