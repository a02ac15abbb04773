// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.user;

import com.renlavex.api.access.DataFieldAccess;
import com.renlavex.api.access.DataTypeAccess;
import com.renlavex.api.homepage.layout.HomepageLayout;
import com.renlavex.api.system.SystemPrivileges;
import com.renlavex.api.theming.SystemTheme;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * A user group: its members (by username), privileges, toolbar functions, data type and field
 * access, layouts and display settings. The user-typed parameters name the user who acts.
 */
public class UserGroup {
    private final int groupId;
    private String groupName;
    private final Set<String> usernames = new LinkedHashSet<>();
    private SystemPrivileges systemPrivileges;
    private List<UserGroupFunction> functionList = new ArrayList<>();
    private final List<DataTypeAccess> dataTypeAccessList = new ArrayList<>();
    private final Map<String, List<DataFieldAccess>> dataFieldAccessByType = new HashMap<>();
    private Map<String, String> dataTypeLayoutMap = new HashMap<>();
    private boolean showFullClient;
    private boolean showLiveFeed;
    private boolean showQuickSearch;
    private boolean showDataTree;
    private boolean defaultGroup;
    private boolean removable;
    private boolean restricted;
    private String clientPluginPath;
    private String limitedUserTypeName;
    private HomepageLayout homepageLayout;
    private SystemTheme systemTheme;
    private Function<String, User> userLookup = username -> null;

