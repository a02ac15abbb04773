// Part of the stand-in for the LIMS host: the conversations of the in-memory system.
package com.renlavex.standin;

import com.renlavex.api.conversation.ConversationManager;
import com.renlavex.api.conversation.VeloxConversationInfo;
import com.renlavex.api.conversation.VeloxConversationInfoCriteria;
import com.renlavex.api.user.User;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** Lists the system's conversations (all, or those of the given context ids) and deletes them by GUID. */
class StandinConversationManager implements ConversationManager {
    private final StandinSystem system;

    StandinConversationManager(StandinSystem system) {
        this.system = system;
    }

    @Override
    public List<VeloxConversationInfo> getVeloxConversationInfoList(User user) {
        return new ArrayList<>(system.serverState.conversations.values());
    }

    @Override
    public List<VeloxConversationInfo> getVeloxConversationInfoList(VeloxConversationInfoCriteria criteria, User user) {
        return system.serverState.conversations.values().stream()
                .filter(info -> criteria.getConversationContextIdWhiteList().contains(info.getContextId())).collect(Collectors.toList());
    }

    @Override
    public void deleteVeloxConversation(String conversationGuid, User user) {
        if (system.serverState.conversations.remove(conversationGuid) == null) {
            throw new IllegalArgumentException("No conversation " + conversationGuid);
        }
    }
}
