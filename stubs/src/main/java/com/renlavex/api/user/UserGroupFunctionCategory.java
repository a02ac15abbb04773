// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.user;

/**
 * Where a toolbar function is offered; a group's function entries name their category by id.
 */
public enum UserGroupFunctionCategory {
    ELN_ENTRY_TOOLBAR("ElnEntryToolbar", "ELN Entry Toolbar"),
    ELN_GRABBER_LIST("ElnGrabberList", "ELN Grabber List"),
    ELN_MAIN_TOOLBAR("ElnMainToolbar", "ELN Main Toolbar"),
    FORM_TOOLBAR("FormToolbar", "Form Toolbar"),
    HIERACHY_NODE_TOOLBAR("HierarchyNodeToolbar", "Hierarchy Node Toolbar"),
    MAIN_TOOLBAR("MainToolbar", "Main Toolbar"),
    TABLE_TOOLBAR("TableToolbar", "Table Toolbar");

    private final String categoryId;
    private final String displayName;

    UserGroupFunctionCategory(String categoryId, String displayName) {
        this.categoryId = categoryId;
        this.displayName = displayName;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getDisplayName() {
        return displayName;
    }
}
