// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.sapioutils.shared.utilities.datadefinitions;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.renlavex.api.datafielddefinition.DataFieldDefinition;
import com.renlavex.api.datafielddefinition.DataFieldDefinitions;
import com.renlavex.api.datafielddefinition.DataForm;

/** Helpers for field definitions of temporary (dialog-only) data types. */
public final class TempFieldDefUtils {

    private TempFieldDefUtils() {
    }

    /** Sets the name, display name, visibility and editability; returns the same definition. */
    public static DataFieldDefinition setDefFields(DataFieldDefinition def, String dataFieldName, String displayName,
            boolean visible, boolean editable) {
        def.dataFieldName = dataFieldName;
        def.displayName = displayName;
        def.visible = visible;
        def.editable = editable;
        return def;
    }

    /** Places the field on a form: form name, column, column span and order. */
    public static DataFieldDefinition setDefFormFields(DataFieldDefinition def, String formName, int formColumn,
            int formColumnSpan, int order) {
        def.formName = formName;
        def.formColumn = formColumn;
        def.formColumnSpan = formColumnSpan;
        def.order = order;
        return def;
    }

    /**
     * Definitions of a temporary data type holding the given fields, with one form per form name
     * used by the fields (fields without a form name go on a form named after the type).
     */
    public static DataFieldDefinitions buildDataFieldDefinitions(String dataTypeName, List<? extends DataFieldDefinition> defs) {
        DataFieldDefinitions result = new DataFieldDefinitions(dataTypeName);
        Map<String, DataForm> forms = new LinkedHashMap<>();
        for (DataFieldDefinition def : defs) {
            def.dataTypeName = dataTypeName;
            if (def.formName == null) {
                def.formName = dataTypeName;
            }
            if (!forms.containsKey(def.formName)) {
                DataForm form = new DataForm(def.formName, def.formName, forms.size());
                forms.put(def.formName, form);
                result.addDataForm(form);
            }
            result.set(def);
        }
        return result;
    }
}
