/*
 * Gives typed access to one SubjectMeasurementSchedule record by wrapping a RecordModel. Each
 * field is read or written through the inherited getField or setField, using the name held in one
 * of the constants below. The annotation binds the class to the data type named by DATA_TYPE_NAME.
 * Each accessor touches exactly one field, and the class declares no instance fields of its own,
 * so calls need no particular order.
 */
package com.renlavex.datagenerator.studydesign;

import com.renlavex.sapio.commons.exemplar.recordmodel.annotation.ExemplarDataTypeModel;
import com.renlavex.sapio.commons.exemplar.recordmodel.record.AbstractRecordModelWrapper;
import com.renlavex.sapio.commons.exemplar.recordmodel.record.RecordModel;

@ExemplarDataTypeModel(dataTypeName = SubjectMeasurementScheduleModel.DATA_TYPE_NAME)
public class SubjectMeasurementScheduleModel extends AbstractRecordModelWrapper {
    /**
     * The annotation above reads this constant rather than repeating the string, so changing it
     * changes which data type the class binds to.
     */
    public static final String DATA_TYPE_NAME                = "SubjectMeasurementSchedule";

    /**
     * CreatedBy, DataRecordName, DateCreated and the two VeloxLastModified names get getters but
     * no setters here, so they are read-only through this wrapper. RecordId has neither a getter
     * nor a setter and is only a name constant.
     */
    public static final String CREATED_BY                    = "CreatedBy";
    public static final String DATA_RECORD_NAME              = "DataRecordName";
    public static final String DATE_CREATED                  = "DateCreated";
    public static final String GROUP_ID                      = "GroupId";
    public static final String IS_PREDOSE                    = "IsPredose";
    public static final String MEASUREMENT_TYPE              = "MeasurementType";
    public static final String MEASURING_MILLISECONDS        = "MeasuringMilliseconds";
    public static final String RECORD_ID                     = "RecordId";
    public static final String TIMEPOINT_DURATION            = "TimepointDuration";
    public static final String UNITS_OF_MEASURE              = "UnitsOfMeasure";
    public static final String VELOX_LAST_MODIFIED_BY        = "VeloxLastModifiedBy";
    public static final String VELOX_LAST_MODIFIED_DATE      = "VeloxLastModifiedDate";

    /**
     * Protected, so only subclasses or code in this package can build an instance, always around
     * an existing RecordModel that is handed to the superclass.
     */
    protected SubjectMeasurementScheduleModel(RecordModel backingModelIn) {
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

    public Integer getGroupId() {
        return getField(GROUP_ID);
    }

    public void setGroupId(Integer groupId) {
        setField(GROUP_ID, groupId);
    }

    /**
     * Returns a boxed Boolean. If the stored value is null, assigning the result to a primitive
     * boolean throws a NullPointerException.
     */
    public Boolean getIsPredose() {
        return getField(IS_PREDOSE);
    }

    public void setIsPredose(Boolean isPredose) {
        setField(IS_PREDOSE, isPredose);
    }

    public String getMeasurementType() {
        return getField(MEASUREMENT_TYPE);
    }

    public void setMeasurementType(String measurementType) {
        setField(MEASUREMENT_TYPE, measurementType);
    }

    /**
     * MeasuringMilliseconds and TimepointDuration are separate Long fields with separate setters.
     * Neither setter changes or derives the other value.
     */
    public Long getMeasuringMilliseconds() {
        return getField(MEASURING_MILLISECONDS);
    }

    public void setMeasuringMilliseconds(Long measuringMilliseconds) {
        setField(MEASURING_MILLISECONDS, measuringMilliseconds);
    }

    public Long getTimepointDuration() {
        return getField(TIMEPOINT_DURATION);
    }

    public void setTimepointDuration(Long timepointDuration) {
        setField(TIMEPOINT_DURATION, timepointDuration);
    }

    public String getUnitsOfMeasure() {
        return getField(UNITS_OF_MEASURE);
    }

    public void setUnitsOfMeasure(String unitsOfMeasure) {
        setField(UNITS_OF_MEASURE, unitsOfMeasure);
    }

    public String getVeloxLastModifiedBy() {
        return getField(VELOX_LAST_MODIFIED_BY);
    }

    public Long getVeloxLastModifiedDate() {
        return getField(VELOX_LAST_MODIFIED_DATE);
    }
}
