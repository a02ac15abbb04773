// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.sapio.commons.recordmodels.ngs;

import com.renlavex.sapio.commons.exemplar.recordmodel.annotation.ExemplarDataTypeModel;
import com.renlavex.sapio.commons.exemplar.recordmodel.record.AbstractRecordModelWrapper;
import com.renlavex.sapio.commons.exemplar.recordmodel.record.RecordModel;

@ExemplarDataTypeModel(dataTypeName = AttachmentModel.DATA_TYPE_NAME)
public class AttachmentModel extends AbstractRecordModelWrapper {

    public static final String DATA_TYPE_NAME = "Attachment";
    public static final String FILE_PATH = "FilePath";

    protected AttachmentModel(RecordModel backingModel) {
        super(backingModel);
    }

    public void setFilePath(String value) {
        setField(FILE_PATH, value);
    }
}
