// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.system;

public enum SystemPrivilege {
    SYSADMIN(0, "System Administrator"),
    USERADMIN(1, "User & System Admin"),
    PICKLISTMGMT(2, "Pick List Management"),
    PROPERTYMGMT(3, "Property Management"),
    ENOTEBOOKADMIN(4, "E-Notebook Administrator");

    private final int privilegeId;
    private final String displayName;

    SystemPrivilege(int privilegeId, String displayName) {
        this.privilegeId = privilegeId;
        this.displayName = displayName;
    }

    int privilegeId() {
        return privilegeId;
    }

    public String getDisplayName() {
        return displayName;
    }
}
