// Part of the stand-in for the LIMS host: users, groups and registered plug-ins of the in-memory system.
package com.renlavex.standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.renlavex.api.access.DataFieldAccess;
import com.renlavex.api.access.DataTypeAccess;
import com.renlavex.api.datarecord.DataRecord;
import com.renlavex.api.plugin.ClientPluginDescriptor;
import com.renlavex.api.plugin.PluginDescriptor;
import com.renlavex.api.plugin.ServerPluginDescriptor;
import com.renlavex.api.system.SystemPrivilege;
import com.renlavex.api.system.SystemPrivileges;
import com.renlavex.api.user.User;
import com.renlavex.api.user.UserGroup;
import com.renlavex.api.user.UserGroupFunction;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * The parts of a system file beyond user names and group members: group privileges ("privileges",
 * names or ids), data type access ({"Sample": [0, 1]}), field access ({"Sample": {"Volume": [0]}}),
 * toolbar functions ([{"category", "function", "access", "showInOverflow"}]), the views shown
 * ("showFullClient", "showLiveFeed", "showQuickSearch"), and the registered
 * "serverPlugins" / "clientPlugins" (descriptor properties). Users are handed out as copies that
 * commitChanges stores back; groups likewise through the group manager.
 */
final class StandinDirectory implements User.Store {
    private final StandinSystem system;

    private StandinDirectory(StandinSystem system) {
        this.system = system;
    }

    static void read(StandinSystem system, ObjectNode root) {
        StandinDirectory directory = new StandinDirectory(system);
        system.users.values().forEach(user -> user.setStore(directory));
        for (JsonNode node : root.path("groups")) {
            UserGroup group = system.groups.get(node.get("name").asText());
            group.setUserLookup(system.users::get);
            for (JsonNode privilege : node.path("privileges")) {
                group.getSystemPrivileges().grantPrivilege(privilegeId(privilege));
            }
            node.path("dataTypeAccess").fields().forEachRemaining(type -> type.getValue()
                    .forEach(id -> group.grantDataTypeAccess(null, type.getKey(), id.asInt())));
            node.path("dataFieldAccess").fields().forEachRemaining(type -> type.getValue().fields().forEachRemaining(field -> {
                DataFieldAccess access = new DataFieldAccess(StandinUserGroupManager.id(group), type.getKey(), field.getKey());
                field.getValue().forEach(id -> access.setAccess(id.asInt(), true));
                group.getDataFieldAccessList(type.getKey()).add(access);
            }));
            List<UserGroupFunction> functions = new ArrayList<>();
            for (JsonNode f : node.path("functions")) {
                UserGroupFunction function = new UserGroupFunction(StandinUserGroupManager.id(group), f.get("category").asText(),
                        f.get("function").asText(), f.path("access").asBoolean(true));
                if (f.has("showInOverflow")) {
                    function.setShowInOverflow(f.get("showInOverflow").asBoolean());
                }
                functions.add(function);
            }
            group.setUserGroupFunctionList(null, functions);
            group.setShowFullClient(node.path("showFullClient").asBoolean(), null);
            group.setShowLiveFeed(node.path("showLiveFeed").asBoolean(), null);
            group.setShowQuickSearch(node.path("showQuickSearch").asBoolean(), null);
        }
        for (JsonNode node : root.path("serverPlugins")) {
            system.serverPlugins.add(descriptor(new ServerPluginDescriptor(), node));
        }
        for (JsonNode node : root.path("clientPlugins")) {
            system.clientPlugins.add(descriptor(new ClientPluginDescriptor(), node));
        }
    }

    private static <D extends PluginDescriptor> D descriptor(D descriptor, JsonNode node) {
        StandinSystem.apply(descriptor, (ObjectNode) node);
        return descriptor;
    }

    /** A privilege given by name (SYSADMIN ...) or by id (1 is user administration). */
    static int privilegeId(JsonNode privilege) {
        if (privilege.isInt()) {
            return privilege.asInt();
        }
        SystemPrivileges one = new SystemPrivileges(0);
        one.grantPrivilege(SystemPrivilege.valueOf(privilege.asText()));
        return one.getGrantedPrivilegeIds().iterator().next();
    }

    /** Privilege ids as names where the host names them, else as ids. */
    static void putPrivileges(ObjectNode node, SystemPrivileges privileges) {
        ArrayNode array = node.putArray("privileges");
        for (int id : privileges.getGrantedPrivilegeIds()) {
            SystemPrivilege named = null;
            for (SystemPrivilege privilege : SystemPrivilege.values()) {
                SystemPrivileges one = new SystemPrivileges(0);
                one.grantPrivilege(id);
                named = one.hasPrivilege(privilege) ? privilege : named;
            }
            if (named == null) {
                array.add(id);
            } else {
                array.add(named.name());
            }
        }
    }

