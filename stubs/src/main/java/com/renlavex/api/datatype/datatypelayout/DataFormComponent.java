// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.datatype.datatypelayout;

import com.renlavex.api.datatype.fielddefinition.FieldDefinitionPosition;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class DataFormComponent extends TabbableLayoutComponent {
    private final List<FieldDefinitionPosition> fieldDefinitionPositionList = new ArrayList<>();

    public DataFormComponent(String componentName, String displayName) {
        super(componentName, displayName);
    }

    public static DataFormComponentBuilder builder() {
        return new DataFormComponentBuilder();
    }

    public List<FieldDefinitionPosition> getFieldDefinitionPositionList() {
        return new ArrayList<>(fieldDefinitionPositionList);
    }

    public void setFieldDefinitionPositionList(List<FieldDefinitionPosition> positions) {
        fieldDefinitionPositionList.clear();
        if (positions != null) {
            positions.forEach(this::setFieldDefinitionPosition);
        }
    }

    /** Adds the position, or replaces the one this form already has for the same field. */
    public void setFieldDefinitionPosition(FieldDefinitionPosition position) {
        if (position.getFormName() == null || position.getFormName().isBlank()) {
            position.setFormName(getComponentName());
        }
        for (int i = 0; i < fieldDefinitionPositionList.size(); i++) {
            if (Objects.equals(fieldDefinitionPositionList.get(i).getDataFieldName(), position.getDataFieldName())) {
                fieldDefinitionPositionList.set(i, position);
                return;
            }
        }
        fieldDefinitionPositionList.add(position);
    }

    public FieldDefinitionPosition getFieldPosition(String dataFieldName) {
        return fieldDefinitionPositionList.stream()
                .filter(position -> Objects.equals(position.getDataFieldName(), dataFieldName))
                .findFirst().orElse(null);
    }

    public void removeField(String dataFieldName) {
        fieldDefinitionPositionList.removeIf(position -> Objects.equals(position.getDataFieldName(), dataFieldName));
    }

    public static class DataFormComponentBuilder {
        private String componentName;

        public DataFormComponentBuilder componentName(String componentName) {
            this.componentName = componentName;
            return this;
        }

        public DataFormComponent build() {
            return new DataFormComponent(componentName, null);
        }
    }
}
