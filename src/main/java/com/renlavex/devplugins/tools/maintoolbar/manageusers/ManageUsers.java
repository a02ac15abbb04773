/*
 * Implements a main-toolbar plugin that creates, edits or deletes, exports and imports system user
 * accounts. run() first stores the caller's user and group managers in fields, then sends control
 * to one of four private flows based on an option dialog. The create and edit flows build dialog
 * forms at runtime. Their privilege columns come from the privileges that existing users already
 * hold. Each flow commits changes to each user first, then gathers group membership changes in
 * multimaps and applies them once per group. Export fills three named sheets from a bundled
 * workbook template, and import reads those same sheet names back, so an exported file can be
 * re-imported.
 */
package com.renlavex.devplugins.tools.maintoolbar.manageusers;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Lists;
import com.renlavex.api.datatype.fielddefinition.FieldDefinitionPosition;
import com.renlavex.api.datatype.fielddefinition.VeloxFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxSelectionFieldDefinition;
import com.renlavex.api.exception.recoverability.serverexception.UserRequestedCancelServerException;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.system.SystemPrivilege;
import com.renlavex.api.system.SystemPrivileges;
import com.renlavex.api.user.User;
import com.renlavex.api.user.UserCriteria;
import com.renlavex.api.user.UserGroup;
import com.renlavex.api.user.UserGroupInfo;
import com.renlavex.api.user.UserGroupManager;
import com.renlavex.api.user.UserInfo;
import com.renlavex.api.user.VeloxUserManager;
import com.renlavex.devplugins.ToolType;
import com.renlavex.devplugins.buttons.DefaultButtonPlugin;
import com.renlavex.devplugins.utils.ExceptionUtil;
import com.renlavex.sapio.commons.collection.iterable.IterableUtil;
import com.renlavex.sapio.commons.comparator.AlphaIntegerStringComparator;
import com.renlavex.sapio.commons.exemplar.definition.form.FormBuilder;
import com.renlavex.sapio.commons.io.ResourceLoader;
import com.renlavex.sapio.commons.utils.excel.ExcelSpreadsheetBuilder;
import com.renlavex.sapio.commons.utils.excel.ExcelSpreadsheetData;
import com.renlavex.sapio.commons.utils.excel.ExcelSpreadsheetUtil;
import com.renlavex.sapioutils.shared.managers.ManagerContext;
import com.renlavex.sapioutils.shared.utilities.Sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

public class ManageUsers extends DefaultButtonPlugin {

    /**
     * Each of these labels is the data field name, the display name and the key used to read
     * values back from the rows the dialogs return, so renaming one changes all three at once.
     * DELETE appears only in the edit table.
     */
    private static final String DELETE = "Delete";
    private static final String USERNAME = "Username";
    private static final String PASSWORD = "Password";
    private static final String FIRST_NAME = "First Name";
    private static final String MIDDLE_NAME = "Middle Name";
    private static final String LAST_NAME = "Last Name";
    private static final String JOB_TITLE = "Job Title";
    private static final String EMAIL_ADDRESS = "Email Address";
    private static final String GROUP_NAMES = "Group Names";
    private static final String API_USER = "API User";
    private static final String ACCOUNT_LOCKED = "Account Locked";

    private static final String PROFILE_IMAGE = "Profile Image";

    /**
     * Both managers are assigned at the start of run() and are read only by createUsers and
     * editUsers, so those methods depend on run() having set them first.
     */
    private VeloxUserManager userMan;
    private UserGroupManager groupMan;

    public ManageUsers(ManagerContext managerContext) {
        super(managerContext);
    }

    @Override
    public String getToolName() {
        return "Manage Users";
    }

    @Override
    public ToolType getToolType() {
        return ToolType.MAIN_TOOLBAR;
    }

    @Override
    public PluginResult run() throws Throwable {

        userMan = dataMgmtServer.getVeloxUserManager(user);
        groupMan = dataMgmtServer.getUserGroupManager(user);

        // Returns the index of the chosen button, which the switch below maps to a flow: 0 for
        // create, 1 for edit, 2 for export and 3 for import. A null reply means the dialog was
        // dismissed.
        Integer option = clientCallback.showOptionDialog(
                "Create/Edit/Export/Import Users",
                "Would you like to create new users, edit existing users, export selected users in the system or import an exported user file?",
                new String[] { "Create", "Edit", "Export", "Import" }, 3, true);

        if (option == null) {
            return new PluginResult(false);
        }

        switch (option){
            case 0:
                return createUsers();
            case 1:
                return editUsers();
            case 2:
                return exportUsers();
            case 3:
                return importUsers();
            default:
                return new PluginResult(false);
        }
    }

