// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.layout;

import java.util.List;

public interface TableLayoutComponent {
    void setDisplayType(DisplayType displayType);

    void setDefaultDashboardGuid(String defaultDashboardGuid);

    void setHideFieldLabels(boolean hideFieldLabels);

    void setDisableSearchChangingMenu(boolean disableSearchChangingMenu);

    void setToolbarGroupFunctionBlackList(List<String> toolbarGroupFunctionBlackList);

    void setHidePagingToolbar(boolean hidePagingToolbar);
}
