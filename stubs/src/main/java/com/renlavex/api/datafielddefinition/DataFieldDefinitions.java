// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.datafielddefinition;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/** The older field definitions of one data type, with their forms. */
public class DataFieldDefinitions implements Serializable {
    private final String dataTypeName;
    private final Map<String, DataFieldDefinition> definitions = new LinkedHashMap<>();
    private final Map<String, DataForm> forms = new LinkedHashMap<>();

    public DataFieldDefinitions(String dataTypeName) {
        this.dataTypeName = dataTypeName;
    }

    /** Adds the definition, or replaces the one with the same data field name. */
    public void set(DataFieldDefinition definition) {
        definitions.put(definition.dataFieldName, definition);
    }

    public DataFieldDefinition get(String dataFieldName) {
        return definitions.get(dataFieldName);
    }

    public List<DataFieldDefinition> getDataFieldDefinitionList() {
        return new ArrayList<>(definitions.values());
    }

    /** Adds the form, or replaces the one with the same form name. */
    public void addDataForm(DataForm form) {
        forms.put(form.getFormName(), form);
    }

    public DataForm getDataForm(String formName) {
        return forms.get(formName);
    }

    /**
     * The names of the forms: the added forms, then any other form a field names. With sortByOrder
     * the added forms come by their order (stable), otherwise in the order they were added.
     */
    public String[] getDataFormNameList(boolean sortByOrder) {
        List<DataForm> formList = new ArrayList<>(forms.values());
        if (sortByOrder) {
            formList.sort(Comparator.comparingInt(DataForm::getOrder));
        }
        Set<String> names = new LinkedHashSet<>();
        formList.forEach(form -> names.add(form.getFormName()));
        definitions.values().stream().map(def -> def.formName).filter(Objects::nonNull).forEach(names::add);
        return names.toArray(new String[0]);
    }
}
