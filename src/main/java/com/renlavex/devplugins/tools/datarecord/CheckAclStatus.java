/*
 * A form-toolbar tool that writes a text report of one record's ACL and sends it to the client as
 * a file download. run works out a readable label for the ACL's base record, then getRawAclValues
 * lists the ACL and base record IDs and, for each user and group entry, its raw fields and the
 * permission names from getAccessPermissions. User and group names come from the user and group
 * managers and are used only for display. If the record has no ACL, the report says "None" for the
 * base record and "N/A" for the values.
 */
package com.renlavex.devplugins.tools.datarecord;

import com.renlavex.api.access.DataRecordACL;
import com.renlavex.api.access.DataRecordAccess;
import com.renlavex.api.datarecord.DataRecord;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.user.UserGroupInfo;
import com.renlavex.api.user.UserInfo;
import com.renlavex.devplugins.ToolType;
import com.renlavex.devplugins.buttons.DefaultButtonPluginForDataRecords;
import com.renlavex.devplugins.manager.Manager;
import com.renlavex.sapioutils.shared.managers.ManagerContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class CheckAclStatus extends DefaultButtonPluginForDataRecords {

	public CheckAclStatus(ManagerContext managerContext) {
		super(managerContext);
	}

	@Override
	public String getToolName() {
		return "View ACL details";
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
		List<String> details = new ArrayList<>();
		DataRecordACL dataRecordACL = dataRecord.getDataRecordACL(user);

		// Both IDs stay null when the record has no ACL, which leads to the "None" label below.
		Long aclId = dataRecordACL == null ? null : dataRecordACL.getAclId();
		Long baseRecordId = dataRecordACL == null ? null : dataRecordACL.getBaseRecordId();

		String baseRecordName = null;
		if (baseRecordId != null) {
			// The label depends on the base ID: the record's own ID gives "Self", 0 is split by
			// the ACL ID, any other ID is looked up as a record.
			if (baseRecordId.equals(dataRecord.getRecordId())) {
				baseRecordName = "Self";
			} else if (baseRecordId.equals(0L)) {
				if (aclId.equals(-1L)) {
					baseRecordName = "None, should mirror Root directory";
				} else {
					baseRecordName = "Multiple parents";
				}
			} else {
				// A base record that cannot be found by its ID is reported by ID instead of
				// failing.
				DataRecord baseRecord = dataRecordManager.querySystemForRecordId(baseRecordId, user);
				if (baseRecord != null) {
					//Try to construct a human-readable name for the record
					String dataRecordName = (String) baseRecord.getDataField("DataRecordName", user);
					// The ID is appended only if the name does not already show it: type Sample,
					// name "Sample 42", ID 42 gives "Sample: Sample 42", while name "Plate A"
					// gives "Sample: Plate A (42)".
					baseRecordName = baseRecord.getDataTypeName() + ": " + dataRecordName
							+ (dataRecordName != null && dataRecordName.contains(baseRecordId.toString()) ? "" : " (" + baseRecordId + ")");
				} else {
					baseRecordName = "Not found for ID " + baseRecordId;
				}
			}
		} else {
			baseRecordName = "None";
		}

		details.add("Base ACL record: " + baseRecordName);
		details.addAll(getRawAclValues(dataRecordACL));

		// For example, a Sample record with ID 42 is written as "Sample_42_ACL.txt".
		String fileName = dataRecord.getDataTypeName() + "_" + dataRecord.getRecordId() + "_ACL.txt";

		// The lines are joined with newlines and encoded with the platform default charset by
		// getBytes.
		clientCallback.writeBytes(StringUtils.join(details, "\n").getBytes(), fileName);

		return new PluginResult();
	}

	@Override
	public boolean shouldPromptForConfirmation() {
		return false;
	}

	/**
	 * Returns a list of strings that describe this DataRecordACL's current values.
	 */
	private List<String> getRawAclValues(DataRecordACL dataRecordACL) throws Throwable {
		// Returned as a single line, so the report still has content when there is no ACL.
		if (dataRecordACL == null) {
			return Arrays.asList("N/A");
		}

		// Map usernames to full names for display
		List<UserInfo> userInfoList = Manager.USER_MANAGER.get(exemplarContext).getUserInfoList(user);
		// Collectors.toMap throws if two users share a username; a blank full name becomes an
		// empty string, so the output shows the username alone.
		Map<String, String> userNameToFullName = userInfoList.stream()
				.collect(Collectors.toMap(x -> x.getUsername(), y -> StringUtils.defaultString(y.getFullName())));

		List<String> result = new ArrayList<>();
		result.add("ACL ID: " + dataRecordACL.getAclId());
		result.add("Base Record ID: " + dataRecordACL.getBaseRecordId());
		result.add("\nData Record Access Map:");
		for (Map.Entry<String, DataRecordAccess> entry : dataRecordACL.getDataRecordAccessMap().entrySet()) {
			// A user missing from the user list, or one with a blank full name, is printed by
			// username only.
			String fullName = userNameToFullName.get(entry.getKey());
			if (StringUtils.isBlank(fullName)) {
				result.add("\n\t" + entry.getKey());
			} else {
				result.add("\n\t" + fullName + " (" + entry.getKey() + ")");
			}
			// A null access ID list prints "Null"; otherwise the boxed IDs are joined with commas.
			result.add("\t\tAccess ID List: " + (entry.getValue().getAccessIdList() == null ? "Null"
					: StringUtils.join(getIntsFromArray(entry.getValue().getAccessIdList()), ", ")));
			result.add("\t\tHas no access: " + (entry.getValue().hasNoAccess() ? "True" : "False"));
			result.add("\t\tAccess changed: " + (entry.getValue().isAccessChanged() ? "True" : "False"));
			result.add("\t\tNew access: " + (entry.getValue().isNewAccess() ? "True" : "False"));
			result.add("\t\tAccess Permissions: " + StringUtils.join(getAccessPermissions(entry.getValue()), ", "));
		}
		result.add("\nGroup Access Map:");
		List<UserGroupInfo> userGroupInfoList = Manager.USER_GROUP_MANAGER.get(exemplarContext)
				.getUserGroupInfoList(user);
		// As with users, a repeated group ID would make toMap throw.
		Map<Integer, String> groupIdToName = userGroupInfoList.stream()
				.collect(Collectors.toMap(x -> x.getUserGroupId(), y -> y.getUserGroupName()));
		for (Map.Entry<Integer, DataRecordAccess> entry : dataRecordACL.getGroupAccessMap().entrySet()) {
			// A group ID missing from the group list prints as "null" followed by its ID.
			result.add("\n\t" + groupIdToName.get(entry.getKey()) + " (" + entry.getKey() + ")");
			result.add("\t\tAccess ID List: " + (entry.getValue().getAccessIdList() == null ? "Null"
					: StringUtils.join(getIntsFromArray(entry.getValue().getAccessIdList()), ", ")));
			result.add("\t\tHas no access: " + (entry.getValue().hasNoAccess() ? "True" : "False"));
			result.add("\t\tAccess changed: " + (entry.getValue().isAccessChanged() ? "True" : "False"));
			result.add("\t\tNew access: " + (entry.getValue().isNewAccess() ? "True" : "False"));
			result.add("\t\tAccess Permissions: " + StringUtils.join(getAccessPermissions(entry.getValue()), ", "));
		}
		return result;
	}

	/**
	 * Returns a list of strings containing the human-readable ACL permissions this rule has.
	 */
	private List<String> getAccessPermissions(DataRecordAccess acl) {
		// Labels are checked in alphabetical order of their names, not by index, so the output
		// lists them alphabetically.
		List<String> permissions = new ArrayList<>();
		if (acl.hasAccess(6)) {
			permissions.add("ACL Management");
		}
		if (acl.hasAccess(4)) {
			permissions.add("Create");
		}
		if (acl.hasAccess(2)) {
			permissions.add("Delete");
		}
		if (acl.hasAccess(5)) {
			permissions.add("Owner");
		}
		if (acl.hasAccess(0)) {
			permissions.add("Read");
		}
		if (acl.hasAccess(7)) {
			permissions.add("Relationship Management");
		}
		if (acl.hasAccess(3)) {
			permissions.add("Report");
		}
		if (acl.hasAccess(1)) {
			permissions.add("Write");
		}
		return permissions;
	}

	/**
	 * Boxes all of the ints in the given int array and places them in an arraylist.
	 */
	private List<Integer> getIntsFromArray(int[] intArray) {
		// Boxing lets StringUtils.join format the IDs as a list of Integer values.
		List<Integer> result = new ArrayList<>();
		for (int i : intArray) {
			result.add(i);
		}
		return result;
	}
}