    /**
     * Asks for a count, shows a form or table with one row per new user, creates each user that
     * does not already exist, and then adds the new usernames to the groups named in their rows.
     */
    private PluginResult createUsers() throws Throwable {
        String message = "Enter the number of Users to create.";
        Integer numNewUsers;
        // Loops until a digit-only count is entered. A null reply means the dialog was cancelled
        // and ends the plugin. A count too large to parse restarts the prompt.
        while (true) {
            try {
                String numUsersStr = clientCallback.showInputDialog(message);
                if (numUsersStr == null) {
                    return new PluginResult(false);
                } else if (StringUtils.isBlank(numUsersStr)) {
                    message = "Please enter the number of Users to create.";
                    continue;
                } else if (StringUtils.isNumeric(numUsersStr)) {
                    numNewUsers = Integer.parseInt(numUsersStr);
                } else {
                    message = "Please enter a number to add new Users.";
                    continue;
                }

                break;
            } catch (NumberFormatException e) {
                // ask again
            }
        }

        // Collects the display names of every privilege held by at least one existing user. Only
        // these privileges get a checkbox, so a privilege that no user holds cannot be granted
        // here.
        Set<String> systemPrivileges = new HashSet<>();

        for (User aUser : userMan.getUserList(user)) {
            SystemPrivileges userPrivileges = aUser.getSystemPrivileges();
            for (SystemPrivilege privilege : SystemPrivilege.values()) {
                if (userPrivileges.hasPrivilege(privilege)) {
                    systemPrivileges.add(privilege.getDisplayName());
                }
            }
        }

        FormBuilder fb = new FormBuilder();

        int order = 0;
        // Lays the form out as two fields per row: column 0 or column 2, each spanning two
        // columns. The running order counter keeps the fields in the sequence they are added.
        FieldDefinitionPosition usernamePos = fb.addField(VeloxFieldDefinition.stringFieldBuilder().dataFieldName(USERNAME).displayName(USERNAME).editable(true).required(true).build()).getRight();
        usernamePos.setFormColumn(0);
        usernamePos.setOrder(order++);
        usernamePos.setFormColumnSpan(2);

        FieldDefinitionPosition passwordPos = fb.addField(VeloxFieldDefinition.stringFieldBuilder().dataFieldName(PASSWORD).displayName(PASSWORD).editable(true).required(true).build()).getRight();
        passwordPos.setFormColumn(2);
        passwordPos.setOrder(order++);
        passwordPos.setFormColumnSpan(2);

        FieldDefinitionPosition firstNamePos = fb.addField(VeloxFieldDefinition.stringFieldBuilder().dataFieldName(FIRST_NAME).displayName(FIRST_NAME).editable(true).build()).getRight();
        firstNamePos.setFormColumn(0);
        firstNamePos.setOrder(order++);
        firstNamePos.setFormColumnSpan(2);

        FieldDefinitionPosition middleNamePos = fb.addField(VeloxFieldDefinition.stringFieldBuilder().dataFieldName(MIDDLE_NAME).displayName(MIDDLE_NAME).editable(true).build()).getRight();
        middleNamePos.setFormColumn(2);
        middleNamePos.setOrder(order++);
        middleNamePos.setFormColumnSpan(2);

        FieldDefinitionPosition lastNamePos = fb.addField(VeloxFieldDefinition.stringFieldBuilder().dataFieldName(LAST_NAME).displayName(LAST_NAME).editable(true).build()).getRight();
        lastNamePos.setFormColumn(0);
        lastNamePos.setOrder(order++);
        lastNamePos.setFormColumnSpan(2);

        FieldDefinitionPosition jobTitlePos = fb.addField(VeloxFieldDefinition.stringFieldBuilder().dataFieldName(JOB_TITLE).displayName(JOB_TITLE).editable(true).build()).getRight();
        jobTitlePos.setFormColumn(2);
        jobTitlePos.setOrder(order++);
        jobTitlePos.setFormColumnSpan(2);

        FieldDefinitionPosition emailAddressPos = fb.addField(VeloxFieldDefinition.stringFieldBuilder().dataFieldName(EMAIL_ADDRESS).displayName(EMAIL_ADDRESS).editable(true).build()).getRight();
        emailAddressPos.setFormColumn(0);
        emailAddressPos.setOrder(order++);
        emailAddressPos.setFormColumnSpan(2);

        Pair<VeloxSelectionFieldDefinition, FieldDefinitionPosition> groupNamesField = fb.addField(VeloxFieldDefinition.selectionFieldBuilder().dataFieldName(GROUP_NAMES).displayName(GROUP_NAMES).editable(true).build());
        groupNamesField.getRight().setFormColumn(2);
        groupNamesField.getRight().setOrder(order++);
        groupNamesField.getRight().setFormColumnSpan(2);
        // Group choices come from this list mode. The chosen value is read back later as a
        // comma-separated string of group names.
        groupNamesField.getLeft().setListMode("[UserGroups]");

        FieldDefinitionPosition apiUserPos = fb.addField(VeloxFieldDefinition.booleanFieldBuilder().dataFieldName(API_USER).displayName(API_USER).editable(true).required(true).defaultValue(false).build()).getRight();
        apiUserPos.setFormColumn(0);
        apiUserPos.setOrder(order++);
        apiUserPos.setFormColumnSpan(2);

        FieldDefinitionPosition accountLockedPos = fb.addField(VeloxFieldDefinition.booleanFieldBuilder().dataFieldName(ACCOUNT_LOCKED).displayName(ACCOUNT_LOCKED).editable(true).required(true).defaultValue(false).build()).getRight();
        accountLockedPos.setFormColumn(2);
        accountLockedPos.setOrder(order++);
        accountLockedPos.setFormColumnSpan(2);

        // Fields added after this call, which are the privilege checkboxes, are completed later
        // under the 'Set Privileges' title.
        fb.completeForm("Set User Details");

        int i = 0;
        for (String systemPrivilege: systemPrivileges) {
            FieldDefinitionPosition systemPrivilegePos = fb.addField(VeloxFieldDefinition.booleanFieldBuilder().dataFieldName(systemPrivilege).displayName(systemPrivilege).editable(true).required(true).defaultValue(false).build()).getRight();
            // Alternates the privilege checkboxes between the two columns. i=0 gives column 0, i=1
            // gives column 2, and i=2 gives column 0 again.
            systemPrivilegePos.setFormColumn((i++ % 2) * 2);
            systemPrivilegePos.setOrder(order++);
            systemPrivilegePos.setFormColumnSpan(2);
        }

        List<Map<String, Object>> newUserValuesList;
        // A single user gets a field entry dialog, and any other count gets a table pre-filled
        // with that many default rows. A count of 0 gives an empty default list.
        if (numNewUsers == 1) {
            newUserValuesList = Collections.singletonList(clientCallback.showFieldEntryDialog("Create User", "Create a new User to add to the system.", fb.completeForm("Set Privileges").getTemporaryDataType(), user));
        } else {
            newUserValuesList = clientCallback.showTableEntryDialog("Create Users", "Create new Users to add to the system.", fb.completeForm("Set Privileges").getTemporaryDataType(), Collections.nCopies(numNewUsers, new HashMap<>()));
        }

        if (IterableUtil.isBlank(newUserValuesList)) {
            return new PluginResult(false);
        }

        // Builds a reverse lookup from display name to enum constant, because the form keys its
        // privilege values by display name.
        Map<String, SystemPrivilege> privilegeToId = new HashMap<>();
        for (SystemPrivilege privilegeId: SystemPrivilege.values()) {
            privilegeToId.put(privilegeId.getDisplayName(), privilegeId);
        }

        // A multimap from group name to new usernames. Because it is a HashMultimap, a repeated
        // group-user pair is stored only once.
        HashMultimap<String, String> groupNameToUsername = HashMultimap.create();
        for (Map<String, Object> newUserValues: newUserValuesList) {
            String username = (String)newUserValues.get(USERNAME);
            String password = (String)newUserValues.get(PASSWORD);
            String firstName = (String)newUserValues.get(FIRST_NAME);
            String middleName = (String)newUserValues.get(MIDDLE_NAME);
            String lastName = (String)newUserValues.get(LAST_NAME);
            String jobTitle = (String)newUserValues.get(JOB_TITLE);
            String emailAddress = (String)newUserValues.get(EMAIL_ADDRESS);
            // A null or blank value becomes an empty string, which splits into an empty set. For
            // example, "A,B" gives {A, B}, and because the split skips empty tokens, "A,,B" gives
            // the same set.
            Set<String> groupNames = Sets.asHashSet(StringUtils.split(StringUtils.defaultIfBlank((String)newUserValues.get(GROUP_NAMES),""),","));
            // Comparing against Boolean.TRUE treats a missing or null checkbox value as false.
            boolean apiUser = Boolean.TRUE.equals(newUserValues.get(API_USER));
            boolean accountLocked = Boolean.TRUE.equals(newUserValues.get(ACCOUNT_LOCKED));

            Map<String, Boolean> systemPrivilegeToAccess = new HashMap<>();
            for (String systemPrivilege: systemPrivileges) {
                systemPrivilegeToAccess.put(systemPrivilege, Boolean.TRUE.equals(newUserValues.get(systemPrivilege)));
            }

            // A username that is already taken is skipped with a warning. Because of the continue,
            // its group names are never recorded either.
            if (userMan.userExists(user, username)) {
                displayWarning("User '" + username + "' already exists in the system.");
                continue;
            }

            UserCriteria userCriteria = UserCriteria.builder()
                    .username(username)
                    .password(password)
                    //Don't set expiredate
                    .passwordExpireDate(-1L)
                    .passwordExpireInterval((short)-1)
                    .firstName(firstName)
                    .middleName(middleName)
                    .lastName(lastName)
                    .jobTitle(jobTitle)
                    .emailAddress(emailAddress)
                    .apiUser(apiUser)
                    .build();
            User newUser = userMan.createUser(userCriteria, user);

            // The lock and the privilege grants are applied to the new user object and then saved
            // together by the commitChanges call below.
            if (accountLocked) {
                newUser.lockAccount(user);
            }

            for (String privilege: systemPrivilegeToAccess.keySet()) {
                if (systemPrivilegeToAccess.get(privilege)) {
                    newUser.grantSystemPrivilege(user, privilegeToId.get(privilege));
                }
            }

            // Commits before group names are recorded, so the group updates further down refer to
            // users that have already been saved.
            newUser.commitChanges(user);

            for (String groupName: groupNames) {
                groupNameToUsername.put(groupName, username);
            }
        }

        // Maps each existing group name to its id. If two groups share a name, the one listed last
        // wins.
        Map<String, Integer> groupNameToId = new HashMap<>();
        for (UserGroupInfo userGroupInfo: groupMan.getUserGroupInfoList(user)) {
            groupNameToId.put(userGroupInfo.getUserGroupName(), userGroupInfo.getUserGroupId());
        }

        // Each group is fetched, updated with all of its new usernames and committed once, rather
        // than once per user.
        for (String groupName: groupNameToUsername.keySet()) {
            Integer groupId = groupNameToId.get(groupName);
            if (groupId == null) {
                displayWarning("Group '" + groupName + "' does not exist in the system.");
                continue;
            }

            UserGroup userGroup = groupMan.getUserGroup(groupId);

            List<String> usernamesForGroup = new ArrayList<>(groupNameToUsername.get(groupName));

            userGroup.addUserList(user, usernamesForGroup);
            groupMan.commitChanges(userGroup, user);
        }

        return new PluginResult(true);
    }


