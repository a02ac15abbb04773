/*
 * A form-toolbar tool that shows and edits the per-user access list of one data record. run reads
 * the record's ACL, or starts a fresh one if there is none, and builds a table with one row per
 * user from the user manager, holding group, username and five privilege flags. The edited rows
 * are written back into the same access map, with delete forcing write and write forcing read. The
 * updated ACL is then applied, down to descendants if the user agrees, and committed.
 */
package com.renlavex.devplugins.tools.datarecord;

import com.renlavex.api.access.DataRecordACL;
import com.renlavex.api.access.DataRecordAccess;
import com.renlavex.api.datafielddefinition.BooleanFieldDefinition;
import com.renlavex.api.datafielddefinition.DataFieldDefinitions;
import com.renlavex.api.datafielddefinition.DataForm;
import com.renlavex.api.datafielddefinition.StringFieldDefinition;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.user.UserInfo;
import com.renlavex.api.user.UserManager;
import com.renlavex.devplugins.ToolType;
import com.renlavex.devplugins.buttons.DefaultButtonPluginForDataRecords;
import com.renlavex.sapioutils.shared.exceptions.CancelException;
import com.renlavex.sapioutils.shared.managers.DataRecordUtilManager;
import com.renlavex.sapioutils.shared.managers.ManagerContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccessControlButton extends DefaultButtonPluginForDataRecords {
	DataRecordUtilManager drum = null;
	boolean pluginResult = true;

	public AccessControlButton(ManagerContext managerContext) {
		super(managerContext);
	}

	@Override
	public boolean shouldShowOnFormToolbar() {
		return true;
	}

	@Override
	public boolean shouldShowOnTableToolbar() {
		return false;
	}

	@Override
	public String getToolName() {
		return "Manage user access control";
	}

	@Override
	public ToolType getToolType() {
		return ToolType.DATARECORD_TOOLBAR;
	}

	@Override
	public PluginResult run() throws Throwable {
		// Get user manager to fetch the list of users
		UserManager userManager = dataMgmtServer.getUserManager();

		// The null check below shows that a record may have no ACL of its own.
		DataRecordACL dataRecordACL = dataRecord.getDataRecordACL(user);
		// The record has no ACL of its own; start from an empty one
		if (dataRecordACL == null) {
			dataRecordACL = new DataRecordACL(-1L);
		}
		// Entries are keyed by username, and later steps change this map in place.
		Map<String, DataRecordAccess> aclMap = dataRecordACL.getDataRecordAccessMap();

		// A display-only type whose field names must match the keys put into each row map below
		// and read back from the dialog's rows after it closes.
		DataFieldDefinitions aclDisplayDefs = new DataFieldDefinitions("AclDisplay");
		aclDisplayDefs.addDataForm(new DataForm("AclDisplay", "ACL Display", 0));
		StringFieldDefinition groupNameDef = new StringFieldDefinition();
		groupNameDef.dataFieldName =   "GroupName";
		groupNameDef.displayName =     "Group";
		groupNameDef.dataTypeName =    "AclDisplay";
		groupNameDef.description =     "Name of the user group that the user is a member of";
		// Group and username are fixed, so each returned row still carries the username it was
		// built with, which the write-back loop uses as its map key.
		groupNameDef.editable =        false;
		groupNameDef.formName =        "ACL Display";
		groupNameDef.order =           0;
		aclDisplayDefs.set(groupNameDef);
		StringFieldDefinition usernameDef = new StringFieldDefinition();
		usernameDef.dataFieldName =   "Username";
		usernameDef.displayName =     "User";
		usernameDef.dataTypeName =    "AclDisplay";
		usernameDef.description =     "Username of user to grant access control to";
		usernameDef.editable =        false;
		usernameDef.formName =        "ACL Display";
		usernameDef.order =           1;
		aclDisplayDefs.set(usernameDef);
		BooleanFieldDefinition readPrivDef = new BooleanFieldDefinition();
		readPrivDef.dataFieldName =           "ReadPrivilege";
		readPrivDef.displayName =             "Read";
		readPrivDef.dataTypeName =            "AclDisplay";
		readPrivDef.description =             "Read privilege for the user on this record and its descendants";
		readPrivDef.formName =                "ACL Display";
		readPrivDef.order =                   2;
		aclDisplayDefs.set(readPrivDef);
		BooleanFieldDefinition writePrivDef = new BooleanFieldDefinition();
		writePrivDef.dataFieldName =          "WritePrivilege";
		writePrivDef.displayName =            "Write";
		writePrivDef.dataTypeName =           "AclDisplay";
		writePrivDef.description =            "Write privilege for the user on this record and its descendants";
		writePrivDef.formName =               "ACL Display";
		writePrivDef.order =                  3;
		aclDisplayDefs.set(writePrivDef);
		BooleanFieldDefinition deletePrivDef = new BooleanFieldDefinition();
		deletePrivDef.dataFieldName =         "DeletePrivilege";
		deletePrivDef.displayName =           "Delete";
		deletePrivDef.dataTypeName =          "AclDisplay";
		deletePrivDef.description =           "Delete privilege for the user on this record and its descendants";
		deletePrivDef.formName =              "ACL Display";
		deletePrivDef.order =                 4;
		aclDisplayDefs.set(deletePrivDef);
		BooleanFieldDefinition ownerPrivDef = new BooleanFieldDefinition();
		ownerPrivDef.dataFieldName =          "OwnerPrivilege";
		ownerPrivDef.displayName =            "Owner";
		ownerPrivDef.dataTypeName =           "AclDisplay";
		ownerPrivDef.description =            "Owner privilege for the user on this record and its descendants";
		ownerPrivDef.formName =               "ACL Display";
		ownerPrivDef.order =                  5;
		aclDisplayDefs.set(ownerPrivDef);
		BooleanFieldDefinition grantPrivDef = new BooleanFieldDefinition();
		grantPrivDef.dataFieldName =          "GrantPrivilege";
		grantPrivDef.displayName =            "Grant";
		grantPrivDef.dataTypeName =           "AclDisplay";
		grantPrivDef.description =            "Grant privilege for the user on this record and its descendants";
		grantPrivDef.formName =               "ACL Display";
		grantPrivDef.order =                  6;
		aclDisplayDefs.set(grantPrivDef);

		// Build one row per user from the current ACL of this record
		List<Map<String, Object>> aclDisplayMaps = new ArrayList<>();
		// A user with no entry in the access map gets a row with every privilege false.
		for (UserInfo userInfo : userManager.getUserInfoList(user)) {
			DataRecordAccess userACL = aclMap.get(userInfo.getUsername());
			Map<String, Object> aclDisplayFields = new HashMap<>();
			aclDisplayFields.put("GroupName", userInfo.getGroupName());
			aclDisplayFields.put("Username", userInfo.getUsername());
			if (userACL != null) {
				// Access indices 0, 1, 2, 5 and 6 are paired here with read, write, delete, owner
				// and grant. Indices 3 and 4 are neither shown nor written, so existing entries
				// keep whatever they hold there.
				aclDisplayFields.put("ReadPrivilege",    userACL.hasAccess(0));
				aclDisplayFields.put("WritePrivilege",   userACL.hasAccess(1));
				aclDisplayFields.put("DeletePrivilege",  userACL.hasAccess(2));
				aclDisplayFields.put("OwnerPrivilege",   userACL.hasAccess(5));
				aclDisplayFields.put("GrantPrivilege",   userACL.hasAccess(6));
			} else {
				aclDisplayFields.put("ReadPrivilege",    false);
				aclDisplayFields.put("WritePrivilege",   false);
				aclDisplayFields.put("DeletePrivilege",  false);
				aclDisplayFields.put("OwnerPrivilege",   false);
				aclDisplayFields.put("GrantPrivilege",   false);
			}
			aclDisplayMaps.add(aclDisplayFields);
		}

		// Display this table to the user!
		List<Map<String, Object>> userAclSettingsMaps = clientCallback.showTableEntryDialog(
				"User Access Control for Record " + dataRecord.getName(user),
				"Set the access control permissions for users on this record and all its descendant records",
				aclDisplayDefs, aclDisplayMaps);
		// Either a null result or an aborted callback ends the tool here, before the ACL is
		// touched or anything is stored.
		if (userAclSettingsMaps == null || clientCallback.isAborted()) {
			// User canceled, abort without doing anything
			throw new CancelException();
		}
		for (Map<String, Object> userAclSettingsFields : userAclSettingsMaps) {
			String username = (String) userAclSettingsFields.get("Username");
			// A user the ACL has no entry for gets a new one.
			DataRecordAccess userACL = aclMap.computeIfAbsent(username, name -> new DataRecordAccess(true));

			// Each privilege is unboxed straight from the row map, so every row must come back
			// with all five boolean keys.
			boolean grantPrivilege = (boolean) userAclSettingsFields.get("GrantPrivilege");
			userACL.setAccess(6, grantPrivilege);

			boolean ownerPrivilege = (boolean) userAclSettingsFields.get("OwnerPrivilege");
			userACL.setAccess(5, ownerPrivilege);

			boolean deletePrivilege = (boolean) userAclSettingsFields.get("DeletePrivilege");
			userACL.setAccess(2, deletePrivilege);

			// Delete implies write, and write implies read
			boolean writePrivilege = deletePrivilege || (boolean) userAclSettingsFields.get("WritePrivilege");
			userACL.setAccess(1, writePrivilege);

			// Example: a row with Delete checked and Write and Read unchecked stores delete true,
			// write true and read true.
			boolean readPrivilege = writePrivilege || ((boolean) userAclSettingsFields.get("ReadPrivilege"));
			userACL.setAccess(0, readPrivilege);
		}

		// Apply the updated ACL to the record, optionally down to its descendants
		dataRecordACL.setDataRecordAccessMap(aclMap);
		// This is asked only after the table has been accepted, so declining still applies the ACL
		// to this record alone.
		boolean recurse = clientCallback.showYesNoDialog("Recurse?", "Propagate the ACL down?");
		dataRecord.setDataRecordACL(dataRecordACL, recurse, user);
		// Applying the ACL above is not persisted until this commit.
		dataRecordManager.storeAndCommit("System Development Tool Commit Data Record ACL",
				clientCallback.getClientCallbackRMI(), user);

		return new PluginResult();
	}

	@Override
	public boolean shouldPromptForConfirmation() {
		// No generic confirmation is shown; canceling the table dialog is the point where the user
		// can back out without changes.
		return false;
	}
}
