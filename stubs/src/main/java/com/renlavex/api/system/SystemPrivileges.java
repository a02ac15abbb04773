// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.system;

import java.util.EnumSet;
import java.util.Set;
import java.util.TreeSet;

/**
 * The system privileges granted to a user or group, by privilege id (1 is user administration).
 */
public class SystemPrivileges {
    private final int groupId;
    private final Set<Integer> grantedPrivilegeIds = new TreeSet<>();

    public SystemPrivileges(int groupId) {
        this.groupId = groupId;
    }

    public int getGroupId() {
        return groupId;
    }

    public boolean hasPrivilege(int privilegeId) {
        return grantedPrivilegeIds.contains(privilegeId);
    }

    public boolean hasPrivilege(SystemPrivilege privilege) {
        return hasPrivilege(privilege.privilegeId());
    }

    public void grantPrivilege(int privilegeId) {
        grantedPrivilegeIds.add(privilegeId);
    }

    public void grantPrivilege(SystemPrivilege privilege) {
        grantPrivilege(privilege.privilegeId());
    }

    public void revokePrivilege(int privilegeId) {
        grantedPrivilegeIds.remove(privilegeId);
    }

    public void revokePrivilege(SystemPrivilege privilege) {
        revokePrivilege(privilege.privilegeId());
    }

    /** The granted privilege ids, in ascending order (a copy). */
    public Set<Integer> getGrantedPrivilegeIds() {
        return new TreeSet<>(grantedPrivilegeIds);
    }

    public Set<SystemPrivilege> getGrantedPrivilegeSet() {
        Set<SystemPrivilege> granted = EnumSet.noneOf(SystemPrivilege.class);
        for (SystemPrivilege privilege : SystemPrivilege.values()) {
            if (hasPrivilege(privilege)) {
                granted.add(privilege);
            }
        }
        return granted;
    }
}