    /**
     * Shows every user in one editable table, applies field, password, lock and privilege edits or
     * deletes rows marked Delete, then adds or removes group memberships by comparing each row's
     * groups with the values loaded before the dialog.
     */
    private PluginResult editUsers() throws Throwable {
        // Keyed by username, these maps supply the table's default rows and also keep the group
        // list each user had before editing.
        Map<String, Map<String, Object>> usernameToUserDetails = new HashMap<>();
        for (UserInfo userInfo: userMan.getUserInfoList(user)) {
            Map<String, Object> userDetails = new HashMap<>();
            usernameToUserDetails.put(userInfo.getUsername(), userDetails);

            userDetails.put(DELETE, false);
            userDetails.put(USERNAME, userInfo.getUsername());
            userDetails.put(FIRST_NAME, userInfo.getFirstName());
            userDetails.put(MIDDLE_NAME, userInfo.getMiddleName());
            userDetails.put(LAST_NAME, userInfo.getLastName());
            userDetails.put(JOB_TITLE, userInfo.getJobTitle());
            userDetails.put(EMAIL_ADDRESS, userInfo.getEmailAddress());
            userDetails.put(GROUP_NAMES, StringUtils.join(userInfo.getGroupNameList(), ","));
            userDetails.put(API_USER, userInfo.isApiUser());
        }

        Set<String> systemPrivileges = new HashSet<>();
        Map<String, User> usernameToUser = new HashMap<>();
        // A second pass over the full User objects adds the lock state and one boolean per
        // privilege to the same detail maps. It also gathers the privileges held by anyone, which
        // become the table's columns.
        for (User aUser: userMan.getUserList(user)) {
            Map<String, Object> userDetails = usernameToUserDetails.get(aUser.getUsername());

            usernameToUser.put(aUser.getUsername(), aUser);

            userDetails.put(ACCOUNT_LOCKED, aUser.isAccountLocked());

            SystemPrivileges userPrivileges = aUser.getSystemPrivileges();
            for (SystemPrivilege privilege : SystemPrivilege.values()) {
                String displayName = privilege.getDisplayName();
                if (userPrivileges.hasPrivilege(privilege)) {
                    systemPrivileges.add(displayName);
                    userDetails.put(displayName, true);
                } else {
                    userDetails.put(displayName, false);
                }
            }
        }

        List<Map<String, Object>> defaultValuesList = new ArrayList<>();
        // Rows are shown in username order as sorted by the comparator, instead of in HashMap
        // order.
        for (String username: usernameToUserDetails.keySet().stream().sorted(AlphaIntegerStringComparator.ALPHA_INTEGER).collect(Collectors.toList())) {
            defaultValuesList.add(usernameToUserDetails.get(username));
        }

        FormBuilder fb = new FormBuilder();

        // The username column is read-only because it is the key that links each returned row back
        // to its User object and its earlier group list.
        fb.addField(VeloxFieldDefinition.booleanFieldBuilder().dataFieldName(DELETE).displayName(DELETE).editable(true).required(true).build());
        fb.addField(VeloxFieldDefinition.stringFieldBuilder().dataFieldName(USERNAME).displayName(USERNAME).editable(false).build());
        fb.addField(VeloxFieldDefinition.stringFieldBuilder().dataFieldName(PASSWORD).displayName(PASSWORD).editable(true).build());
        fb.addField(VeloxFieldDefinition.stringFieldBuilder().dataFieldName(FIRST_NAME).displayName(FIRST_NAME).editable(true).build());
        fb.addField(VeloxFieldDefinition.stringFieldBuilder().dataFieldName(MIDDLE_NAME).displayName(MIDDLE_NAME).editable(true).build());
        fb.addField(VeloxFieldDefinition.stringFieldBuilder().dataFieldName(LAST_NAME).displayName(LAST_NAME).editable(true).build());
        fb.addField(VeloxFieldDefinition.stringFieldBuilder().dataFieldName(JOB_TITLE).displayName(JOB_TITLE).editable(true).build());
        fb.addField(VeloxFieldDefinition.stringFieldBuilder().dataFieldName(EMAIL_ADDRESS).displayName(EMAIL_ADDRESS).editable(true).build());

        fb.addField(VeloxFieldDefinition.selectionFieldBuilder().dataFieldName(GROUP_NAMES).displayName(GROUP_NAMES).editable(true).build()).getLeft().setListMode("[UserGroups]");

        fb.addField(VeloxFieldDefinition.booleanFieldBuilder().dataFieldName(API_USER).displayName(API_USER).editable(true).required(true).build());
        fb.addField(VeloxFieldDefinition.booleanFieldBuilder().dataFieldName(ACCOUNT_LOCKED).displayName(ACCOUNT_LOCKED).editable(true).required(true).build());

        for (String systemPrivilege: systemPrivileges) {
            fb.addField(VeloxFieldDefinition.booleanFieldBuilder().dataFieldName(systemPrivilege).displayName(systemPrivilege).editable(true).required(true).build());
        }

        List<Map<String, Object>> editedUserValuesList = clientCallback.showTableEntryDialog("Edit/Delete Users", "Edit/Delete the Users in the system. If a password is provided for any user, their previous password will be overwrote with the new one.", fb.completeForm("Edit/Delete Users").getTemporaryDataType(), defaultValuesList);
        if (IterableUtil.isBlank(editedUserValuesList)) {
            return new PluginResult(false);
        }

        Map<String, SystemPrivilege> privilegeToId = new HashMap<>();
        for (SystemPrivilege privilegeId: SystemPrivilege.values()) {
            privilegeToId.put(privilegeId.getDisplayName(), privilegeId);
        }

        HashMultimap<String, String> groupNameToUsernamesToAdd = HashMultimap.create();
        HashMultimap<String, String> groupNameToUsernamesToRemove = HashMultimap.create();
        for (Map<String, Object> editedUserValues: editedUserValuesList) {
            boolean delete = Boolean.TRUE.equals(editedUserValues.get(DELETE));
            String username = (String)editedUserValues.get(USERNAME);
            String password = (String)editedUserValues.get(PASSWORD);
            String firstName = (String)editedUserValues.get(FIRST_NAME);
            String middleName = (String)editedUserValues.get(MIDDLE_NAME);
            String lastName = (String)editedUserValues.get(LAST_NAME);
            String jobTitle = (String)editedUserValues.get(JOB_TITLE);
            String emailAddress = (String)editedUserValues.get(EMAIL_ADDRESS);
            Set<String> groupNames = Sets.asHashSet(StringUtils.split(StringUtils.defaultIfBlank((String)editedUserValues.get(GROUP_NAMES),""),","));
            boolean apiUser = Boolean.TRUE.equals(editedUserValues.get(API_USER));
            boolean accountLocked = Boolean.TRUE.equals(editedUserValues.get(ACCOUNT_LOCKED));

            Map<String, Boolean> systemPrivilegeToAccess = new HashMap<>();
            for (String systemPrivilege: systemPrivileges) {
                systemPrivilegeToAccess.put(systemPrivilege, Boolean.TRUE.equals(editedUserValues.get(systemPrivilege)));
            }

            // Looks up the User object loaded earlier by the row's username.
            User aUser = usernameToUser.get(username);

            // A row marked Delete removes the user and skips every other edit, including group
            // changes, for that row.
            if (delete) {
                aUser.delete(user);
                continue;
            }

            aUser.setFirstName(firstName);
            aUser.setMiddleName(middleName);
            aUser.setLastName(lastName);
            aUser.setJobTitle(jobTitle);
            aUser.setEmailAddress(emailAddress);
            aUser.setApiUser(apiUser, user);

            // A blank password cell keeps the current password; only a non-blank value replaces
            // it.
            if (StringUtils.isNotBlank(password)) {
                aUser.setPassword(password);
            }

            // The lock state is always set explicitly, so unticking the box unlocks a locked
            // account.
            if (accountLocked) {
                aUser.lockAccount(user);
            } else {
                aUser.unlockAccount(user);
            }

            // Every privilege column is either granted or revoked. Privileges that no user held at
            // load time have no column and stay untouched.
            for (String systemPrivilege: systemPrivilegeToAccess.keySet()) {
                SystemPrivilege privilegeId = privilegeToId.get(systemPrivilege);
                if (systemPrivilegeToAccess.get(systemPrivilege)) {
                    aUser.grantSystemPrivilege(user, privilegeId);
                } else {
                    aUser.revokeSystemPrivilege(user, privilegeId);
                }
            }

            // user group handling
            Map<String, Object> previousUserDetails = usernameToUserDetails.get(username);
            // Compares the groups before and after editing. For example, {A,B} before and {B,C}
            // after: A goes to the remove list, B is unchanged, and C goes to the add list. The
            // else branch is reached only for names that were in the old set but not the new one,
            // since the loop runs over the union of both sets.
            Set<String> previousGroupNames = Sets.asHashSet(StringUtils.split(StringUtils.defaultIfBlank((String)previousUserDetails.get(GROUP_NAMES),""),","));
            Set<String> allGroupNames = new HashSet<>();
            allGroupNames.addAll(groupNames);
            allGroupNames.addAll(previousGroupNames);
            for (String groupName: allGroupNames) {
                boolean containsGroup = groupNames.contains(groupName);
                boolean previousContainsGroup = previousGroupNames.contains(groupName);
                if (containsGroup && previousContainsGroup) {
                    // no change
                } else if (containsGroup && !previousContainsGroup) {
                    // add to group
                    groupNameToUsernamesToAdd.put(groupName, username);
                } else {
                    // remove from group
                    groupNameToUsernamesToRemove.put(groupName, username);
                }
            }

            // User fields are committed now. Group membership is applied afterwards in one pass
            // per group.
            aUser.commitChanges(user);
        }

        // Only groups that gain or lose at least one member are fetched and committed.
        Set<String> groupNamesToUpdate = new HashSet<>();
        groupNamesToUpdate.addAll(groupNameToUsernamesToAdd.keySet());
        groupNamesToUpdate.addAll(groupNameToUsernamesToRemove.keySet());

        Map<String, Integer> groupNameToId = new HashMap<>();
        for (UserGroupInfo userGroupInfo: groupMan.getUserGroupInfoList(user)) {
            groupNameToId.put(userGroupInfo.getUserGroupName(), userGroupInfo.getUserGroupId());
        }

        for (String groupName: groupNamesToUpdate) {
            Integer groupId = groupNameToId.get(groupName);
            if (groupId == null) {
                displayWarning("Group '" + groupName + "' does not exist in the system.");
                continue;
            }

            UserGroup userGroup = groupMan.getUserGroup(groupId);

            List<String> usernamesToAdd = new ArrayList<>(groupNameToUsernamesToAdd.get(groupName));
            List<String> usernamesToRemove = new ArrayList<>(groupNameToUsernamesToRemove.get(groupName));

            // Additions and removals for a group are applied to the same UserGroup object and
            // saved with a single commit.
            userGroup.addUserList(user, usernamesToAdd);
            userGroup.removeUserList(user, usernamesToRemove);
            groupMan.commitChanges(userGroup, user);
        }

        return new PluginResult(true);
    }

