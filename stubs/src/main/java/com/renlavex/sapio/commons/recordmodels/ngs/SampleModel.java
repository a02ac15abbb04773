// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.sapio.commons.recordmodels.ngs;

import com.renlavex.sapio.commons.exemplar.recordmodel.annotation.ExemplarDataTypeModel;
import com.renlavex.sapio.commons.exemplar.recordmodel.record.AbstractRecordModelWrapper;
import com.renlavex.sapio.commons.exemplar.recordmodel.record.RecordModel;

@ExemplarDataTypeModel(dataTypeName = SampleModel.DATA_TYPE_NAME)
public class SampleModel extends AbstractRecordModelWrapper {

    public static final String DATA_TYPE_NAME = "Sample";
    public static final String SAMPLE_ID = "SampleId";
    public static final String EXEMPLAR_SAMPLE_TYPE = "ExemplarSampleType";
    public static final String COLLECTION_DATE_TIME = "CollectionDateTime";
    public static final String ORGANISM = "Organism";

    protected SampleModel(RecordModel backingModel) {
        super(backingModel);
    }

    public String getSampleId() {
        return (String) getField(SAMPLE_ID);
    }

    public void setSampleId(String value) {
        setField(SAMPLE_ID, value);
    }

    public String getExemplarSampleType() {
        return (String) getField(EXEMPLAR_SAMPLE_TYPE);
    }

    public void setExemplarSampleType(String value) {
        setField(EXEMPLAR_SAMPLE_TYPE, value);
    }

    public void setCollectionDateTime(Long value) {
        setField(COLLECTION_DATE_TIME, value);
    }

    public void setOrganism(String value) {
        setField(ORGANISM, value);
    }
}
