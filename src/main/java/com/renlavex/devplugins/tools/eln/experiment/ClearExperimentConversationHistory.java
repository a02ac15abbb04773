/*
 * Deletes every conversation tied to the open notebook experiment. run stops with a warning if
 * there is no experiment. Otherwise it asks the conversation manager for the conversations whose
 * context id is built by getChatContextId, and deletes each one it finds after an info popup
 * naming its creator.
 */
package com.renlavex.devplugins.tools.eln.experiment;

import com.renlavex.api.conversation.ConversationManager;
import com.renlavex.api.conversation.VeloxConversationInfo;
import com.renlavex.api.conversation.VeloxConversationInfoCriteria;
import com.renlavex.api.plugin.EnbPluginResult;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.util.PopupType;
import com.renlavex.devplugins.ToolType;
import com.renlavex.devplugins.buttons.DefaultButtonPlugin;
import com.renlavex.sapio.commons.collection.iterable.IterableUtil;
import com.renlavex.sapioutils.shared.managers.ManagerContext;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ClearExperimentConversationHistory extends DefaultButtonPlugin {

    public ClearExperimentConversationHistory(ManagerContext managerContext) {
        super(managerContext);
    }

    @Override
    public String getToolName() {
        return "Clear Experiment Conversation History";
    }

    @Override
    public ToolType getToolType() {
        return ToolType.ELN_EXPERIMENT_TOOLBAR;
    }

    @Override
    public boolean shouldPromptForConfirmation() {
        return false;
    }

    @Override
    public PluginResult run() throws Throwable {

        if (notebookExperiment == null) {
            clientCallback.displayPopup("", "No Experiment Found", PopupType.Warning);
            return new PluginResult(false);
        }

        ConversationManager convoMan = dataMgmtServer.getConversationManager(user);

        // The white list holds the single context id, so only this experiment's conversations
        // match.
        List<VeloxConversationInfo> conversationInfoList = convoMan.getVeloxConversationInfoList(
                VeloxConversationInfoCriteria.builder()
                        .conversationContextIdWhiteList(new ArrayList<>(Collections.singleton(getChatContextId())))
                        .build(),
                user);

        // An empty or null list ends the tool with an info popup and a failed result.
        if (IterableUtil.isBlank(conversationInfoList)) {
            clientCallback.displayPopup("", "No Conversations Found", PopupType.Info);
            return new PluginResult(false);
        }

        for (VeloxConversationInfo conversationInfo : conversationInfoList) {
            // One popup appears for each conversation, before that conversation is deleted.
            clientCallback.displayPopup("", "Removing conversation from: " + conversationInfo.getCreatedBy(), PopupType.Info);
            convoMan.deleteVeloxConversation(conversationInfo.getConversationGuid(), user);
        }

        return new EnbPluginResult(true, true);
    }

    private String getChatContextId() throws RemoteException {
        // The id is the fixed prefix plus the experiment id, so experiment 42 gives
        // "ELN:ELNExperiment:42"; run checks notebookExperiment for null before this is called.
        return "ELN:ELNExperiment:" + notebookExperiment.getNotebookExperimentId();
    }

}