    /** Adds to the dump what the base dump leaves out of users and groups. */
    static void dump(StandinSystem system, ObjectNode root) {
        for (JsonNode n : root.path("users")) {
            ObjectNode node = (ObjectNode) n;
            User user = system.users.get(node.get("username").asText());
            node.put("firstName", user.getFirstName()).put("middleName", user.getMiddleName()).put("lastName", user.getLastName())
                    .put("emailAddress", user.getEmailAddress()).put("jobTitle", user.getJobTitle()).put("password", user.getPassword())
                    .put("apiUser", user.isApiUser()).put("accountLocked", user.isAccountLocked()).put("active", user.isActive())
                    .put("passwordExpireDate", user.getPasswordExpireDate()).put("passwordExpireInterval", user.getPasswordExpireInterval());
            putPrivileges(node, user.getSystemPrivileges());
        }
        for (JsonNode n : root.path("groups")) {
            ObjectNode node = (ObjectNode) n;
            UserGroup group = system.groups.get(node.get("name").asText());
            putPrivileges(node, group.getSystemPrivileges());
            node.put("showFullClient", group.isShowFullClient()).put("showLiveFeed", group.isShowLiveFeed())
                    .put("showQuickSearch", group.isShowQuickSearch());
            ObjectNode types = node.putObject("dataTypeAccess");
            for (DataTypeAccess access : group.getDataTypeAccessList()) {
                access.getGrantedAccessTypes().forEach(types.withArray(access.getDataTypeName())::add);
            }
            ObjectNode fields = node.putObject("dataFieldAccess");
            group.getDataFieldAccessMap().forEach((type, list) -> list.forEach(access -> {
                ArrayNode ids = fields.with(type).putArray(access.getDataFieldName());
                access.getGrantedAccessTypes().forEach(ids::add);
            }));
            ArrayNode functions = node.putArray("functions");
            for (UserGroupFunction function : group.getFunctionList()) {
                ObjectNode f = functions.addObject().put("category", function.getCategoryId()).put("function", function.getFunctionId())
                        .put("access", function.hasAccess());
                if (function.getShowInOverflow() != null) {
                    f.put("showInOverflow", function.getShowInOverflow());
                }
                if (function.getGroupId() != StandinUserGroupManager.id(group)) {
                    f.put("groupId", function.getGroupId());
                }
            }
        }
    }

    /** The user as a user manager hands it out: a copy whose commitChanges stores it. */
    static User handOut(StandinSystem system, String username) {
        User user = system.users.get(username);
        return user == null ? null : user.copy();
    }

    /** The group as the group manager hands it out: a copy that commitChanges stores. */
    static UserGroup handOut(UserGroup group) {
        return group == null ? null : group.copy();
    }

    /** The names of the groups the user is a member of. */
    static List<String> groupNames(StandinSystem system, String username) {
        List<String> names = new ArrayList<>();
        system.groups.forEach((name, group) -> {
            if (group.getUsernameList(null).contains(username)) {
                names.add(name);
            }
        });
        return names;
    }

    @Override
    public User stored(User user) {
        return system.users.get(user.getUsername());
    }

    @Override
    public void commit(User user) {
        User stored = user.copy();
        if (stored.getUserGroup() == null) {
            stored.setUserGroup(system.groups.values().stream().filter(g -> g.getUsernameList(null).contains(user.getUsername()))
                    .findFirst().orElse(null));
        }
        system.users.put(user.getUsername(), stored);
    }

    @Override
    public void delete(User user) {
        if (system.users.remove(user.getUsername()) == null) {
            throw new IllegalArgumentException("No user " + user.getUsername() + " in the system");
        }
        system.groups.values().forEach(group -> group.removeUserList(null, List.of(user.getUsername())));
        system.records.values().removeIf(record -> isUserRecord(record, user.getUsername()));
    }

    @Override
    public DataRecord userRecord(User user) {
        return system.records.values().stream().filter(record -> isUserRecord(record, user.getUsername())).findFirst().orElse(null);
    }

    private static boolean isUserRecord(DataRecord record, String username) {
        return record.getDataTypeName().equals("User") && Objects.equals(username, record.getFields(null).get("Username"));
    }

    /** Stores a new user, with its record when the system has the User data type. */
    static void add(StandinSystem system, User user) {
        user.setStore(new StandinDirectory(system));
        system.users.put(user.getUsername(), user);
        if (system.dataTypes.containsKey("User")) {
            system.addRecord("User", system.nextId++, Map.of("Username", user.getUsername(), "DataRecordName", user.getUsername()));
        }
    }
}