    /**
     * The import and export flows share these sheet names, which keeps the two formats matched.
     */
    private static final String SHEET_USER_DEFINITIONS = "User Definitions";
    private static final String SHEET_USER_TO_GROUP_MAP = "User to Group Mapping";
    private static final String SHEET_SYSTEM_PRIVS = "System Privileges";


    /**
     * Reads an xlsx workbook and creates or updates one user per named row, attaches privilege
     * rows to those users, and then updates group membership using the users it just processed.
     */
    private PluginResult importUsers() throws Throwable {
        String fileName = clientCallback.showFileDialog("Load user data via a spreadsheet.", "xlsx");

        // A cancelled or blank file choice ends the flow with a default result and makes no
        // changes.
        if (StringUtils.isBlank(fileName)) {
            return new PluginResult();
        }

        List<ExcelSpreadsheetData> spreadSheetData = ExcelSpreadsheetUtil.readSpreadsheet(clientCallback.readBytes(fileName));
        // Indexes the sheets by name. Collectors.toMap throws IllegalStateException if two sheets
        // have the same name.
        Map<String, ExcelSpreadsheetData> sheetNameToData = spreadSheetData.stream().collect(Collectors.toMap(x -> x.getName(), x -> x));

        if (!sheetNameToData.containsKey(SHEET_USER_DEFINITIONS)) {
            throw new Exception("Missing sheet '" + SHEET_USER_DEFINITIONS + "'! This sheet is required.");
        }

        Map<String, UserInfoPojo> userIdToPojo = new HashMap<>();

        // Map group name to groupInfo
        Collection<GroupInfoPojo> groupDefs = sheetNameToData.containsKey(SHEET_USER_TO_GROUP_MAP) ?
                GroupInfoPojo.getInfoPojos(sheetNameToData.get(SHEET_USER_TO_GROUP_MAP).getTable(0)) :
                new ArrayList<>();

//      Process user defs
        ExcelSpreadsheetData userDefSheet = sheetNameToData.get(SHEET_USER_DEFINITIONS);
        List<Map<String, Object>> userDefsTable = userDefSheet.getTable(0);
        for (Map<String, Object> row : userDefsTable) {
            UserInfoPojo userPojo = new UserInfoPojo(row);
            // Rows with a blank username are ignored. If a username appears twice, the later row
            // replaces the earlier one.
            if (StringUtils.isNotBlank(userPojo.getUsername()))
                userIdToPojo.put(userPojo.getUsername(), userPojo);
        }

//      Process system privileges
        if (sheetNameToData.containsKey(SHEET_SYSTEM_PRIVS)){
            ExcelSpreadsheetData systemPrivSheet = sheetNameToData.get(SHEET_SYSTEM_PRIVS);
            List<Map<String, Object>> systemPrivTable = systemPrivSheet.getTable(0);
            for (Map<String, Object> row : systemPrivTable) {
                SystemPrivPojo privPojo = new SystemPrivPojo(row);
                if (StringUtils.isNotBlank(privPojo.getUsername()) && userIdToPojo.containsKey(privPojo.getUsername())) {
                    userIdToPojo.get(privPojo.getUsername()).setSystemPrivs(privPojo);
                }
            }
        }

        List<User> updatedUsers = new ArrayList<>();
        // Every user is created or updated before any group is touched, because each group update
        // receives the full list of users returned here.
        for (UserInfoPojo userPojo: userIdToPojo.values()) {
            updatedUsers.add(userPojo.createOrUpdateUser(exemplarContext));
            clientCallback.displayInfo("Updated user: " + userPojo.getUsername());
        }

        for (GroupInfoPojo groupPojo: groupDefs) {
            groupPojo.updateGroup(updatedUsers, exemplarContext);
            clientCallback.displayInfo("Updated group: " + groupPojo.getGroupName());
        }

        clientCallback.displayInfo("Finished processing the user definition file.");
        return new PluginResult();
    }

