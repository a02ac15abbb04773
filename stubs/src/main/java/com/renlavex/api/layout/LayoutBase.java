// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.layout;

import java.io.Serializable;

public abstract class LayoutBase implements Serializable {
    private String layoutName;
    private String displayName;
    private String description;
    private boolean defaultLayout;

    protected LayoutBase() {
    }

    protected LayoutBase(String layoutName, String displayName, String description) {
        this.layoutName = layoutName;
        this.displayName = displayName;
        this.description = description;
    }

    public String getLayoutName() {
        return layoutName;
    }

    public void setLayoutName(String layoutName) {
        this.layoutName = layoutName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isDefaultLayout() {
        return defaultLayout;
    }

    public void setDefaultLayout(boolean defaultLayout) {
        this.defaultLayout = defaultLayout;
    }
}
