// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.user;

/**
 * A group's entry for one toolbar function in one category: whether the group may use it and
 * how it is shown.
 */
public class UserGroupFunction {
    private int groupId;
    private final String categoryId;
    private final String functionId;
    private boolean access;
    private Boolean showInOverflow;
    private Boolean showWhenCollapsed;
    private Boolean forceToTop;

    public UserGroupFunction(int groupId, String categoryId, String functionId) {
        this(groupId, categoryId, functionId, false);
    }

    public UserGroupFunction(int groupId, String categoryId, String functionId, boolean access) {
        this.groupId = groupId;
        this.categoryId = categoryId;
        this.functionId = functionId;
        this.access = access;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getFunctionId() {
        return functionId;
    }

    public boolean hasAccess() {
        return access;
    }

    public void setAccess(boolean access) {
        this.access = access;
    }

    public Boolean getShowInOverflow() {
        return showInOverflow;
    }

    public void setShowInOverflow(Boolean showInOverflow) {
        this.showInOverflow = showInOverflow;
    }

    public Boolean getShowWhenCollapsed() {
        return showWhenCollapsed;
    }

    public void setShowWhenCollapsed(Boolean showWhenCollapsed) {
        this.showWhenCollapsed = showWhenCollapsed;
    }

    public Boolean getForceToTop() {
        return forceToTop;
    }

    public void setForceToTop(Boolean forceToTop) {
        this.forceToTop = forceToTop;
    }
}
