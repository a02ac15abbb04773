/*
 * Lists the conversations returned for the user in a table and deletes the ones the user ticks.
 * run fetches the list. getConversationGuidsToDelete shows it, using row values from
 * getDefaultValues and columns from getTempType, and run then deletes each ticked GUID in turn.
 * Rows and columns use the same string constants as field names, which is how the tick flag and
 * GUID are read back from the returned rows.
 */
package com.renlavex.devplugins.tools.maintoolbar;

import com.renlavex.api.conversation.ConversationManager;
import com.renlavex.api.conversation.VeloxConversationInfo;
import com.renlavex.api.datatype.TemporaryDataType;
import com.renlavex.api.datatype.fielddefinition.VeloxBooleanFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxDateFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxSelectionFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxStringFieldDefinition;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.util.PopupType;
import com.renlavex.api.util.ServerException;
import com.renlavex.devplugins.ToolType;
import com.renlavex.devplugins.buttons.DefaultButtonPlugin;
import com.renlavex.sapio.commons.collection.iterable.IterableUtil;
import com.renlavex.sapio.commons.exemplar.definition.form.FormBuilder;
import com.renlavex.sapioutils.shared.managers.ManagerContext;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class ManageSystemConversations extends DefaultButtonPlugin {

	/**
	 * Each constant serves as both a column's data field name and its display name.
	 */
	private static final String DELETE = "Delete?";
	private static final String CONTEXT_ID = "Context ID";
	private static final String CREATED_BY = "Created By";
	private static final String MEMBER_SET = "Member Set";
	private static final String PLUGIN_PATH = "Plugin Path";
	private static final String DATE_CREATED = "Date Created";
	private static final String PLUGIN_USERNAME = "Plugin Username";
	private static final String CONVERSATION_GUID = "Conversation GUID";
	private static final String CONVERSATION_NAME = "Conversation Name";
	private static final String LAST_SENT_TIMESTAMP = "Last Sent Timestamp";

	public ManageSystemConversations(ManagerContext managerContext) {
		super(managerContext);
	}

	@Override
	public String getToolName() {
		return "Manage Conversations";
	}

	@Override
	public ToolType getToolType() {
		return ToolType.MAIN_TOOLBAR;
	}

	@Override
	public PluginResult run() throws Throwable {
		ConversationManager convoMan = dataMgmtServer.getConversationManager(user);
		List<VeloxConversationInfo> conversationInfoList = convoMan.getVeloxConversationInfoList(user);
		// An empty or missing list shows an info popup and ends without deleting.
		if (IterableUtil.isBlank(conversationInfoList)) {
			clientCallback.displayPopup("", "No Conversations Found", PopupType.Info);
			return new PluginResult(false);
		}
		List<String> conversationGuids = getConversationGuidsToDelete(conversationInfoList);
		// A cancelled dialog or no ticked rows returns an unsuccessful result.
		if (IterableUtil.isBlank(conversationGuids)) {
			return new PluginResult(false);
		}
		// Each conversation is deleted with its own call, preceded by a status message naming its
		// GUID.
		for (String conversationGuid : conversationGuids) {
			displayInfo("Removing conversation: " + conversationGuid);
			convoMan.deleteVeloxConversation(conversationGuid, user);
		}
		return new PluginResult(true);
	}

	private List<String> getConversationGuidsToDelete(List<VeloxConversationInfo> conversationInfoList) throws RemoteException, ServerException {
		List<Map<String, Object>> userValuesList = clientCallback.showTableEntryDialog("Manage Conversations", "", getTempType(), getDefaultValues(conversationInfoList));
		if (IterableUtil.isBlank(userValuesList)) {
			return null;
		}
		List<String> conversationGuids = new ArrayList<>();
		for (Map<String, Object> userValues : userValuesList) {
			// Boolean.TRUE.equals treats a missing or null flag as not ticked.
			if (Boolean.TRUE.equals(userValues.get(DELETE))) {
				// The GUID column is not editable, so this reads back the value set in
				// getDefaultValues.
				conversationGuids.add((String) userValues.get(CONVERSATION_GUID));
			}
		}
		return conversationGuids;
	}

	private List<Map<String, Object>> getDefaultValues(List<VeloxConversationInfo> conversationInfoList) {
		List<Map<String, Object>> defaultValuesList = new ArrayList<>();
		for (VeloxConversationInfo conversationInfo : conversationInfoList) {
			Map<String, Object> defaultValues = new HashMap<>();
			defaultValuesList.add(defaultValues);
			// Each row starts unticked, so nothing is deleted unless the user opts in.
			defaultValues.put(DELETE, false);
			defaultValues.put(CONTEXT_ID, conversationInfo.getContextId());
			defaultValues.put(CREATED_BY, conversationInfo.getCreatedBy());
			defaultValues.put(PLUGIN_PATH, conversationInfo.getPluginPath());
			defaultValues.put(PLUGIN_USERNAME, conversationInfo.getPluginUsername());
			defaultValues.put(CONVERSATION_GUID, conversationInfo.getConversationGuid());
			defaultValues.put(CONVERSATION_NAME, conversationInfo.getConversationName());
			// The creation date is passed as epoch milliseconds via getTime for the date column;
			// the last sent timestamp is passed unchanged.
			defaultValues.put(DATE_CREATED, conversationInfo.getDateCreated().getTime());
			defaultValues.put(LAST_SENT_TIMESTAMP, conversationInfo.getLastSentTimestamp());
			// Members are joined into one comma-separated string for display.
			defaultValues.put(MEMBER_SET, StringUtils.join(conversationInfo.getMemberSet(), ","));
		}
		return defaultValuesList;
	}

	private TemporaryDataType getTempType() throws RemoteException, ServerException {
		// Only the Delete? checkbox is editable; every other column is read-only.
		FormBuilder fb = new FormBuilder();
		fb.addField(VeloxFieldDefinition.booleanFieldBuilder().dataFieldName(DELETE).displayName(DELETE).editable(true).defaultValue(false).build());
		// Text columns use Integer.MAX_VALUE as their maximum length, so they set no practical
		// limit.
		fb.addField(VeloxFieldDefinition.stringFieldBuilder().dataFieldName(CREATED_BY).displayName(CREATED_BY).editable(false).maxLength(Integer.MAX_VALUE).build());
		// Both date columns display values as month, day, year, hour and minute.
		fb.addField(VeloxFieldDefinition.dateFieldBuilder().dataFieldName(DATE_CREATED).displayName(DATE_CREATED).editable(false).dateTimeFormat("MMM dd, yyyy HH:mm").build());
		fb.addField(VeloxFieldDefinition.dateFieldBuilder().dataFieldName(LAST_SENT_TIMESTAMP).displayName(LAST_SENT_TIMESTAMP).editable(false).dateTimeFormat("MMM dd, yyyy HH:mm").build());
		fb.addField(VeloxFieldDefinition.selectionFieldBuilder().dataFieldName(MEMBER_SET).displayName(MEMBER_SET).editable(false).build());
		fb.addField(VeloxFieldDefinition.stringFieldBuilder().dataFieldName(CONVERSATION_NAME).displayName(CONVERSATION_NAME).editable(false).maxLength(Integer.MAX_VALUE).build());
		fb.addField(VeloxFieldDefinition.stringFieldBuilder().dataFieldName(PLUGIN_USERNAME).displayName(PLUGIN_USERNAME).editable(false).maxLength(Integer.MAX_VALUE).build());
		fb.addField(VeloxFieldDefinition.stringFieldBuilder().dataFieldName(PLUGIN_PATH).displayName(PLUGIN_PATH).editable(false).maxLength(Integer.MAX_VALUE).build());
		fb.addField(VeloxFieldDefinition.stringFieldBuilder().dataFieldName(CONTEXT_ID).displayName(CONTEXT_ID).editable(false).maxLength(Integer.MAX_VALUE).build());
		fb.addField(VeloxFieldDefinition.stringFieldBuilder().dataFieldName(CONVERSATION_GUID).displayName(CONVERSATION_GUID).editable(false).maxLength(Integer.MAX_VALUE).build());
		return fb.getTemporaryDataType();
	}

	@Override
	public boolean shouldPromptForConfirmation() {
		return false;
	}

}
