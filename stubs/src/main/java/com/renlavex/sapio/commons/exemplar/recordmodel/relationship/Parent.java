// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.sapio.commons.exemplar.recordmodel.relationship;

import com.renlavex.sapio.commons.exemplar.recordmodel.record.RecordModel;
import com.renlavex.sapio.commons.exemplar.recordmodel.util.RecordModelUtil;

/** The single parent of a record model of a type. */
public final class Parent<W extends RecordModel> {

    private final String dataTypeName;
    private final Class<W> modelType;

    private Parent(String dataTypeName, Class<W> modelType) {
        this.dataTypeName = dataTypeName;
        this.modelType = modelType;
    }

    public static <W extends RecordModel> Parent<W> ofType(Class<W> modelType) {
        return new Parent<>(RecordModelUtil.getDataTypeName(modelType), modelType);
    }

    public String getDataTypeName() {
        return dataTypeName;
    }

    public Class<W> getModelType() {
        return modelType;
    }
}
