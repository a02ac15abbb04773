/*
 * Lets the user view and edit each user group's read, write, delete, owner and grant permissions
 * on the current record, then saves them to the record's ACL. run builds a dialog-only
 * "AclDisplay" table layout and fills one row per user group from the record's existing ACL. After
 * the user edits the table, it writes each row back onto the ACL bits and asks whether to apply
 * the ACL to descendants. It then sets the ACL and commits. A cancelled or aborted dialog throws
 * CancelException and nothing is saved.
 */
package com.renlavex.devplugins.tools.datarecord;

import com.renlavex.api.access.DataRecordACL;
import com.renlavex.api.access.DataRecordAccess;
import com.renlavex.api.datafielddefinition.BooleanFieldDefinition;
import com.renlavex.api.datafielddefinition.DataFieldDefinitions;
import com.renlavex.api.datafielddefinition.DataForm;
import com.renlavex.api.datafielddefinition.IntegerFieldDefinition;
import com.renlavex.api.datafielddefinition.StringFieldDefinition;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.user.UserGroup;
import com.renlavex.devplugins.ToolType;
import com.renlavex.devplugins.buttons.DefaultButtonPluginForDataRecords;
import com.renlavex.sapioutils.shared.exceptions.CancelException;
import com.renlavex.sapioutils.shared.managers.DataRecordUtilManager;
import com.renlavex.sapioutils.shared.managers.ManagerContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Displays the group ACL of a record for editing and stores it on the record, optionally propagating it to all
 * of the record's descendants.
 */
public class GroupAccessControlButton extends DefaultButtonPluginForDataRecords {

  DataRecordUtilManager drum = null;
  boolean pluginResult = true;

  public GroupAccessControlButton(ManagerContext managerContext) {
    super(managerContext);
  }

  @Override
  public String getToolName() {
    return "Manage group access control";
  }

