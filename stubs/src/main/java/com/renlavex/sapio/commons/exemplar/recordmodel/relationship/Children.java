// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.sapio.commons.exemplar.recordmodel.relationship;

import com.renlavex.sapio.commons.exemplar.recordmodel.record.RecordModel;
import com.renlavex.sapio.commons.exemplar.recordmodel.util.RecordModelUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** The children of a record model of a type (get), or given records to link as children (refs). */
public final class Children<W extends RecordModel> {

    private final String dataTypeName;
    private final Class<W> modelType;
    private final List<W> refs;

    private Children(String dataTypeName, Class<W> modelType, List<W> refs) {
        this.dataTypeName = dataTypeName;
        this.modelType = modelType;
        this.refs = refs;
    }

    public static <W extends RecordModel> Children<W> ofType(Class<W> modelType) {
        return new Children<>(RecordModelUtil.getDataTypeName(modelType), modelType, null);
    }

    public static Children<RecordModel> ofType(String dataTypeName) {
        return new Children<>(dataTypeName, RecordModel.class, null);
    }

    public static <W extends RecordModel> Children<W> refs(Collection<? extends W> models) {
        return new Children<>(null, null, new ArrayList<>(models));
    }

    public String getDataTypeName() {
        return dataTypeName;
    }

    public Class<W> getModelType() {
        return modelType;
    }

    /** The referenced records, or null for ofType. */
    public List<W> getRefs() {
        return refs;
    }
}
