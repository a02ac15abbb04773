// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.sapio.commons.recordmodels.ngs;

import com.renlavex.sapio.commons.exemplar.recordmodel.annotation.ExemplarDataTypeModel;
import com.renlavex.sapio.commons.exemplar.recordmodel.record.AbstractRecordModelWrapper;
import com.renlavex.sapio.commons.exemplar.recordmodel.record.RecordModel;

@ExemplarDataTypeModel(dataTypeName = StorageConfigurationModel.DATA_TYPE_NAME)
public class StorageConfigurationModel extends AbstractRecordModelWrapper {

    public static final String DATA_TYPE_NAME = "StorageConfiguration";
    public static final String STORABLE_ITEM_DATA_TYPE = "StorableItemDataType";
    public static final String STORABLE_ITEM_STORAGE_UNITS = "StorableItemStorageUnits";

    protected StorageConfigurationModel(RecordModel backingModel) {
        super(backingModel);
    }

    public String getStorableItemDataType() {
        return (String) getField(STORABLE_ITEM_DATA_TYPE);
    }

    public String getStorableItemStorageUnits() {
        return (String) getField(STORABLE_ITEM_STORAGE_UNITS);
    }
}
