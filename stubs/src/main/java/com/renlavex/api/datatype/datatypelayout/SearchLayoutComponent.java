// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.datatype.datatypelayout;

import com.renlavex.api.layout.DashboardViewRecordComponent;
import com.renlavex.api.layout.DisplayType;
import com.renlavex.api.layout.HasCustomReportName;
import com.renlavex.api.layout.TableLayoutComponent;

import java.util.ArrayList;
import java.util.List;

public class SearchLayoutComponent extends TabbableLayoutComponent
        implements TableLayoutComponent, HasCustomReportName, DashboardViewRecordComponent {
    private DisplayType displayType;
    private String defaultDashboardGuid;
    private boolean hideFieldLabels;
    private boolean disableSearchChangingMenu;
    private List<String> toolbarGroupFunctionBlackList = new ArrayList<>();
    private boolean hidePagingToolbar;
    private int defaultDashboardSize;
    private boolean hideToolbar;
    private String customReportName;

    private SearchLayoutComponent(String componentName) {
        super(componentName);
    }

    public static SearchLayoutComponentBuilder builder() {
        return new SearchLayoutComponentBuilder();
    }

    @Override
    public void setCustomReportName(String customReportName) {
        this.customReportName = customReportName;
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

    public static class SearchLayoutComponentBuilder {
        private String componentName;

        public SearchLayoutComponentBuilder componentName(String componentName) {
            this.componentName = componentName;
            return this;
        }

        public SearchLayoutComponent build() {
            return new SearchLayoutComponent(componentName);
        }
    }
}