    /**
     * Lets the caller pick users and writes their definitions, privileges and the groups
     * containing them into a copy of the bundled template, which is then sent to the client as
     * user_definitions.xlsx.
     */
    private PluginResult exportUsers() throws Throwable {
//        Bunch of lists to store the string values that goes into the Excel spreadsheet
        List<Map<String, String>> userDefinitions = new ArrayList<>();
        List<Map<String, String>> groupDefinitions = new ArrayList<>();
        List<Map<String, String>> systemPrivileges = new ArrayList<>();

        // prompt to select users to export
        List<User> userList = Lists.newArrayList(dataMgmtServer.getUserManager().getUserList(user));
        // If nothing is selected, the prompt throws a cancel exception, so this empty check only
        // guards the result of the mapping.
        userList = promptToSelectUsersToExport(userList);
        if (CollectionUtils.isEmpty(userList)) return new PluginResult();
        // Only the usernames are kept here. They are used to choose which groups get written.
        List<String> usernames = userList.stream().map(x -> ExceptionUtil.getOrThrow(x::getUsername)).collect(Collectors.toList());

        // Each selected user adds exactly one row to the definitions sheet and one row to the
        // privileges sheet.
        for (User exportedUser: userList){
            UserInfoPojo userPojo = new UserInfoPojo(exportedUser, user);
            userDefinitions.add(userPojo.toRow());
            systemPrivileges.add(userPojo.getSystemPrivs().toRow());
        }

        List<UserGroup> groupList = dataMgmtServer.getUserGroupManager(user).getUserGroupList(user);
        GroupInfoPojo groupPojo;
        for (UserGroup group: groupList){
            groupPojo = new GroupInfoPojo(group, user);
            // A group is written only when filterUsers, given the selected usernames, returns a
            // non-empty result. Groups with none of the selected users are left out of the file.
            if (!groupPojo.filterUsers(usernames).isEmpty()) groupDefinitions.addAll(groupPojo.toRows());
        }

        // The sheets are built on top of a workbook template loaded from the plugin's resources.
        byte[] resourceFile = ResourceLoader.getResourceBytes(this.getClass(), "config_user/user_definitions.xlsx");
        ExcelSpreadsheetBuilder spreadsheetManager = new ExcelSpreadsheetBuilder(resourceFile);

        // These sheet names match the ones importUsers looks up, so an exported file can be
        // imported again.
        spreadsheetManager.addSheetOfDataUsingTemplate(1, SHEET_USER_DEFINITIONS, userDefinitions, SHEET_USER_DEFINITIONS);
        spreadsheetManager.addSheetOfDataUsingTemplate(1, SHEET_USER_TO_GROUP_MAP, groupDefinitions, SHEET_USER_TO_GROUP_MAP);
        spreadsheetManager.addSheetOfDataUsingTemplate(1, SHEET_SYSTEM_PRIVS, systemPrivileges, SHEET_SYSTEM_PRIVS);

        clientCallback.writeBytes(spreadsheetManager.buildWorkbookAsBytes(), "user_definitions.xlsx");

        return new PluginResult();
    }

