// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.datatype.datatypelayout;

import com.renlavex.api.datatype.fielddefinition.FieldDefinitionPosition;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class DataTypeTabDefinition implements Serializable {
    private final String tabName;
    private String tabDisplayName;
    private int tabOrder;
    private final List<DataTypeLayoutComponent> dataTypeLayoutComponentList = new ArrayList<>();

    public DataTypeTabDefinition(String tabName, String tabDisplayName) {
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

    public List<DataTypeLayoutComponent> getDataTypeLayoutComponentList() {
        return new ArrayList<>(dataTypeLayoutComponentList);
    }

    /** Adds the component, or replaces the one with the same component name. */
    public void setDataTypeLayoutComponent(DataTypeLayoutComponent component) {
        for (int i = 0; i < dataTypeLayoutComponentList.size(); i++) {
            if (Objects.equals(dataTypeLayoutComponentList.get(i).getComponentName(), component.getComponentName())) {
                dataTypeLayoutComponentList.set(i, component);
                return;
            }
        }
        dataTypeLayoutComponentList.add(component);
    }

    public void setLayoutComponent(DataTypeLayoutComponent component) {
        setDataTypeLayoutComponent(component);
    }

    public void removeComponent(String componentName) {
        dataTypeLayoutComponentList.removeIf(component -> Objects.equals(component.getComponentName(), componentName));
    }

    /** The positions of every form on this tab, forms inside tab components included. */
    public List<FieldDefinitionPosition> getFieldDefinitionPositionList() {
        List<FieldDefinitionPosition> positions = new ArrayList<>();
        for (DataTypeLayoutComponent component : getAllComponents()) {
            if (component instanceof DataFormComponent form) {
                positions.addAll(form.getFieldDefinitionPositionList());
            }
        }
        return positions;
    }

    /** The components of this tab, followed (depth first) by those nested in tab components. */
    List<DataTypeLayoutComponent> getAllComponents() {
        List<DataTypeLayoutComponent> all = new ArrayList<>();
        dataTypeLayoutComponentList.forEach(component -> addWithNested(component, all));
        return all;
    }

    private static void addWithNested(DataTypeLayoutComponent component, List<DataTypeLayoutComponent> all) {
        if (component == null) {
            return;
        }
        all.add(component);
        if (component instanceof TabLayoutComponent tabComponent) {
            for (TabLayoutDefinition tab : tabComponent.getTabLayoutDefinitionList()) {
                addWithNested(tab.getLayoutComponent(), all);
            }
        }
    }
}
