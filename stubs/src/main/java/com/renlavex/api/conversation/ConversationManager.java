// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.conversation;

import com.renlavex.api.user.User;

import java.util.List;

public interface ConversationManager {
    List<VeloxConversationInfo> getVeloxConversationInfoList(User user);

    List<VeloxConversationInfo> getVeloxConversationInfoList(VeloxConversationInfoCriteria criteria, User user);

    void deleteVeloxConversation(String conversationGuid, User user);
}
