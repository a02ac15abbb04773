// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.conversation;

import java.util.ArrayList;
import java.util.List;

public class VeloxConversationInfoCriteria {
    private final List<String> conversationContextIdWhiteList;

    public VeloxConversationInfoCriteria(List<String> conversationContextIdWhiteList) {
        this.conversationContextIdWhiteList = conversationContextIdWhiteList;
    }

    public static Builder builder() {
        return new Builder();
    }

    public List<String> getConversationContextIdWhiteList() {
        return conversationContextIdWhiteList;
    }

    public static class Builder {
        private List<String> conversationContextIdWhiteList = new ArrayList<>();

        public Builder conversationContextIdWhiteList(List<String> conversationContextIdWhiteList) {
            this.conversationContextIdWhiteList = conversationContextIdWhiteList;
            return this;
        }

        public VeloxConversationInfoCriteria build() {
            return new VeloxConversationInfoCriteria(conversationContextIdWhiteList);
        }
    }
}
