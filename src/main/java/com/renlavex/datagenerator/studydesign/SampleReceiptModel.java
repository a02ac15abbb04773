/*
 * Wraps a RecordModel so the fields of a SampleReceipt record are read and written under fixed
 * field names. Each setter hands its value to setField under one of the name constants, and
 * getSampleId reads back through getField with the same constant, so a value written by
 * setSampleId is the one getSampleId returns. Only the sample id has a getter here; the other
 * fields can be written but not read through this wrapper.
 */
package com.renlavex.datagenerator.studydesign;

import com.renlavex.sapio.commons.exemplar.recordmodel.annotation.ExemplarDataTypeModel;
import com.renlavex.sapio.commons.exemplar.recordmodel.record.AbstractRecordModelWrapper;
import com.renlavex.sapio.commons.exemplar.recordmodel.record.RecordModel;

/**
 * Typed wrapper for the SampleReceipt data type, a child of a sample. Dates are epoch milliseconds
 * held as Long values.
 */
@ExemplarDataTypeModel(dataTypeName = SampleReceiptModel.DATA_TYPE_NAME)
public class SampleReceiptModel extends AbstractRecordModelWrapper {
    /**
     * The annotation above takes this same constant, so the wrapper and the data type it is tied
     * to cannot drift apart.
     */
    public static final String DATA_TYPE_NAME = "SampleReceipt";

    /**
     * Each constant is the field name that its setter or getter passes on, so renaming a field in
     * the data type means changing only the string here.
     */
    public static final String EXEMPLAR_SAMPLE_TYPE = "ExemplarSampleType";
    public static final String RECEIVED_BY = "ReceivedBy";
    public static final String RECEIVED_DATE = "ReceivedDate";
    public static final String SAMPLE_ID = "SampleId";
    public static final String SAMPLE_RECEIVED_REJECTED = "SampleReceivedRejected";
    public static final String STUDY_ID = "StudyId";

    /**
     * The constructor only hands the backing model to the parent, and every later get or set goes
     * through that model.
     */
    protected SampleReceiptModel(RecordModel backingModelIn) {
        super(backingModelIn);
    }

    public void setExemplarSampleType(String exemplarSampleType) {
        setField(EXEMPLAR_SAMPLE_TYPE, exemplarSampleType);
    }

    public void setReceivedBy(String receivedBy) {
        setField(RECEIVED_BY, receivedBy);
    }

    /**
     * The Long is handed on as given; the parameter is a boxed Long rather than a long, so no
     * value is forced on the caller.
     */
    public void setReceivedDate(Long receivedDate) {
        setField(RECEIVED_DATE, receivedDate);
    }

    public String getSampleId() {
        return getField(SAMPLE_ID);
    }

    public void setSampleId(String sampleId) {
        setField(SAMPLE_ID, sampleId);
    }

    public void setSampleReceivedRejected(String sampleReceivedRejected) {
        setField(SAMPLE_RECEIVED_REJECTED, sampleReceivedRejected);
    }

    public void setStudyId(String studyId) {
        setField(STUDY_ID, studyId);
    }
}
