// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.datatype;

import com.renlavex.api.datatype.datatypelayout.DataTypeLayout;
import com.renlavex.api.datatype.fielddefinition.VeloxFieldDefinition;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A data type that exists only to shape a dialog: its fields and its layout. */
public class TemporaryDataType implements Serializable {
    private String dataTypeName;
    private final String displayName;
    private final String pluralDisplayName;
    private final Map<String, VeloxFieldDefinition<?>> fieldDefinitions = new LinkedHashMap<>();
    private DataTypeLayout dataTypeLayout;

    public TemporaryDataType(String dataTypeName, String displayName) {
        this(dataTypeName, displayName, displayName);
    }

    public TemporaryDataType(String dataTypeName, String displayName, String pluralDisplayName) {
        this.dataTypeName = dataTypeName;
        this.displayName = displayName;
        this.pluralDisplayName = pluralDisplayName;
    }

    public String getDataTypeName() {
        return dataTypeName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDataTypeName(String dataTypeName) {
        this.dataTypeName = dataTypeName;
    }

    public List<VeloxFieldDefinition<?>> getVeloxFieldDefinitionList() {
        return new ArrayList<>(fieldDefinitions.values());
    }

    /** Replaces all fields with the given ones. */
    @SuppressWarnings("rawtypes")
    public void setVeloxFieldDefinitionList(Collection<? extends VeloxFieldDefinition> fieldDefinitionList) {
        fieldDefinitions.clear();
        if (fieldDefinitionList != null) {
            fieldDefinitionList.forEach(this::setVeloxFieldDefinition);
        }
    }

    public VeloxFieldDefinition<?> getVeloxFieldDefinition(String dataFieldName) {
        return fieldDefinitions.get(dataFieldName);
    }

    /** Adds the field, or replaces the one with the same data field name. */
    public void setVeloxFieldDefinition(VeloxFieldDefinition<?> fieldDefinition) {
        fieldDefinitions.put(fieldDefinition.getDataFieldName(), fieldDefinition);
    }

    public void removeVeloxFieldDefinition(String dataFieldName) {
        fieldDefinitions.remove(dataFieldName);
    }

    public DataTypeLayout getDataTypeLayout() {
        return dataTypeLayout;
    }

    public void setDataTypeLayout(DataTypeLayout dataTypeLayout) {
        this.dataTypeLayout = dataTypeLayout;
    }
}
