// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.system;

/** The privileges the code names, with the ids and names its user export gives them. */
public enum SystemPrivilege {
    PROPERTYMGMT(0, "Data Type & Field Admin"),
    SYSADMIN(1, "User & System Admin"),
    PICKLISTMGMT(4, "Pick List Admin"),
    ENOTEBOOKADMIN(8, "ELN Administrator");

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
