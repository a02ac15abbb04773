/*
 * Exposes one StudySchedule record as typed Java properties. Each accessor passes a field-name
 * constant to the inherited getField or setField and casts the returned Object to the declared
 * type. The class keeps no state of its own, so every read and write goes through the RecordModel
 * given to the constructor. CreatedBy, DataRecordName, DateCreated and the VeloxLastModified pair
 * have getters only here. RecordId has a name constant but no accessor.
 */
package com.renlavex.datagenerator.studydesign;

import com.renlavex.sapio.commons.exemplar.recordmodel.annotation.ExemplarDataTypeModel;
import com.renlavex.sapio.commons.exemplar.recordmodel.record.AbstractRecordModelWrapper;
import com.renlavex.sapio.commons.exemplar.recordmodel.record.RecordModel;

/**
 * The annotation takes its value from DATA_TYPE_NAME, so changing that constant changes which data
 * type this wrapper is bound to.
 */
@ExemplarDataTypeModel(dataTypeName = StudyScheduleModel.DATA_TYPE_NAME)
public class StudyScheduleModel extends AbstractRecordModelWrapper {
    public static final String DATA_TYPE_NAME = "StudySchedule";

    /**
     * Each constant is the exact field name handed to getField or setField. A misspelt name still
     * compiles, so the compiler will not catch such a typo.
     */
    public static final String ASSIGNEE = "Assignee";
    public static final String CREATED_BY = "CreatedBy";
    public static final String DATA_RECORD_NAME = "DataRecordName";
    public static final String DATE_CREATED = "DateCreated";
    public static final String DAY_TIMES_TO_OMIT = "DayTimesToOmit";
    public static final String DAYS = "Days";
    public static final String EDIT_SCHEDULE = "EditSchedule";
    public static final String NUMBER_OF_CYCLES = "NumberOfCycles";
    public static final String NUMBER_OF_DAYS = "NumberOfDays";
    public static final String RECORD_ID = "RecordId";
    public static final String SCHEDULE_START_DATE = "ScheduleStartDate";
    public static final String SCHEDULE_TYPE = "ScheduleType";
    public static final String SCHEDULED_ITEMS = "ScheduledItems";
    public static final String TIMES = "Times";
    public static final String VELOX_LAST_MODIFIED_BY = "VeloxLastModifiedBy";
    public static final String VELOX_LAST_MODIFIED_DATE = "VeloxLastModifiedDate";

    /**
     * The constructor is protected, so code outside this package and its subclasses cannot build
     * the wrapper with new. The given model backs every accessor below.
     */
    protected StudyScheduleModel(RecordModel backingModel) {
        super(backingModel);
    }

    // Property getters and setters:
    public String getAssignee() {
        // The cast throws ClassCastException if the stored value is not a String. A null value
        // passes through as null.
        return (String) getField(ASSIGNEE);
    }

    public void setAssignee(String assignee) {
        setField(ASSIGNEE, assignee);
    }

    public String getCreatedBy() {
        return (String) getField(CREATED_BY);
    }

    public String getDataRecordName() {
        return (String) getField(DATA_RECORD_NAME);
    }

    public Long getDateCreated() {
        return (Long) getField(DATE_CREATED);
    }

    public String getDayTimesToOmit() {
        return (String) getField(DAY_TIMES_TO_OMIT);
    }

    public void setDayTimesToOmit(String dayTimesToOmit) {
        setField(DAY_TIMES_TO_OMIT, dayTimesToOmit);
    }

    public String getDays() {
        return (String) getField(DAYS);
    }

    public void setDays(String days) {
        setField(DAYS, days);
    }

    /**
     * The value comes back boxed. Unboxing a null into an int throws NullPointerException, and a
     * stored Long such as 3L fails this Integer cast with ClassCastException.
     */
    public Integer getNumberOfCycles() { return (Integer) getField(NUMBER_OF_CYCLES); }

    public void setNumberOfCycles(Integer numberOfCycles) { setField(NUMBER_OF_CYCLES, numberOfCycles); }

    public Integer getNumberOfDays() {
        return (Integer) getField(NUMBER_OF_DAYS);
    }

    public void setNumberOfDays(Integer numberOfDays) {
        setField(NUMBER_OF_DAYS, numberOfDays);
    }

    /**
     * Dates here are Long values, not date objects, and this setter stores whatever Long it
     * receives without a range check of its own.
     */
    public Long getScheduleStartDate() {
        return (Long) getField(SCHEDULE_START_DATE);
    }

    public void setScheduleStartDate(Long scheduleStartDate) {
        setField(SCHEDULE_START_DATE, scheduleStartDate);
    }

    public String getScheduleType() {
        return (String) getField(SCHEDULE_TYPE);
    }

    public void setScheduleType(String scheduleType) {
        setField(SCHEDULE_TYPE, scheduleType);
    }

    /**
     * Scheduled items, days, times and omitted day-times are each held as a single String field.
     * Any structure inside those strings is left to the callers that write and read them.
     */
    public String getScheduledItems() { return (String) getField(SCHEDULED_ITEMS); }

    public void setScheduledItems(String scheduledItems) {
        setField(SCHEDULED_ITEMS, scheduledItems);
    }

    public String getTimes() {
        return (String) getField(TIMES);
    }

    public void setTimes(String times) { setField(TIMES, times); }

    public String getVeloxLastModifiedBy() {
        return (String) getField(VELOX_LAST_MODIFIED_BY);
    }

    public Long getVeloxLastModifiedDate() { return (Long) getField(VELOX_LAST_MODIFIED_DATE); }
}
