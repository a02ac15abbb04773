// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.datatype.fielddefinition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/** A field whose value enables other fields: each value maps to the fields it disables. */
public abstract class VeloxBlockerFieldDefinition<T> extends VeloxFieldDefinition<T> {
    private Map<T, Collection<String>> dependentFieldMap = new LinkedHashMap<>();
    private boolean hideDisabledFields;

    protected VeloxBlockerFieldDefinition(FieldType dataFieldType) {
        super(dataFieldType);
    }

    public Map<T, Collection<String>> getDependentFieldMap() {
        return dependentFieldMap;
    }

    /** A null map clears the dependencies. */
    public void setDependentFieldMap(Map<T, Collection<String>> dependentFieldMap) {
        this.dependentFieldMap = new LinkedHashMap<>();
        if (dependentFieldMap != null) {
            dependentFieldMap.forEach((value, fields) -> this.dependentFieldMap.put(value, new ArrayList<>(fields)));
        }
    }

    public void addDependentField(T value, String dataFieldName) {
        dependentFieldMap.computeIfAbsent(value, v -> new ArrayList<>()).add(dataFieldName);
    }

    public void addDependentFieldList(T value, Collection<String> dataFieldNames) {
        dependentFieldMap.computeIfAbsent(value, v -> new ArrayList<>()).addAll(dataFieldNames);
    }

    /**
     * Reads the dependencies from text of the form "value1:fieldA,fieldB;value2:fieldC". Blank text
     * clears them.
     */
    public void parseDependentFieldsString(String text) {
        dependentFieldMap = new LinkedHashMap<>();
        if (text == null || text.isBlank()) {
            return;
        }
        for (String entry : text.split(";")) {
            if (entry.isBlank()) {
                continue;
            }
            int colon = entry.indexOf(':');
            String valueText = (colon < 0 ? entry : entry.substring(0, colon)).trim();
            Collection<String> fields = dependentFieldMap.computeIfAbsent(toFieldValue(valueText), v -> new ArrayList<>());
            if (colon >= 0) {
                for (String field : entry.substring(colon + 1).split(",")) {
                    if (!field.isBlank()) {
                        fields.add(field.trim());
                    }
                }
            }
        }
    }

    public boolean isHideDisabledFields() {
        return hideDisabledFields;
    }

    public void setHideDisabledFields(boolean hideDisabledFields) {
        this.hideDisabledFields = hideDisabledFields;
    }
}
