// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.sapio.commons.recordmodels.ngs;

import com.renlavex.sapio.commons.exemplar.recordmodel.annotation.ExemplarDataTypeModel;
import com.renlavex.sapio.commons.exemplar.recordmodel.record.AbstractRecordModelWrapper;
import com.renlavex.sapio.commons.exemplar.recordmodel.record.RecordModel;

@ExemplarDataTypeModel(dataTypeName = StorageUnitModel.DATA_TYPE_NAME)
public class StorageUnitModel extends AbstractRecordModelWrapper {

    public static final String DATA_TYPE_NAME = "StorageUnit";
    public static final String STORAGE_UNIT_ID = "StorageUnitId";

    protected StorageUnitModel(RecordModel backingModel) {
        super(backingModel);
    }

    public String getStorageUnitId() {
        return (String) getField(STORAGE_UNIT_ID);
    }
}
