// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.access;

import java.util.HashMap;
import java.util.Map;

/**
 * A record's access control list: the access of each user (by username) and each group (by group id).
 * An id of -1 marks a list that is not stored yet; the base record is the record it was set on.
 */
public class DataRecordACL {
    private final long aclId;
    private final long baseRecordId;
    private Map<String, DataRecordAccess> dataRecordAccessMap = new HashMap<>();
    private final Map<Integer, DataRecordAccess> groupAccessMap = new HashMap<>();

    public DataRecordACL(long aclId) {
        this(aclId, -1L);
    }

    public DataRecordACL(long aclId, long baseRecordId) {
        this.aclId = aclId;
        this.baseRecordId = baseRecordId;
    }

    /** A copy of the other list's user and group entries, under the given ids. */
    public DataRecordACL(long aclId, long baseRecordId, DataRecordACL other) {
        this(aclId, baseRecordId);
        other.dataRecordAccessMap.forEach((username, access) -> dataRecordAccessMap.put(username, new DataRecordAccess(access.getAccessIdList())));
        other.groupAccessMap.forEach((groupId, access) -> groupAccessMap.put(groupId, new DataRecordAccess(access.getAccessIdList())));
    }

    public long getAclId() {
        return aclId;
    }

    public long getBaseRecordId() {
        return baseRecordId;
    }

    public Map<String, DataRecordAccess> getDataRecordAccessMap() {
        return dataRecordAccessMap;
    }

    public void setDataRecordAccessMap(Map<String, DataRecordAccess> dataRecordAccessMap) {
        this.dataRecordAccessMap = dataRecordAccessMap;
    }

    public Map<Integer, DataRecordAccess> getGroupAccessMap() {
        return groupAccessMap;
    }

    /** The group's access, or null when the list has no entry for the group. */
    public DataRecordAccess getGroupAccess(int groupId) {
        return groupAccessMap.get(groupId);
    }

    public void setGroupAccess(int groupId, int accessTypeId, boolean granted) {
        groupAccessMap.computeIfAbsent(groupId, id -> new DataRecordAccess(true)).setAccess(accessTypeId, granted);
    }
}
