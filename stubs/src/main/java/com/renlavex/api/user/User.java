// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.user;

import com.renlavex.api.datarecord.AuditLog;
import com.renlavex.api.datarecord.DataRecord;
import com.renlavex.api.system.SystemPrivilege;
import com.renlavex.api.system.SystemPrivileges;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * A user of the system: name and contact details, account state, current group and privileges.
 * The user-typed parameters of the changing methods name the user who acts.
 */
public class User {
    private boolean pendingDataRecordChanges;
    private final String username;
    private String firstName;
    private String middleName;
    private String lastName;
    private String emailAddress;
    private String jobTitle;
    private String password;
    private boolean apiUser;
    private long passwordExpireDate = -1L;
    private short passwordExpireInterval = -1;
    private boolean accountLocked;
    private boolean active = true;
    private boolean loggedIn;
    private boolean portalAdmin;
    private boolean saasAdmin;
    private UserGroup userGroup;
    private DataRecord rootDirectory;
    private final SystemPrivileges systemPrivileges = new SystemPrivileges(-1);
    private Store store;

    /**
     * Where the stand-in keeps its users: commitChanges and delete act on it. The changes that name
     * the acting user (lock, activate, privileges, API flag) and logout act on the kept user at once.
     */
    public interface Store {
        /** The kept user of this name, or null. */
        User stored(User user);

        void commit(User user);

        void delete(User user);

        /** The user's record in the User data type, or null. */
        DataRecord userRecord(User user);
    }

    public User(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /** First, middle and last name, separated by spaces, leaving out the blank ones. */
    public String getFullName() {
        return Stream.of(firstName, middleName, lastName)
                .filter(Objects::nonNull)
                .filter(part -> !part.isBlank())
                .collect(Collectors.joining(" "));
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isApiUser() {
        return apiUser;
    }

    public void setApiUser(boolean apiUser, User actingUser) {
        this.apiUser = apiUser;
        onStored(u -> u.apiUser = apiUser);
    }

    public long getPasswordExpireDate() {
        return passwordExpireDate;
    }

    public void setPasswordExpireDate(long passwordExpireDate) {
        this.passwordExpireDate = passwordExpireDate;
    }

    public short getPasswordExpireInterval() {
        return passwordExpireInterval;
    }

    public void setPasswordExpireInterval(short passwordExpireInterval) {
        this.passwordExpireInterval = passwordExpireInterval;
    }

    public boolean isAccountLocked() {
        return accountLocked;
    }

    public void lockAccount(User actingUser) {
        this.accountLocked = true;
        onStored(u -> u.accountLocked = true);
    }

    public void unlockAccount(User actingUser) {
        this.accountLocked = false;
        onStored(u -> u.accountLocked = false);
    }

    public void activate(User actingUser) {
        this.active = true;
        onStored(u -> u.active = true);
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public void logout() {
        this.loggedIn = false;
        onStored(u -> u.loggedIn = false);
    }

    public boolean isPortalAdmin() {
        return portalAdmin;
    }

    public void setPortalAdmin(boolean portalAdmin) {
        this.portalAdmin = portalAdmin;
    }

    public boolean isSaasAdmin() {
        return saasAdmin;
    }

    public void setSaasAdmin(boolean saasAdmin) {
        this.saasAdmin = saasAdmin;
    }

    /** The group the user works in now. */
    public UserGroup getUserGroup() {
        return userGroup;
    }

    public void setUserGroup(UserGroup userGroup) {
        this.userGroup = userGroup;
    }

    public SystemPrivileges getSystemPrivileges() {
        return systemPrivileges;
    }

    public boolean hasSystemPrivilege(SystemPrivilege privilege) {
        return systemPrivileges.hasPrivilege(privilege);
    }

    public void grantSystemPrivilege(User actingUser, SystemPrivilege privilege) {
        systemPrivileges.grantPrivilege(privilege);
        onStored(u -> u.systemPrivileges.grantPrivilege(privilege));
    }

    public void revokeSystemPrivilege(User actingUser, SystemPrivilege privilege) {
        systemPrivileges.revokePrivilege(privilege);
        onStored(u -> u.systemPrivileges.revokePrivilege(privilege));
    }

    public boolean hasSystemPrivilege(int privilegeId) {
        return systemPrivileges.hasPrivilege(privilegeId);
    }

    public void grantSystemPrivilege(User actingUser, int privilegeId) {
        systemPrivileges.grantPrivilege(privilegeId);
        onStored(u -> u.systemPrivileges.grantPrivilege(privilegeId));
    }

    public void revokeSystemPrivilege(User actingUser, int privilegeId) {
        systemPrivileges.revokePrivilege(privilegeId);
        onStored(u -> u.systemPrivileges.revokePrivilege(privilegeId));
    }

    /** Stores the changes made to this copy of the user. */
    public void commitChanges(User actingUser) {
        store().commit(this);
    }

    public void delete(User actingUser) {
        store().delete(this);
    }

    /** The user's record in the User data type. */
    public DataRecord getUserDataRecord(User actingUser) {
        return store().userRecord(this);
    }

    private void onStored(Consumer<User> change) {
        User stored = store == null ? null : store.stored(this);
        if (stored != null && stored != this) {
            change.accept(stored);
        }
    }

    private Store store() {
        if (store == null) {
            throw new IllegalStateException("stand-in: user " + username + " was not handed out by a user manager");
        }
        return store;
    }

    public void setStore(Store store) {
        this.store = store;
    }

    /** The stand-in's system dump reads it; a real server never hands it out. */
    public String getPassword() {
        return password;
    }

    public void setAccountLocked(boolean accountLocked) {
        this.accountLocked = accountLocked;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /** A copy of the user with the same store, as a user manager hands it out. */
    public User copy() {
        User copy = new User(username);
        copy.firstName = firstName;
        copy.middleName = middleName;
        copy.lastName = lastName;
        copy.emailAddress = emailAddress;
        copy.jobTitle = jobTitle;
        copy.password = password;
        copy.apiUser = apiUser;
        copy.passwordExpireDate = passwordExpireDate;
        copy.passwordExpireInterval = passwordExpireInterval;
        copy.accountLocked = accountLocked;
        copy.active = active;
        copy.loggedIn = loggedIn;
        copy.portalAdmin = portalAdmin;
        copy.saasAdmin = saasAdmin;
        copy.userGroup = userGroup;
        copy.store = store;
        systemPrivileges.getGrantedPrivilegeIds().forEach(copy.systemPrivileges::grantPrivilege);
        return copy;
    }

    /** The root record of the user's data tree. */
    public DataRecord getRootDirectory() {
        return rootDirectory;
    }

    public void setRootDirectory(DataRecord rootDirectory) {
        this.rootDirectory = rootDirectory;
    }

    public AuditLog getAuditLog() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }

    /** Whether records were added or changed for this user since the last store and commit. */
    public boolean hasPendingDataRecordChanges() {
        return pendingDataRecordChanges;
    }

    public void setPendingDataRecordChanges(boolean pendingDataRecordChanges) {
        this.pendingDataRecordChanges = pendingDataRecordChanges;
    }
}
