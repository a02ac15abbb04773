// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.datatype.datatypelayout;

import com.renlavex.api.layout.ComponentRelationType;
import com.renlavex.api.layout.DashboardViewRecordComponent;
import com.renlavex.api.layout.DisplayType;
import com.renlavex.api.layout.TableLayoutComponent;

import java.util.ArrayList;
import java.util.List;

public class RelatedRecordLayoutComponent extends TabbableLayoutComponent
        implements TableLayoutComponent, DashboardViewRecordComponent {
    private DisplayType displayType;
    private String defaultDashboardGuid;
    private boolean hideFieldLabels;
    private boolean disableSearchChangingMenu;
    private List<String> toolbarGroupFunctionBlackList = new ArrayList<>();
    private boolean hidePagingToolbar;
    private int defaultDashboardSize;
    private boolean hideToolbar;
    private ComponentRelationType relationType;
    private String relatedDataTypeName;
    private boolean showKeyFieldsOnly;

    private RelatedRecordLayoutComponent(String componentName, ComponentRelationType relationType,
            String relatedDataTypeName) {
        super(componentName);
        this.relationType = relationType;
        this.relatedDataTypeName = relatedDataTypeName;
    }

    public static RelatedRecordLayoutComponentBuilder builder() {
        return new RelatedRecordLayoutComponentBuilder();
    }

    public void setRelationType(ComponentRelationType relationType) {
        this.relationType = relationType;
    }

    public void setRelatedDataTypeName(String relatedDataTypeName) {
        this.relatedDataTypeName = relatedDataTypeName;
    }

    public void setShowKeyFieldsOnly(boolean showKeyFieldsOnly) {
        this.showKeyFieldsOnly = showKeyFieldsOnly;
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

    public static class RelatedRecordLayoutComponentBuilder {
        private String componentName;
        private ComponentRelationType componentRelationType;
        private String relatedDataTypeName;

        public RelatedRecordLayoutComponentBuilder componentName(String componentName) {
            this.componentName = componentName;
            return this;
        }

        public RelatedRecordLayoutComponentBuilder componentRelationType(ComponentRelationType componentRelationType) {
            this.componentRelationType = componentRelationType;
            return this;
        }

        public RelatedRecordLayoutComponentBuilder relatedDataTypeName(String relatedDataTypeName) {
            this.relatedDataTypeName = relatedDataTypeName;
            return this;
        }

        public RelatedRecordLayoutComponent build() {
            return new RelatedRecordLayoutComponent(componentName, componentRelationType, relatedDataTypeName);
        }
    }
}
