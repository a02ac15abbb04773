// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.sapio.commons.recordmodels.ngs;

import com.renlavex.sapio.commons.exemplar.recordmodel.annotation.ExemplarDataTypeModel;
import com.renlavex.sapio.commons.exemplar.recordmodel.record.AbstractRecordModelWrapper;
import com.renlavex.sapio.commons.exemplar.recordmodel.record.RecordModel;

@ExemplarDataTypeModel(dataTypeName = ProjectModel.DATA_TYPE_NAME)
public class ProjectModel extends AbstractRecordModelWrapper {

    public static final String DATA_TYPE_NAME = "Project";
    public static final String PROJECT_ID = "ProjectId";
    public static final String PROJECT_NAME = "ProjectName";

    protected ProjectModel(RecordModel backingModel) {
        super(backingModel);
    }

    public void setProjectId(String value) {
        setField(PROJECT_ID, value);
    }

    public void setProjectName(String value) {
        setField(PROJECT_NAME, value);
    }
}
