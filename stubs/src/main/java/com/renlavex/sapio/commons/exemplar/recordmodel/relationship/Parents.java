// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.sapio.commons.exemplar.recordmodel.relationship;

import com.renlavex.sapio.commons.exemplar.recordmodel.record.RecordModel;
import com.renlavex.sapio.commons.exemplar.recordmodel.util.RecordModelUtil;

/** The parents of a record model of a type. */
public final class Parents<W extends RecordModel> {

    private final String dataTypeName;
    private final Class<W> modelType;

    private Parents(String dataTypeName, Class<W> modelType) {
        this.dataTypeName = dataTypeName;
        this.modelType = modelType;
    }

    public static <W extends RecordModel> Parents<W> ofType(Class<W> modelType) {
        return new Parents<>(RecordModelUtil.getDataTypeName(modelType), modelType);
    }

    public static Parents<RecordModel> ofType(String dataTypeName) {
        return new Parents<>(dataTypeName, RecordModel.class);
    }

    public String getDataTypeName() {
        return dataTypeName;
    }

    public Class<W> getModelType() {
        return modelType;
    }
}
