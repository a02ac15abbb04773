/*
 * Wraps one TumorVolume record and gives typed access to its size measurements, the observation
 * instrument, and two Long fields, StudyTask and RelatedParentRecordId. Every accessor maps to one
 * named field through the inherited getField or setField, and none computes a value from another
 * field. The TumorVolume field is therefore stored as given; it is not derived here from Length
 * and Width, or from Measure1 and Measure2.
 */
package com.renlavex.datagenerator.studydesign;

import com.renlavex.sapio.commons.exemplar.recordmodel.annotation.ExemplarDataTypeModel;
import com.renlavex.sapio.commons.exemplar.recordmodel.record.AbstractRecordModelWrapper;
import com.renlavex.sapio.commons.exemplar.recordmodel.record.RecordModel;

@ExemplarDataTypeModel(dataTypeName = TumorVolumeModel.DATA_TYPE_NAME)
public class TumorVolumeModel extends AbstractRecordModelWrapper {
    public static final String DATA_TYPE_NAME               = "TumorVolume";

    public static final String CREATED_BY                   = "CreatedBy";
    public static final String DATA_RECORD_NAME             = "DataRecordName";
    public static final String DATE_CREATED                 = "DateCreated";
    public static final String LENGTH                       = "Length";
    public static final String MEASURE_1                    = "Measure1";
    public static final String MEASURE_2                    = "Measure2";
    public static final String OBSERVATION_INSTRUMENT       = "ObservationInstrument";
    public static final String RECORD_ID                    = "RecordId";
    public static final String RELATED_PARENT_RECORD_ID     = "RelatedParentRecordId";
    public static final String STUDY_TASK                   = "StudyTask";
    /**
     * Holds the same string as DATA_TYPE_NAME, but the two play different roles: DATA_TYPE_NAME
     * names the data type in the annotation, while this one names a field within that type.
     * Swapping them still compiles but reads or binds the wrong thing.
     */
    public static final String TUMOR_VOLUME                 = "TumorVolume";
    public static final String VELOX_LAST_MODIFIED_BY       = "VeloxLastModifiedBy";
    public static final String VELOX_LAST_MODIFIED_DATE     = "VeloxLastModifiedDate";
    public static final String WIDTH                        = "Width";

    /**
     * Protected, so only subclasses or code in this package can build an instance around an
     * existing RecordModel.
     */
    protected TumorVolumeModel(RecordModel backingModelIn) {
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
     * Length, Width, Measure1 and Measure2 are independent Double fields. Setting any of them
     * leaves the others and TumorVolume unchanged.
     */
    public Double getLength() {
        return getField(LENGTH);
    }

    public void setLength(Double length) {
        setField(LENGTH, length);
    }

    public Double getMeasure1() {
        return getField(MEASURE_1);
    }

    public void setMeasure1(Double measure1) {
        setField(MEASURE_1, measure1);
    }

    public Double getMeasure2() {
        return getField(MEASURE_2);
    }

    public void setMeasure2(Double measure2) {
        setField(MEASURE_2, measure2);
    }

    public String getObservationInstrument() {
        return getField(OBSERVATION_INSTRUMENT);
    }

    public void setObservationInstrument(String observationInstrument) {
        setField(OBSERVATION_INSTRUMENT, observationInstrument);
    }

    public Long getRelatedParentRecordId() {
        return getField(RELATED_PARENT_RECORD_ID);
    }

    public void setRelatedParentRecordId(Long relatedParentRecordId) {
        setField(RELATED_PARENT_RECORD_ID, relatedParentRecordId);
    }

    /**
     * StudyTask and RelatedParentRecordId hold Long numbers. This class stores them as given and
     * does no lookup or check against other records.
     */
    public Long getStudyTask() {
        return getField(STUDY_TASK);
    }

    public void setStudyTask(Long studyTask) {
        setField(STUDY_TASK, studyTask);
    }

    /**
     * Returns a boxed Double. A null value throws a NullPointerException if the caller unboxes it
     * into a primitive double.
     */
    public Double getTumorVolume() {
        return getField(TUMOR_VOLUME);
    }

    public void setTumorVolume(Double tumorVolume) {
        setField(TUMOR_VOLUME, tumorVolume);
    }

    public String getVeloxLastModifiedBy() {
        return getField(VELOX_LAST_MODIFIED_BY);
    }

    public Long getVeloxLastModifiedDate() {
        return getField(VELOX_LAST_MODIFIED_DATE);
    }

    public Double getWidth() {
        return getField(WIDTH);
    }

    public void setWidth(Double width) {
        setField(WIDTH, width);
    }
}
