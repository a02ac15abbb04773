// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.sapio.commons.recordmodels.ngs;

import com.renlavex.sapio.commons.exemplar.recordmodel.annotation.ExemplarDataTypeModel;
import com.renlavex.sapio.commons.exemplar.recordmodel.record.AbstractRecordModelWrapper;
import com.renlavex.sapio.commons.exemplar.recordmodel.record.RecordModel;

@ExemplarDataTypeModel(dataTypeName = StorageHierarchyConfigModel.DATA_TYPE_NAME)
public class StorageHierarchyConfigModel extends AbstractRecordModelWrapper {

    public static final String DATA_TYPE_NAME = "StorageHierarchyConfig";
    public static final String HIERARCHY = "Hierarchy";

    protected StorageHierarchyConfigModel(RecordModel backingModel) {
        super(backingModel);
    }

    public String getHierarchy() {
        return (String) getField(HIERARCHY);
    }
}
