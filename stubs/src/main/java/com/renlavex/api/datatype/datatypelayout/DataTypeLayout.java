// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.datatype.datatypelayout;

import com.renlavex.api.datatype.fielddefinition.FieldDefinitionPosition;
import com.renlavex.api.layout.LayoutBase;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class DataTypeLayout extends LayoutBase {
    private String dataTypeName;
    private int numberOfColumns;
    private boolean linkPanelHidden;
    private boolean hideKeyFields;
    private boolean fillView;
    private boolean restricted;
    private TableLayout tableLayout;
    private Set<String> hiddenDataTypeNameSet = new HashSet<>();
    private final List<DataTypeTabDefinition> dataTypeTabDefinitionList = new ArrayList<>();

    public DataTypeLayout(String layoutName, String displayName, String description) {
        super(layoutName, displayName, description);
    }

    public String getDataTypeName() {
        return dataTypeName;
    }

    public void setDataTypeName(String dataTypeName) {
        this.dataTypeName = dataTypeName;
    }

    public void setNumberOfColumns(int numberOfColumns) {
        this.numberOfColumns = numberOfColumns;
    }

    public void setLinkPanelHidden(boolean linkPanelHidden) {
        this.linkPanelHidden = linkPanelHidden;
    }

    public void setHideKeyFields(boolean hideKeyFields) {
        this.hideKeyFields = hideKeyFields;
    }

    public void setFillView(boolean fillView) {
        this.fillView = fillView;
    }

    public boolean isRestricted() {
        return restricted;
    }

    public void setRestricted(boolean restricted) {
        this.restricted = restricted;
    }

    public TableLayout getTableLayout() {
        return tableLayout;
    }

    public void setTableLayout(TableLayout tableLayout) {
        this.tableLayout = tableLayout;
    }

    public void setHiddenDataTypeNameSet(Set<String> hiddenDataTypeNameSet) {
        this.hiddenDataTypeNameSet = hiddenDataTypeNameSet == null
                ? new HashSet<>() : new HashSet<>(hiddenDataTypeNameSet);
    }

    public List<DataTypeTabDefinition> getDataTypeTabDefinitionList() {
        return new ArrayList<>(dataTypeTabDefinitionList);
    }

    public DataTypeTabDefinition getDataTypeTabDefinition(String tabName) {
        return dataTypeTabDefinitionList.stream()
                .filter(tab -> Objects.equals(tab.getTabName(), tabName))
                .findFirst().orElse(null);
    }

    /** Adds the tab, or replaces the one with the same tab name. */
    public void setDataTypeTabDefinition(DataTypeTabDefinition tabDefinition) {
        for (int i = 0; i < dataTypeTabDefinitionList.size(); i++) {
            if (Objects.equals(dataTypeTabDefinitionList.get(i).getTabName(), tabDefinition.getTabName())) {
                dataTypeTabDefinitionList.set(i, tabDefinition);
                return;
            }
        }
        dataTypeTabDefinitionList.add(tabDefinition);
    }

    public void removeDataTypeTabDefinition(String tabName) {
        dataTypeTabDefinitionList.removeIf(tab -> Objects.equals(tab.getTabName(), tabName));
    }

    /** Every component of every tab, components nested in tab components included. */
    public List<DataTypeLayoutComponent> getDataTypeLayoutComponentList() {
        List<DataTypeLayoutComponent> components = new ArrayList<>();
        dataTypeTabDefinitionList.forEach(tab -> components.addAll(tab.getAllComponents()));
        return components;
    }

    public DataTypeLayoutComponent getDataTypeLayoutComponent(String componentName) {
        return getDataTypeLayoutComponentList().stream()
                .filter(component -> Objects.equals(component.getComponentName(), componentName))
                .findFirst().orElse(null);
    }

    /** Takes Object because one caller passes a list element that javac types as Object. */
    public DataFormComponent getDataFormComponent(Object componentName) {
        return getDataTypeLayoutComponentList().stream()
                .filter(component -> component instanceof DataFormComponent)
                .map(DataFormComponent.class::cast)
                .filter(form -> Objects.equals(form.getComponentName(), componentName))
                .findFirst().orElse(null);
    }

    /** The first form that places the field, or null. */
    public DataFormComponent findFormForField(String dataFieldName) {
        return getDataTypeLayoutComponentList().stream()
                .filter(component -> component instanceof DataFormComponent)
                .map(DataFormComponent.class::cast)
                .filter(form -> form.getFieldPosition(dataFieldName) != null)
                .findFirst().orElse(null);
    }

    public List<FieldDefinitionPosition> getFieldDefinitionPositionList() {
        List<FieldDefinitionPosition> positions = new ArrayList<>();
        dataTypeTabDefinitionList.forEach(tab -> positions.addAll(tab.getFieldDefinitionPositionList()));
        return positions;
    }

    public FieldDefinitionPosition getFieldDefinitionPosition(String dataFieldName) {
        return getFieldDefinitionPositionList().stream()
                .filter(position -> Objects.equals(position.getDataFieldName(), dataFieldName))
                .findFirst().orElse(null);
    }
}
