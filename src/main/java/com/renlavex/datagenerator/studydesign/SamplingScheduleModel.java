/*
 * Exposes a "SamplingSchedule" record through the same wrapper pattern, where each accessor casts
 * or stores one field of the backing RecordModel under a key constant. Scheduling values such as
 * group, sample count, predose flag, sampling time and timepoint duration are plain typed fields
 * with no checks or derived values, so any consistency between them is left to callers.
 */
package com.renlavex.datagenerator.studydesign;

import com.renlavex.sapio.commons.exemplar.recordmodel.annotation.ExemplarDataTypeModel;
import com.renlavex.sapio.commons.exemplar.recordmodel.record.AbstractRecordModelWrapper;
import com.renlavex.sapio.commons.exemplar.recordmodel.record.RecordModel;

/**
* Sampling Schedule Model
*/
@ExemplarDataTypeModel(dataTypeName = SamplingScheduleModel.DATA_TYPE_NAME)
public class SamplingScheduleModel extends AbstractRecordModelWrapper {

    public static final String DATA_TYPE_NAME = "SamplingSchedule";
    public static final String BIOLOGICAL_MATRIX = "BiologicalMatrix";
    public static final String CREATED_BY = "CreatedBy";
    public static final String DATA_RECORD_NAME = "DataRecordName";
    public static final String DATE_CREATED = "DateCreated";
    /**
     * GroupId is an Integer, unlike the Long record ID fields, so a value taken from a record ID
     * needs an explicit conversion.
     */
    public static final String GROUP_ID = "GroupId";
    public static final String IS_PREDOSE = "IsPredose";
    public static final String RECORD_ID = "RecordId";
    public static final String RELATED_PARENT_RECORD_ID = "RelatedParentRecordId";
    public static final String SAMPLE_COUNT = "SampleCount";
    public static final String SAMPLING_MILLISECONDS = "SamplingMilliseconds";
    public static final String TIMEPOINT_DURATION = "TimepointDuration";
    public static final String VELOX_LAST_MODIFIED_BY = "VeloxLastModifiedBy";
    public static final String VELOX_LAST_MODIFIED_DATE = "VeloxLastModifiedDate";

    /**
     * The wrapper holds no state of its own beyond the backing model handed to the superclass.
     */
    protected SamplingScheduleModel(final RecordModel backingModel) {
        super(backingModel);
    }

    public String getBiologicalMatrix() {
        return (String) getField(BIOLOGICAL_MATRIX);
    }

    public void setBiologicalMatrix(final String value) {
        setField(BIOLOGICAL_MATRIX, value);
    }

    /**
     * The creation and modification fields are read-only here, with no matching setters.
     */
    public String getCreatedBy() {
        return (String) getField(CREATED_BY);
    }

    public String getDataRecordName() {
        return (String) getField(DATA_RECORD_NAME);
    }

    public Long getDateCreated() {
        return (Long) getField(DATE_CREATED);
    }

    public Integer getGroupId() {
        return (Integer) getField(GROUP_ID);
    }

    public void setGroupId(final Integer value) {
        setField(GROUP_ID, value);
    }

    /**
     * Returns a Boolean wrapper, not a boolean, so if getField yields null, unboxing the result in
     * a condition throws NullPointerException.
     */
    public Boolean getIsPredose() {
        return (Boolean) getField(IS_PREDOSE);
    }

    public void setIsPredose(final Boolean value) {
        setField(IS_PREDOSE, value);
    }

    public Long getRelatedParentRecordId() {
        return (Long) getField(RELATED_PARENT_RECORD_ID);
    }

    public void setRelatedParentRecordId(final Long value) {
        setField(RELATED_PARENT_RECORD_ID, value);
    }

    public Integer getSampleCount() {
        return (Integer) getField(SAMPLE_COUNT);
    }

    public void setSampleCount(final Integer value) {
        setField(SAMPLE_COUNT, value);
    }

    /**
     * Sampling time and timepoint duration are both stored as raw Long values; this class gives
     * them no unit beyond the field names and does no arithmetic on them.
     */
    public Long getSamplingMilliseconds() {
        return (Long) getField(SAMPLING_MILLISECONDS);
    }

    public void setSamplingMilliseconds(final Long value) {
        setField(SAMPLING_MILLISECONDS, value);
    }

    public Long getTimepointDuration() {
        return (Long) getField(TIMEPOINT_DURATION);
    }

    public void setTimepointDuration(final Long value) {
        setField(TIMEPOINT_DURATION, value);
    }

    public String getVeloxLastModifiedBy() {
        return (String) getField(VELOX_LAST_MODIFIED_BY);
    }

    public Long getVeloxLastModifiedDate() {
        return (Long) getField(VELOX_LAST_MODIFIED_DATE);
    }

}
