// Part of the stand-in for the LIMS host: the conversations of the in-memory system.
package com.renlavex.standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.renlavex.api.conversation.ConversationManager;
import com.renlavex.api.conversation.VeloxConversationInfo;
import com.renlavex.api.conversation.VeloxConversationInfoCriteria;
import com.renlavex.api.user.User;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The system's conversations, read from "conversations": [{"conversationGuid", "conversationName",
 * "contextId", "createdBy", "members": [...]}] (a notebook experiment's chat has the context id
 * "ELN:ELNExperiment:ID"). Deleting one removes it from the system.
 */
class StandinConversationManager implements ConversationManager {
    private final StandinSystem system;

    StandinConversationManager(StandinSystem system) {
        this.system = system;
    }

    static void read(StandinSystem system, ObjectNode root) {
        for (JsonNode node : root.path("conversations")) {
            List<String> members = new ArrayList<>();
            node.path("memberSet").forEach(member -> members.add(member.asText()));
            VeloxConversationInfo info = new VeloxConversationInfo(node.get("conversationGuid").asText(),
                    node.path("conversationName").asText(null), node.path("contextId").asText(null), node.path("createdBy").asText(null),
                    node.path("pluginPath").asText(null), node.path("pluginUsername").asText(null), new Date(node.path("dateCreated").asLong(0)),
                    node.hasNonNull("lastSentTimestamp") ? node.get("lastSentTimestamp").asLong() : null, new HashSet<>(members));
            system.conversations.put(info.getConversationGuid(), info);
        }
    }

    @Override
    public List<VeloxConversationInfo> getVeloxConversationInfoList(User user) {
        return new ArrayList<>(system.conversations.values());
    }

    /** The conversations whose context id is in the criteria's white list (all when the list is empty). */
    @Override
    public List<VeloxConversationInfo> getVeloxConversationInfoList(VeloxConversationInfoCriteria criteria, User user) {
        List<String> contextIds = criteria.getConversationContextIdWhiteList();
        return system.conversations.values().stream()
                .filter(info -> contextIds == null || contextIds.isEmpty() || contextIds.contains(info.getContextId()))
                .collect(Collectors.toList());
    }

    @Override
    public void deleteVeloxConversation(String conversationGuid, User user) {
        if (system.conversations.remove(conversationGuid) == null) {
            throw new IllegalArgumentException("No conversation " + conversationGuid);
        }
    }
}
