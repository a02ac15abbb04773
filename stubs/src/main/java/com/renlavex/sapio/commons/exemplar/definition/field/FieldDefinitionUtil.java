// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.sapio.commons.exemplar.definition.field;

import com.renlavex.api.datatype.fielddefinition.VeloxFieldDefinition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class FieldDefinitionUtil {

    private FieldDefinitionUtil() {
    }

    /** The fields that are not system fields, in the given order; with visibleOnly, hidden fields are left out too. */
    public static List<VeloxFieldDefinition<?>> getNonSystemFieldDefinitions(Collection<VeloxFieldDefinition<?>> fields,
            boolean visibleOnly) {
        List<VeloxFieldDefinition<?>> result = new ArrayList<>();
        for (VeloxFieldDefinition<?> field : fields) {
            if (!field.isSystemField() && (!visibleOnly || field.isVisible())) {
                result.add(field);
            }
        }
        return result;
    }
}
