// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.access;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * A group's access to one field of a data type, by access type id: 0 read, 1 write.
 */
public class DataFieldAccess {
    public static final List<Integer> ACCESS_TYPE_LIST = List.of(0, 1);

    private final int groupId;
    private final String dataTypeName;
    private final String dataFieldName;
    private final Set<Integer> grantedAccessTypes = new TreeSet<>();

    public DataFieldAccess(int groupId, String dataTypeName, String dataFieldName) {
        this.groupId = groupId;
        this.dataTypeName = dataTypeName;
        this.dataFieldName = dataFieldName;
    }

    public int getGroupId() {
        return groupId;
    }

    public String getDataTypeName() {
        return dataTypeName;
    }

    public String getDataFieldName() {
        return dataFieldName;
    }

    /** The granted access type ids, in ascending order (a copy). */
    public Set<Integer> getGrantedAccessTypes() {
        return new TreeSet<>(grantedAccessTypes);
    }

    public boolean hasAccess(int accessTypeId) {
        return grantedAccessTypes.contains(accessTypeId);
    }

    public void setAccess(int accessTypeId, boolean granted) {
        if (granted) {
            grantedAccessTypes.add(accessTypeId);
        } else {
            grantedAccessTypes.remove(accessTypeId);
        }
    }
}
