/*
 * Holds one user group as a name plus a set of usernames, and converts it between rows keyed by
 * "Group Name" and "Username" and the server's group objects. getInfoPojos folds imported rows
 * into one object per group, and toRows flattens a group back into one row per member. updateGroup
 * pushes the membership to the server, creating the group when no existing name matches ignoring
 * case. The username set is shared mutable state: filterUsers narrows it in place, and later calls
 * see the result.
 */
package com.renlavex.devplugins.tools.maintoolbar.manageusers;

import com.google.common.collect.Lists;
import com.renlavex.api.datamgmtserver.DataMgmtServer;
import com.renlavex.api.user.User;
import com.renlavex.api.user.UserGroup;
import com.renlavex.api.user.UserGroupManager;
import com.renlavex.api.util.ServerException;
import com.renlavex.devplugins.utils.ExceptionUtil;
import com.renlavex.sapio.commons.exemplar.context.ExemplarContext;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class GroupInfoPojo {

    private static final String GROUP_NAME = "Group Name";
    private static final String USERNAME="Username";

    private String groupName;
    private Set<String> usernames;

    /**
     * Loads the member names from the server as seen by the given session user; duplicates
     * collapse in the set.
     */
    public GroupInfoPojo(UserGroup userGroup, User user) throws RemoteException, ServerException {
        this.groupName = userGroup.getGroupName();
        this.usernames = new HashSet<>(userGroup.getUsernameList(user));
    }

    private GroupInfoPojo(String groupName){
        this.groupName = groupName;
        this.usernames = new HashSet<>();
    }

    /**
     * Narrows the stored set in place to names found in allUsers and returns that same set, so
     * later toRows or updateGroup calls see only the filtered names.
     */
    public Collection<String> filterUsers(Collection<String> allUsers){
        usernames.retainAll(allUsers);
        return usernames;
    }

    /**
     * Rows with a blank group name or username are skipped. Values are trimmed before grouping, so
     * "G1 " and "G1" merge, but grouping is case-sensitive, unlike the lookup in updateGroup.
     * Repeated rows collapse because members are kept in a set.
     */
    public static Collection<GroupInfoPojo> getInfoPojos(Iterable<Map<String, Object>> groupRows){
        Map<String, GroupInfoPojo> nameToPojo = new HashMap<>();
        for (Map<String, Object> row : groupRows) {
            String groupName = row.get(GROUP_NAME)==null
                    ? null
                    : row.get(GROUP_NAME).toString();

            String username = row.get(USERNAME)==null
                    ? null
                    : row.get(USERNAME).toString();

            if (StringUtils.isBlank(groupName) || StringUtils.isBlank(username))
                continue;

            groupName = groupName.trim();
            username = username.trim();

            GroupInfoPojo pojo = nameToPojo.get(groupName);
            if (pojo==null){
                pojo = new GroupInfoPojo(groupName);
                nameToPojo.put(groupName, pojo);
            }
            pojo.usernames.add(username);
        }
        return nameToPojo.values();
    }

    public Collection<Map<String, String>> toRows(){
        // Produces one row per member, so a group with no members yields no rows at all.
        List<Map<String, String>> rows = new ArrayList<>(usernames.size());
        for (String username : usernames) {
            Map<String, String> row = new HashMap<>();
            row.put(GROUP_NAME, groupName);
            row.put(USERNAME, username);
            rows.add(row);
        }
        return rows;
    }

    public UserGroup updateGroup(Iterable<User> users, ExemplarContext context) throws Exception{
        DataMgmtServer dataMgmtServer = context.getDataMgmtServer();
        User user = context.getUser();
        context.getClientCallback();
        dataMgmtServer.getUserManager();

        //get group
        UserGroupManager userGroupManager = dataMgmtServer.getUserGroupManager(user);
        // Takes the first server group whose name equals this one ignoring case.
        UserGroup userGroup = userGroupManager.getUserGroupList(user)
                .stream()
                .filter(x-> StringUtils.equalsIgnoreCase(ExceptionUtil.getOrElse(x::getGroupName,null), groupName))
                .findFirst()
                .orElse(null);

        // When no group matches, a new one is created and named. It starts with no members, so
        // every listed name that can be resolved is added.
        if (userGroup==null){
            userGroup = userGroupManager.createUserGroup(user);
            userGroup.setGroupName(groupName, user);
        }

        //diff users
        Map<String, User> existingUsers = userGroup.getUserList(user).stream().collect(Collectors.toMap(x-> String.valueOf(ExceptionUtil.getOrElse(x::getUsername,null)), Function.identity()));
        Map<String, User> updatedUsers = Lists.newArrayList(users).stream().collect(Collectors.toMap(x-> String.valueOf(ExceptionUtil.getOrElse(x::getUsername,null)), Function.identity()));

        //add/remove users
        for (String username : usernames) {
            // A listed member who is already in the group is taken out of existingUsers, so
            // afterwards existingUsers holds only current members not listed here.
            if (existingUsers.containsKey(username)){
                existingUsers.remove(username);
                continue;
            }

            User updatedUser = updatedUsers.get(username);
            // A listed name with no matching User in the supplied users is skipped rather than
            // failing.
            if (updatedUser==null)
                continue;

            userGroup.addUser(user, updatedUser);
        }
        for (Map.Entry<String, User> entry : existingUsers.entrySet()) {
            // A leftover member is removed only if they also appear in the supplied users. For
            // example, with group {a,b,c}, set {a} and users {a,b}, b is removed and c stays.
            if (updatedUsers.containsKey(entry.getKey())){
                userGroup.removeUser(user, entry.getValue());
            }
        }
        // The additions and removals above are committed together in this one call.
        userGroupManager.commitChanges(userGroup, user);
        return userGroup;
    }

    public String getGroupName(){
        return groupName;
    }
}
