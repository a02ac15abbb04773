// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.datatype.datatypelayout;

import java.io.Serializable;

public class TabLayoutDefinition implements Serializable {
    private final String tabName;
    private String tabDisplayName;
    private int tabOrder;
    private TabbableLayoutComponent layoutComponent;

    public TabLayoutDefinition(String tabName, String tabDisplayName) {
        this.tabName = tabName;
        this.tabDisplayName = tabDisplayName;
    }

    public String getTabName() {
        return tabName;
    }

    public void setTabDisplayName(String tabDisplayName) {
        this.tabDisplayName = tabDisplayName;
    }

    public void setTabOrder(int tabOrder) {
        this.tabOrder = tabOrder;
    }

    public TabbableLayoutComponent getLayoutComponent() {
        return layoutComponent;
    }

    public void setLayoutComponent(TabbableLayoutComponent layoutComponent) {
        this.layoutComponent = layoutComponent;
    }
}