  @Override
  public ToolType getToolType() {
    return ToolType.DATARECORD_TOOLBAR;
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
  public PluginResult run() throws Throwable {

    dataMgmtServer.getUserManager();

    // The ACL is read as seen by the current user.
    DataRecordACL dataRecordACL = dataRecord.getDataRecordACL(user);
    // With no ACL on the record, a fresh DataRecordACL built with -1L stands in. Every group then
    // shows all privileges unticked, and the edits below still have an object to write into.
    if (dataRecordACL == null) {
      dataRecordACL = new DataRecordACL(-1L);
    }

    // These definitions describe a table type that exists only for the dialog below. All columns
    // sit on one form, and each definition's order value fixes its column position.
    DataFieldDefinitions aclDisplayDefs = new DataFieldDefinitions("AclDisplay");
    aclDisplayDefs.addDataForm(new DataForm("AclDisplay", "ACL Display", 0));
    {
      StringFieldDefinition groupNameDef = new StringFieldDefinition();
      groupNameDef.dataFieldName = "GroupName";
      groupNameDef.displayName = "Group";
      groupNameDef.dataTypeName = "AclDisplay";
      groupNameDef.description = "Name of the user group that the user is a member of";
      // The group name is read-only, so a row always stays tied to the group it was built for.
      groupNameDef.editable = false;
      groupNameDef.formName = "ACL Display";
      groupNameDef.order = 0;
      aclDisplayDefs.set(groupNameDef);
    }
    {
      // Each privilege column is a plain editable checkbox. The read, write and delete columns are
      // coupled only when the edits are written back.
      BooleanFieldDefinition def = new BooleanFieldDefinition();
      def.dataFieldName = "ReadPrivilege";
      def.displayName = "Read";
      def.dataTypeName = "AclDisplay";
      def.description = "Read privilege for the user on this record and its descendants";
      def.formName = "ACL Display";
      def.order = 1;
      aclDisplayDefs.set(def);
    }
    {
      BooleanFieldDefinition def = new BooleanFieldDefinition();
      def.dataFieldName = "WritePrivilege";
      def.displayName = "Write";
      def.dataTypeName = "AclDisplay";
      def.description = "Write privilege for the user on this record and its descendants";
      def.formName = "ACL Display";
      def.order = 2;
      aclDisplayDefs.set(def);
    }
    {
      BooleanFieldDefinition def = new BooleanFieldDefinition();
      def.dataFieldName = "DeletePrivilege";
      def.displayName = "Delete";
      def.dataTypeName = "AclDisplay";
      def.description = "Delete privilege for the user on this record and its descendants";
      def.formName = "ACL Display";
      def.order = 3;
      aclDisplayDefs.set(def);
    }
    {
      BooleanFieldDefinition def = new BooleanFieldDefinition();
      def.dataFieldName = "OwnerPrivilege";
      def.displayName = "Owner";
      def.dataTypeName = "AclDisplay";
      def.description = "Owner privilege for the user on this record and its descendants";
      def.formName = "ACL Display";
      def.order = 4;
      aclDisplayDefs.set(def);
    }
    {
      BooleanFieldDefinition def = new BooleanFieldDefinition();
      def.dataFieldName = "GrantPrivilege";
      def.displayName = "Grant";
      def.dataTypeName = "AclDisplay";
      def.description = "Grant privilege for the user on this record and its descendants";
      def.formName = "ACL Display";
      def.order = 5;
      aclDisplayDefs.set(def);
    }
    {
      IntegerFieldDefinition groupIdDef = new IntegerFieldDefinition();
      groupIdDef.dataFieldName = "GroupId";
      groupIdDef.displayName = "Group ID";
      groupIdDef.dataTypeName = "AclDisplay";
      groupIdDef.description = "The Group ID";
      groupIdDef.formName = "ACL Display";
      groupIdDef.order = 6;
      // GroupId is hidden and read-only because it is the key used to map an edited row back onto
      // the ACL.
      groupIdDef.visible = false;
      groupIdDef.editable = false;
      aclDisplayDefs.set(groupIdDef);
    }

    // ACL bit numbers: 0 = read, 1 = write, 2 = delete, 5 = owner, 6 = grant
    List<Map<String, Object>> aclDisplayMaps = new ArrayList<Map<String, Object>>();
    // Only groups in this list get a row. Entries the ACL holds for any other group are never
    // shown and are left as they were by the write-back loop.
    for (UserGroup group : this.dataMgmtServer.getUserGroupManager(this.user).getUserGroupList(this.user)) {
      DataRecordAccess groupACL = dataRecordACL.getGroupAccess(group.getGroupId());

      Map<String, Object> aclDisplayFields = new HashMap<String, Object>();
      aclDisplayFields.put("GroupName", group.getGroupName());
      // A group with no entry in the ACL is shown with every privilege false, the same as an empty
      // ACL.
      if (groupACL != null) {
        aclDisplayFields.put("ReadPrivilege", groupACL.hasAccess(0));
        aclDisplayFields.put("WritePrivilege", groupACL.hasAccess(1));
        aclDisplayFields.put("DeletePrivilege", groupACL.hasAccess(2));
        aclDisplayFields.put("OwnerPrivilege", groupACL.hasAccess(5));
        aclDisplayFields.put("GrantPrivilege", groupACL.hasAccess(6));
      } else {
        aclDisplayFields.put("ReadPrivilege", false);
        aclDisplayFields.put("WritePrivilege", false);
        aclDisplayFields.put("DeletePrivilege", false);
        aclDisplayFields.put("OwnerPrivilege", false);
        aclDisplayFields.put("GrantPrivilege", false);
      }
      aclDisplayFields.put("GroupId", group.getGroupId());
      aclDisplayMaps.add(aclDisplayFields);
    }

    // The dialog returns the edited rows, in the same field-name maps used to fill it.
    List<Map<String, Object>> groupAclSettingsMaps = clientCallback.showTableEntryDialog("Group Access Control for Record " + dataRecord.getName(user), "Set the access control permissions for users on this record and all its descendant records", aclDisplayDefs, aclDisplayMaps);

    // A null result and an aborted callback are treated alike: the else branch throws
    // CancelException before any change is stored.
    if (groupAclSettingsMaps != null && !clientCallback.isAborted()) {
      for (Map<String, Object> groupAclSettingsFields : groupAclSettingsMaps) {
       // The hidden GroupId column of each returned row identifies which group's bits to set.
       Integer groupId = (Integer)groupAclSettingsFields.get("GroupId");

       // Grant and owner are stored exactly as ticked. Delete, write and read are coupled below.
       boolean grantPrivillege = (boolean)groupAclSettingsFields.get("GrantPrivilege");
       dataRecordACL.setGroupAccess(groupId, 6, grantPrivillege);

       boolean ownerPrivillege = (boolean)groupAclSettingsFields.get("OwnerPrivilege");
       dataRecordACL.setGroupAccess(groupId, 5, ownerPrivillege);

       boolean deletePrivilege = (boolean)groupAclSettingsFields.get("DeletePrivilege");
       dataRecordACL.setGroupAccess(groupId, 2, deletePrivilege);

       // Delete implies write, and write implies read, so these three must be evaluated in this
       // order. For example, a row with only Delete ticked stores delete, write and read all as
       // true. A row with only Write ticked stores write and read as true and delete as false.
       boolean writePrivilege = deletePrivilege || (boolean)groupAclSettingsFields.get("WritePrivilege");
       dataRecordACL.setGroupAccess(groupId, 1, writePrivilege);

       boolean readPrivilege = writePrivilege || (boolean)groupAclSettingsFields.get("ReadPrivilege");
       dataRecordACL.setGroupAccess(groupId, 0, readPrivilege);
     }

      // The answer is passed as the recurse flag of setDataRecordACL, which decides whether the
      // ACL is also applied below this record.
      boolean recurse = clientCallback.showYesNoDialog("Recurse?", "Propagate the ACL down?");

      dataRecord.setDataRecordACL(dataRecordACL, recurse, user);
      // Setting the ACL alone is not persisted until this commit.
      dataRecordManager.storeAndCommit("System Development Tool Commit Data Record ACL", clientCallback.getClientCallbackRMI(), user);

      return new PluginResult();
    } else {
    throw new CancelException();
    }
  }

  @Override
  public boolean shouldPromptForConfirmation() {
    return false;
  }
}
