// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.conversation;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class VeloxConversationInfo {
    private final String conversationGuid;
    private final String conversationName;
    private final String contextId;
    private final String createdBy;
    private final String pluginPath;
    private final String pluginUsername;
    private final Date dateCreated;
    private final Long lastSentTimestamp;
    private final Set<String> memberSet;

    public VeloxConversationInfo(String conversationGuid, String conversationName, String contextId, String createdBy,
            String pluginPath, String pluginUsername, Date dateCreated, Long lastSentTimestamp, Set<String> memberSet) {
        this.conversationGuid = conversationGuid;
        this.conversationName = conversationName;
        this.contextId = contextId;
        this.createdBy = createdBy;
        this.pluginPath = pluginPath;
        this.pluginUsername = pluginUsername;
        this.dateCreated = dateCreated;
        this.lastSentTimestamp = lastSentTimestamp;
        this.memberSet = memberSet == null ? new HashSet<>() : memberSet;
    }

    public String getConversationGuid() {
        return conversationGuid;
    }

    public String getConversationName() {
        return conversationName;
    }

    public String getContextId() {
        return contextId;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public String getPluginPath() {
        return pluginPath;
    }

    public String getPluginUsername() {
        return pluginUsername;
    }

    public Date getDateCreated() {
        return dateCreated;
    }

    public Long getLastSentTimestamp() {
        return lastSentTimestamp;
    }

    public Set<String> getMemberSet() {
        return memberSet;
    }
}
