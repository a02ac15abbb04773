// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.access;

import java.util.Set;
import java.util.TreeSet;

/**
 * The access one user or group has to a record, by access type id
 * (0 read, 1 write, 2 delete, 5 owner, 6 grant, ...). It remembers whether it is a new entry
 * and whether it was changed since it was read.
 */
public class DataRecordAccess {
    private final Set<Integer> grantedAccessTypes = new TreeSet<>();
    private final boolean newAccess;
    private boolean accessChanged;

    public DataRecordAccess(boolean newAccess) {
        this.newAccess = newAccess;
    }

    /** A stored entry with the given access type ids granted. */
    public DataRecordAccess(int[] accessTypeIds) {
        this(false);
        for (int accessTypeId : accessTypeIds) {
            grantedAccessTypes.add(accessTypeId);
        }
    }

    public boolean hasAccess(int accessTypeId) {
        return grantedAccessTypes.contains(accessTypeId);
    }

    public void setAccess(int accessTypeId, boolean granted) {
        boolean changed = granted ? grantedAccessTypes.add(accessTypeId) : grantedAccessTypes.remove(accessTypeId);
        accessChanged |= changed;
    }

    /** The granted access type ids in ascending order. */
    public int[] getAccessIdList() {
        return grantedAccessTypes.stream().mapToInt(Integer::intValue).toArray();
    }

    public boolean hasNoAccess() {
        return grantedAccessTypes.isEmpty();
    }

    public boolean isAccessChanged() {
        return accessChanged;
    }

    public boolean isNewAccess() {
        return newAccess;
    }
}
