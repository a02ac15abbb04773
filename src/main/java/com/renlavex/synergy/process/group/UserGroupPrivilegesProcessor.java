/*
 * Grants system privileges to a user group from a single UserGroupPrivileges change. The public
 * setPrivs checks that there is at most one change. extractAttributes then parses a
 * comma-separated privilege list into the grantedPrivs field. The private setPrivs overload looks
 * up each name in privsByString and grants it on a SystemPrivileges object, which is saved back to
 * the group. NEW starts from an empty SystemPrivileges for the group id, and CHANGED starts from
 * the group's current privileges.
 */
package com.renlavex.synergy.process.group;

import com.renlavex.api.system.SystemPrivilege;
import com.renlavex.api.system.SystemPrivileges;
import com.renlavex.api.user.UserGroup;
import com.renlavex.api.util.ServerException;
import com.renlavex.sapio.commons.collection.iterable.IterableUtil;
import com.renlavex.sapio.commons.exemplar.context.ExemplarContext;
import com.renlavex.synergy.pojo.change.SynergyChange;
import com.renlavex.synergy.process.SynergyChangeProcessor;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class UserGroupPrivilegesProcessor extends SynergyChangeProcessor {
    /**
     * Built once from the SystemPrivilege enum and keyed by constant name, so a lookup must match
     * a constant name exactly, including case.
     */
    private static final Map<String, SystemPrivilege> privsByString = new HashMap<>();

    static {
        for (SystemPrivilege value : SystemPrivilege.values()) {
            privsByString.put(value.name(), value);
        }
    }

    private List<String> grantedPrivs;

    protected UserGroupPrivilegesProcessor(ExemplarContext exemplarContext) throws Throwable {
        super(exemplarContext);
    }


    public void setPrivs(UserGroup group, Collection<SynergyChange> privChanges) throws RemoteException, ServerException {
        // The size check runs before the blank check. An empty collection passes both and returns
        // without any write.
        if (privChanges.size() > 1) {
            throw new IllegalStateException("More that one set of privileges have come in for group " + group.getGroupName());
        }
        if (IterableUtil.isBlank(privChanges)) {
            return;
        }
        SynergyChange privChange = privChanges.iterator().next();
        extractAttributes(privChange);

        switch (privChange.getChangeType()) {
            case NEW: {
                SystemPrivileges newPrivs = new SystemPrivileges(group.getGroupId());
                setPrivs(newPrivs);
                group.setSystemPrivileges(newPrivs, user);
            }
            break;
            case CHANGED: {
                SystemPrivileges changedPrivs = group.getSystemPrivileges();
                // Privileges are only granted, so on CHANGED any privilege the group already holds
                // stays granted even if it is missing from the new list.
                setPrivs(changedPrivs);
                group.setSystemPrivileges(changedPrivs, user);
            }
            break;
            case DELETED: {
                throw new IllegalStateException("UserGroupPrivileges object was found deleted - this shouldn't happen");
            }
        }
    }

    private void setPrivs(SystemPrivileges systemPrivileges) {
        for (String grantedPriv : grantedPrivs) {
            // Spaces around a name are ignored; an unknown name throws.
            SystemPrivilege systemPrivilege = privsByString.get(StringUtils.trim(grantedPriv));
            if (systemPrivilege == null) {
                throw new IllegalStateException("Unknown system privilege \"" + grantedPriv + "\" in UserGroupPrivileges change");
            }
            systemPrivileges.grantPrivilege(systemPrivilege);
        }
    }

    public void extractAttributes(SynergyChange change) {
        grantedPrivs = new ArrayList<>();
        // The top-level new value is tried first. When it is blank, the nested change named
        // "Privileges" (in any case) supplies the list, and if several match, the last one wins.
        String systemPrivsCSV = getStringAttributeValue(change.getNewAttributeValue());

        if (StringUtils.isBlank(systemPrivsCSV)) {
            for (SynergyChange subChange : change.getNestedChanges()) {
                if (StringUtils.equalsIgnoreCase(subChange.getChangedAttributeName(), "Privileges")) {
                    systemPrivsCSV = getStringAttributeValue(subChange.getNewAttributeValue());
                }
            }
            if (StringUtils.isBlank(systemPrivsCSV)) {
                throw new IllegalStateException("Failed to find proper privileges in UserGroupPrivileges change");
            }
        }
        // For example, "A, B" splits into "A" and " B"; setPrivs trims each piece before the
        // lookup.
        String[] split = systemPrivsCSV.split(",");
        grantedPrivs.addAll(Arrays.asList(split));
    }
}
