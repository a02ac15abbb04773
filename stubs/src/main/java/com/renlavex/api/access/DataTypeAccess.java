// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.access;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * A group's access to a data type, by access type id: 0 read, 1 write, 2 delete, 3 create.
 */
public class DataTypeAccess {
    private static final List<String> DISPLAY_NAMES = List.of("Read", "Write", "Delete", "Create");

    public static final Set<Integer> ACCESS_TYPE_SET = Collections.unmodifiableSet(new LinkedHashSet<>(List.of(0, 1, 2, 3)));

    private final String dataTypeName;
    private final Set<Integer> grantedAccessTypes = new TreeSet<>();

    public DataTypeAccess(String dataTypeName) {
        this.dataTypeName = dataTypeName;
    }

    public static int[] getAccessTypeIdList() {
        return new int[] {0, 1, 2, 3};
    }

    public static String getDisplayName(int accessTypeId) {
        return accessTypeId >= 0 && accessTypeId < DISPLAY_NAMES.size() ? DISPLAY_NAMES.get(accessTypeId) : null;
    }

    public String getDataTypeName() {
        return dataTypeName;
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
