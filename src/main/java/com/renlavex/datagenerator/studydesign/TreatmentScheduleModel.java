/*
 * Wraps one TreatmentSchedule record. It exposes TreatmentMilliseconds and TreatmentTimeType as
 * its only settable fields and leaves the audit fields readable only. Each accessor reads or
 * writes one named field through the inherited getField or setField, so no shared state or call
 * order is involved.
 */
package com.renlavex.datagenerator.studydesign;

import com.renlavex.sapio.commons.exemplar.recordmodel.annotation.ExemplarDataTypeModel;
import com.renlavex.sapio.commons.exemplar.recordmodel.record.AbstractRecordModelWrapper;
import com.renlavex.sapio.commons.exemplar.recordmodel.record.RecordModel;

@ExemplarDataTypeModel(dataTypeName = TreatmentScheduleModel.DATA_TYPE_NAME)
public class TreatmentScheduleModel extends AbstractRecordModelWrapper {
    public static final String DATA_TYPE_NAME               = "TreatmentSchedule";

    public static final String CREATED_BY                   = "CreatedBy";
    public static final String DATA_RECORD_NAME             = "DataRecordName";
    public static final String DATE_CREATED                 = "DateCreated";
    public static final String RECORD_ID                    = "RecordId";
    public static final String TREATMENT_MILLISECONDS       = "TreatmentMilliseconds";
    public static final String TREATMENT_TIME_TYPE          = "TreatmentTimeType";
    public static final String VELOX_LAST_MODIFIED_BY       = "VeloxLastModifiedBy";
    public static final String VELOX_LAST_MODIFIED_DATE     = "VeloxLastModifiedDate";

    /**
     * Protected, so only subclasses or code in this package can wrap a RecordModel in this class.
     */
    protected TreatmentScheduleModel(RecordModel backingModelIn) {
        super(backingModelIn);
    }

    public String getCreatedBy() {
        return getField(CREATED_BY);
    }

    public String getDataRecordName() {
        return getField(DATA_RECORD_NAME);
    }

    public Long getDateCreated() {
        return getField(DATE_CREATED);
    }

    /**
     * The Long value and the TreatmentTimeType string are set by separate calls. This class
     * neither relates nor converts them, so setting one leaves the other unchanged.
     */
    public Long getTreatmentMilliseconds() {
        return getField(TREATMENT_MILLISECONDS);
    }

    public void setTreatmentMilliseconds(Long treatmentMilliseconds) {
        setField(TREATMENT_MILLISECONDS, treatmentMilliseconds);
    }

    public String getTreatmentTimeType() {
        return getField(TREATMENT_TIME_TYPE);
    }

    public void setTreatmentTimeType(String treatmentTimeType) {
        setField(TREATMENT_TIME_TYPE, treatmentTimeType);
    }

    public String getVeloxLastModifiedBy() {
        return getField(VELOX_LAST_MODIFIED_BY);
    }

    public Long getVeloxLastModifiedDate() {
        return getField(VELOX_LAST_MODIFIED_DATE);
    }
}
