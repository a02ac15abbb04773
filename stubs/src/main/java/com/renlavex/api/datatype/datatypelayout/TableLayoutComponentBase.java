// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.datatype.datatypelayout;

import com.renlavex.api.layout.DashboardViewRecordComponent;
import com.renlavex.api.layout.DisplayType;
import com.renlavex.api.layout.TableLayoutComponent;

import java.util.ArrayList;
import java.util.List;

/** The table settings that search and related-record components share. */
public abstract class TableLayoutComponentBase extends TabbableLayoutComponent
        implements TableLayoutComponent, DashboardViewRecordComponent {
    private DisplayType displayType;
    private String defaultDashboardGuid;
    private boolean hideFieldLabels;
    private boolean disableSearchChangingMenu;
    private List<String> toolbarGroupFunctionBlackList = new ArrayList<>();
    private boolean hidePagingToolbar;
    private int defaultDashboardSize;
    private boolean hideToolbar;

    protected TableLayoutComponentBase(String componentName) {
        super(componentName);
    }

    @Override
    public void setDisplayType(DisplayType displayType) {
        this.displayType = displayType;
    }

    @Override
    public void setDefaultDashboardGuid(String defaultDashboardGuid) {
        this.defaultDashboardGuid = defaultDashboardGuid;
    }

    @Override
    public void setHideFieldLabels(boolean hideFieldLabels) {
        this.hideFieldLabels = hideFieldLabels;
    }

    @Override
    public void setDisableSearchChangingMenu(boolean disableSearchChangingMenu) {
        this.disableSearchChangingMenu = disableSearchChangingMenu;
    }

    @Override
    public void setToolbarGroupFunctionBlackList(List<String> toolbarGroupFunctionBlackList) {
        this.toolbarGroupFunctionBlackList = toolbarGroupFunctionBlackList == null
                ? new ArrayList<>() : new ArrayList<>(toolbarGroupFunctionBlackList);
    }

    @Override
    public void setHidePagingToolbar(boolean hidePagingToolbar) {
        this.hidePagingToolbar = hidePagingToolbar;
    }

    @Override
    public void setDefaultDashboardSize(int defaultDashboardSize) {
        this.defaultDashboardSize = defaultDashboardSize;
    }

    public void setHideToolbar(boolean hideToolbar) {
        this.hideToolbar = hideToolbar;
    }
}
