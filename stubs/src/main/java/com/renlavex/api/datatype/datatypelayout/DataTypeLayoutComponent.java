// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.datatype.datatypelayout;

import java.io.Serializable;

public abstract class DataTypeLayoutComponent implements Serializable {
    private String componentName;
    private String displayName;
    private String description;
    private String parentTabName;
    private int order;
    private int column;
    private int columnSpan;
    private int height;
    private boolean hideHeading;
    private boolean hideHeaderIcon;
    private boolean collapsed;
    private String componentTag;
    private boolean active = true;
    private boolean hideIfNoData;

    protected DataTypeLayoutComponent(String componentName) {
        this.componentName = componentName;
    }

    protected DataTypeLayoutComponent(String componentName, String displayName) {
        this.componentName = componentName;
        this.displayName = displayName;
    }

    public String getComponentName() {
        return componentName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getParentTabName() {
        return parentTabName;
    }

    public void setParentTabName(String parentTabName) {
        this.parentTabName = parentTabName;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public void setColumnSpan(int columnSpan) {
        this.columnSpan = columnSpan;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setHideHeading(boolean hideHeading) {
        this.hideHeading = hideHeading;
    }

    public void setHideHeaderIcon(boolean hideHeaderIcon) {
        this.hideHeaderIcon = hideHeaderIcon;
    }

    public void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
    }

    public void setComponentTag(String componentTag) {
        this.componentTag = componentTag;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setHideIfNoData(boolean hideIfNoData) {
        this.hideIfNoData = hideIfNoData;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + componentName + "]";
    }
}
