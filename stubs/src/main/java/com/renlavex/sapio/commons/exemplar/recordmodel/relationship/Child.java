// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.sapio.commons.exemplar.recordmodel.relationship;

import com.renlavex.sapio.commons.exemplar.recordmodel.record.RecordModel;
import com.renlavex.sapio.commons.exemplar.recordmodel.util.RecordModelUtil;

/** The child of a record model: a new one of a type (add), the one of a type (get), or a given record (ref). */
public final class Child<W extends RecordModel> {

    private final String dataTypeName;
    private final Class<W> modelType;
    private final W ref;

    private Child(String dataTypeName, Class<W> modelType, W ref) {
        this.dataTypeName = dataTypeName;
        this.modelType = modelType;
        this.ref = ref;
    }

    public static <W extends RecordModel> Child<W> ofType(Class<W> modelType) {
        return new Child<>(RecordModelUtil.getDataTypeName(modelType), modelType, null);
    }

    public static Child<RecordModel> ofType(String dataTypeName) {
        return new Child<>(dataTypeName, RecordModel.class, null);
    }

    @SuppressWarnings("unchecked")
    public static <W extends RecordModel> Child<W> ref(W model) {
        return new Child<>(model.getDataTypeName(), (Class<W>) model.getClass(), model);
    }

    public String getDataTypeName() {
        return dataTypeName;
    }

    public Class<W> getModelType() {
        return modelType;
    }

    /** The referenced record, or null for ofType. */
    public W getRef() {
        return ref;
    }
}