    private static final String SELECT_FIELD = "SelectUser";
    private static final String USERNAME_FIELD = "Username";
    private static final String USER_DISPLAY_NAME_FIELD = "DisplayName";

    /**
     * Shows a multi-select list of readable labels and maps the chosen labels back to their User
     * objects. Choosing nothing raises a cancel exception rather than returning an empty list.
     */
    private List<User> promptToSelectUsersToExport(List<User> userList) throws Throwable {
        // displayName (username) -> user
        Map<String, User> nameToUserInfo = new HashMap<>();
        for (User userInfo: userList) {
            // The label is the username alone when the full name is blank; otherwise it is the
            // full name followed by the username in brackets. For example, full name "Lab Admin"
            // with username "admin1" gives "Lab Admin (admin1)". Two users with the same label
            // would overwrite each other in the map.
            String name = StringUtils.isBlank(userInfo.getFullName()) ? "" : userInfo.getFullName();
            name += StringUtils.isBlank(name) ? userInfo.getUsername() : " (" + userInfo.getUsername() + ")";
            nameToUserInfo.put(name, userInfo);
        }

        // show dialog
        List<String> namesToExport = clientCallback.showListDialog(
                "Select Users to Export",
                nameToUserInfo.keySet().stream().sorted(AlphaIntegerStringComparator.ALPHA_INTEGER).collect(Collectors.toList()),
                true,
                user);

        if (IterableUtil.isBlank(namesToExport)) {
            throw new UserRequestedCancelServerException();
        }

        // Each selected label is turned back into its User through the map built above.
        return namesToExport.stream().map(selectedName -> nameToUserInfo.get(selectedName)).collect(Collectors.toList());
    }

    @Override
    public boolean shouldPromptForConfirmation() { return false; }

}