    public UserGroup(int groupId, String groupName) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.systemPrivileges = new SystemPrivileges(groupId);
    }

    public int getGroupId() throws RemoteException {
        return groupId;
    }

    public String getGroupName() throws RemoteException {
        return groupName;
    }

    public void setGroupName(String groupName, User actingUser) {
        this.groupName = groupName;
    }

    public List<String> getUsernameList(User actingUser) {
        return new ArrayList<>(usernames);
    }

    /** The members as users, found by the lookup the stand-in sets (members it does not know are left out). */
    public List<User> getUserList(User actingUser) {
        return usernames.stream().map(userLookup).filter(Objects::nonNull).collect(Collectors.toList());
    }

    public void setUserLookup(Function<String, User> userLookup) {
        this.userLookup = userLookup;
    }

    /** The field access entries of every data type that has any (a read-only view). */
    public Map<String, List<DataFieldAccess>> getDataFieldAccessMap() {
        return Collections.unmodifiableMap(dataFieldAccessByType);
    }

    /** A copy of the group, its members, privileges, functions and access entries, as a group manager hands it out. */
    public UserGroup copy() {
        UserGroup copy = new UserGroup(groupId, groupName);
        copy.usernames.addAll(usernames);
        systemPrivileges.getGrantedPrivilegeIds().forEach(copy.systemPrivileges::grantPrivilege);
        for (UserGroupFunction function : functionList) {
            UserGroupFunction f = new UserGroupFunction(function.getGroupId(), function.getCategoryId(), function.getFunctionId(), function.hasAccess());
            f.setShowInOverflow(function.getShowInOverflow());
            f.setShowWhenCollapsed(function.getShowWhenCollapsed());
            f.setForceToTop(function.getForceToTop());
            copy.functionList.add(f);
        }
        for (DataTypeAccess access : dataTypeAccessList) {
            DataTypeAccess a = new DataTypeAccess(access.getDataTypeName());
            access.getGrantedAccessTypes().forEach(id -> a.setAccess(id, true));
            copy.dataTypeAccessList.add(a);
        }
        dataFieldAccessByType.forEach((type, list) -> {
            for (DataFieldAccess access : list) {
                DataFieldAccess a = new DataFieldAccess(access.getGroupId(), access.getDataTypeName(), access.getDataFieldName());
                access.getGrantedAccessTypes().forEach(id -> a.setAccess(id, true));
                copy.getDataFieldAccessList(type).add(a);
            }
        });
        copy.dataTypeLayoutMap = new HashMap<>(dataTypeLayoutMap);
        copy.showFullClient = showFullClient;
        copy.showLiveFeed = showLiveFeed;
        copy.showQuickSearch = showQuickSearch;
        copy.showDataTree = showDataTree;
        copy.defaultGroup = defaultGroup;
        copy.removable = removable;
        copy.restricted = restricted;
        copy.clientPluginPath = clientPluginPath;
        copy.limitedUserTypeName = limitedUserTypeName;
        copy.homepageLayout = homepageLayout;
        copy.systemTheme = systemTheme;
        copy.userLookup = userLookup;
        return copy;
    }

    public void addUser(User actingUser, User member) {
        usernames.add(member.getUsername());
    }

    public void addUserList(User actingUser, List<String> memberUsernames) {
        usernames.addAll(memberUsernames);
    }

    public void removeUser(User actingUser, User member) {
        usernames.remove(member.getUsername());
    }

    public void removeUserList(User actingUser, List<String> memberUsernames) {
        usernames.removeAll(memberUsernames);
    }

    public SystemPrivileges getSystemPrivileges() {
        return systemPrivileges;
    }

    public void setSystemPrivileges(SystemPrivileges systemPrivileges, User actingUser) {
        this.systemPrivileges = systemPrivileges;
    }

    public List<UserGroupFunction> getFunctionList() {
        return functionList;
    }

    public void setUserGroupFunctionList(User actingUser, List<UserGroupFunction> functionList) {
        this.functionList = new ArrayList<>(functionList);
    }

    public List<DataTypeAccess> getDataTypeAccessList() {
        return dataTypeAccessList;
    }

    public boolean hasDataTypeAccess(String dataTypeName, int accessTypeId) {
        return dataTypeAccessList.stream()
                .anyMatch(access -> access.getDataTypeName().equalsIgnoreCase(dataTypeName) && access.hasAccess(accessTypeId));
    }

    public void grantDataTypeAccess(User actingUser, String dataTypeName, int accessTypeId) {
        DataTypeAccess access = dataTypeAccessList.stream()
                .filter(existing -> existing.getDataTypeName().equalsIgnoreCase(dataTypeName))
                .findFirst()
                .orElse(null);
        if (access == null) {
            access = new DataTypeAccess(dataTypeName);
            dataTypeAccessList.add(access);
        }
        access.setAccess(accessTypeId, true);
    }

    public void revokeDataTypeAccess(User actingUser, String dataTypeName, int accessTypeId) {
        dataTypeAccessList.stream()
                .filter(existing -> existing.getDataTypeName().equalsIgnoreCase(dataTypeName))
                .forEach(existing -> existing.setAccess(accessTypeId, false));
    }

    /** The group's field access entries for the data type (a live list). */
    public List<DataFieldAccess> getDataFieldAccessList(String dataTypeName) {
        return dataFieldAccessByType.computeIfAbsent(dataTypeName, name -> new ArrayList<>());
    }

    /** Data type name to the name of the layout the group sees. */
    public Map<String, String> getDataTypeLayoutMap() {
        return dataTypeLayoutMap;
    }

    public void setDataTypeLayoutMap(Map<String, String> dataTypeLayoutMap, User actingUser) {
        this.dataTypeLayoutMap = new HashMap<>(dataTypeLayoutMap);
    }

    public boolean isShowFullClient() {
        return showFullClient;
    }

    public void setShowFullClient(boolean showFullClient, User actingUser) {
        this.showFullClient = showFullClient;
    }

    public boolean isShowLiveFeed() {
        return showLiveFeed;
    }

    public void setShowLiveFeed(boolean showLiveFeed, User actingUser) {
        this.showLiveFeed = showLiveFeed;
    }

    public boolean isShowQuickSearch() {
        return showQuickSearch;
    }

    public void setShowQuickSearch(boolean showQuickSearch, User actingUser) {
        this.showQuickSearch = showQuickSearch;
    }

    public void setShowDataTree(boolean showDataTree, User actingUser) {
        this.showDataTree = showDataTree;
    }

    public void setDefault(boolean defaultGroup, User actingUser) {
        this.defaultGroup = defaultGroup;
    }

    public void setRemovable(boolean removable, User actingUser) {
        this.removable = removable;
    }

    public void setRestricted(boolean restricted, User actingUser) {
        this.restricted = restricted;
    }

    public void setClientPluginPath(String clientPluginPath, User actingUser) {
        this.clientPluginPath = clientPluginPath;
    }

    public void setLimitedUserTypeName(String limitedUserTypeName, User actingUser) {
        this.limitedUserTypeName = limitedUserTypeName;
    }

    public void setHomepageLayout(HomepageLayout homepageLayout, User actingUser) {
        this.homepageLayout = homepageLayout;
    }

    public void setSystemTheme(SystemTheme systemTheme, User actingUser) {
        this.systemTheme = systemTheme;
    }
}
