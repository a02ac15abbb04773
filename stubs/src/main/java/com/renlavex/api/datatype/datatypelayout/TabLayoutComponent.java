// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.datatype.datatypelayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class TabLayoutComponent extends DataTypeLayoutComponent {
    private final List<TabLayoutDefinition> tabLayoutDefinitionList = new ArrayList<>();

    private TabLayoutComponent(String componentName) {
        super(componentName);
    }

    public static TabLayoutComponentBuilder builder() {
        return new TabLayoutComponentBuilder();
    }

    public TabLayoutDefinition getTabDefinition(String tabName) {
        return tabLayoutDefinitionList.stream()
                .filter(tab -> Objects.equals(tab.getTabName(), tabName))
                .findFirst().orElse(null);
    }

    /** Adds the tab, or replaces the one with the same tab name. */
    public void setTabLayoutDefinition(TabLayoutDefinition tabLayoutDefinition) {
        for (int i = 0; i < tabLayoutDefinitionList.size(); i++) {
            if (Objects.equals(tabLayoutDefinitionList.get(i).getTabName(), tabLayoutDefinition.getTabName())) {
                tabLayoutDefinitionList.set(i, tabLayoutDefinition);
                return;
            }
        }
        tabLayoutDefinitionList.add(tabLayoutDefinition);
    }

    public void removeTabLayoutDefinition(String tabName) {
        tabLayoutDefinitionList.removeIf(tab -> Objects.equals(tab.getTabName(), tabName));
    }

    List<TabLayoutDefinition> getTabLayoutDefinitionList() {
        return new ArrayList<>(tabLayoutDefinitionList);
    }

    public static class TabLayoutComponentBuilder {
        private String componentName;

        public TabLayoutComponentBuilder componentName(String componentName) {
            this.componentName = componentName;
            return this;
        }

        public TabLayoutComponent build() {
            return new TabLayoutComponent(componentName);
        }
    }
}
