// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.datatype.datatypelayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class HierarchyViewComponent extends TabbableLayoutComponent {
    private final List<String> hierarchyNodeDataTypeList = new ArrayList<>();

    public void addHierarchyNodeDataType(String dataTypeName) {
        if (!hierarchyNodeDataTypeList.contains(dataTypeName)) {
            hierarchyNodeDataTypeList.add(dataTypeName);
        }
    }

    public void removeDataTypeReferences(String dataTypeName) {
        hierarchyNodeDataTypeList.removeIf(name -> Objects.equals(name, dataTypeName));
    }

    private HierarchyViewComponent(String componentName) {
        super(componentName);
    }

    public static HierarchyViewComponentBuilder builder() {
        return new HierarchyViewComponentBuilder();
    }

    public static class HierarchyViewComponentBuilder {
        private String componentName;

        public HierarchyViewComponentBuilder componentName(String componentName) {
            this.componentName = componentName;
            return this;
        }

        public HierarchyViewComponent build() {
            return new HierarchyViewComponent(componentName);
        }
    }
}
