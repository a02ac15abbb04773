/*
 * Wraps a StudyTaskGroup record so that callers can read and write its fields as typed properties.
 * Every accessor forwards a constant field name to the inherited getField or setField, casting
 * reads to String or Long. The class adds no logic or state of its own, so the RecordModel passed
 * in is the single store. Assignment, description, schedule dates, study id, status and type are
 * writable, while the creation and modification fields are read-only here.
 */
package com.renlavex.datagenerator.studydesign;

import com.renlavex.sapio.commons.exemplar.recordmodel.annotation.ExemplarDataTypeModel;
import com.renlavex.sapio.commons.exemplar.recordmodel.record.AbstractRecordModelWrapper;
import com.renlavex.sapio.commons.exemplar.recordmodel.record.RecordModel;

/**
 * The annotation's value is DATA_TYPE_NAME, which ties this class to that data type.
 */
@ExemplarDataTypeModel(dataTypeName = StudyTaskGroupModel.DATA_TYPE_NAME)
public class StudyTaskGroupModel extends AbstractRecordModelWrapper {
    public static final String DATA_TYPE_NAME = "StudyTaskGroup";

    public static final String ASSIGNED_GROUP = "AssignedGroup";
    public static final String ASSIGNED_USER = "AssignedUser";
    public static final String CREATED_BY = "CreatedBy";
    public static final String DATA_RECORD_NAME = "DataRecordName";
    public static final String DATE_CREATED = "DateCreated";
    public static final String DESCRIPTION = "Description";
    /**
     * FormattedScheduleDate is a String stored alongside the Long ScheduleDate. Nothing here keeps
     * the two in step, so setting one leaves the other as it was.
     */
    public static final String FORMATTED_SCHEDULE_DATE = "FormattedScheduleDate";
    /**
     * PerformStudyTask and RecordId have name constants but no accessor in this class.
     */
    public static final String PERFORM_STUDY_TASK = "PerformStudyTask";
    public static final String RECORD_ID = "RecordId";
    public static final String SCHEDULE_DATE = "ScheduleDate";
    public static final String SCHEDULE_END_DATE = "ScheduleEndDate";
    public static final String STUDY_ID = "StudyId";
    public static final String TASK_STATUS = "TaskStatus";
    public static final String TASK_TYPE = "TaskType";
    public static final String VELOX_LAST_MODIFIED_BY = "VeloxLastModifiedBy";
    public static final String VELOX_LAST_MODIFIED_DATE = "VeloxLastModifiedDate";

    /**
     * The constructor is protected, and the model it receives backs every getter and setter below.
     */
    protected StudyTaskGroupModel(RecordModel backingModel) {
        super(backingModel);
    }

    // Property getters and setters:
    public String getAssignedGroup() {
        return (String) getField(ASSIGNED_GROUP);
    }

    public void setAssignedGroup(String assignedGroup) {
        setField(ASSIGNED_GROUP, assignedGroup);
    }

    public String getAssignedUser() {
        return (String) getField(ASSIGNED_USER);
    }

    public void setAssignedUser(String assignedUser) {
        setField(ASSIGNED_USER, assignedUser);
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

    public String getDescription() {
        return (String) getField(DESCRIPTION);
    }

    public void setDescription(String description) {
        setField(DESCRIPTION, description);
    }

    public String getFormattedScheduleDate() {
        return (String) getField(FORMATTED_SCHEDULE_DATE);
    }

    /**
     * The value is stored exactly as given, with no parsing or formatting done here.
     */
    public void setFormattedScheduleDate(String scheduleDescription) {
        setField(FORMATTED_SCHEDULE_DATE, scheduleDescription);
    }

    public Long getScheduleDate() {
        return (Long) getField(SCHEDULE_DATE);
    }

    public void setScheduleDate(Long scheduleDate) {
        setField(SCHEDULE_DATE, scheduleDate);
    }

    /**
     * ScheduleEndDate is set independently of ScheduleDate, and this class makes no check that the
     * end comes after the start.
     */
    public Long getScheduleEndDate() {
        return (Long) getField(SCHEDULE_END_DATE);
    }

    public void setScheduleEndDate(Long scheduleEndDate) {
        setField(SCHEDULE_END_DATE, scheduleEndDate);
    }

    /**
     * StudyId is a String in this type, whereas StudyTaskObservation keeps a Long StudyRecordId.
     * The two are separate fields.
     */
    public String getStudyId() {
        return (String) getField(STUDY_ID);
    }

    public void setStudyId(String studyId) {
        setField(STUDY_ID, studyId);
    }

    /**
     * Status and type are free Strings here. No set of allowed values is enforced by this class.
     */
    public String getTaskStatus() {
        return (String) getField(TASK_STATUS);
    }

    public void setTaskStatus(String taskStatus) {
        setField(TASK_STATUS, taskStatus);
    }

    public String getTaskType() {
        return (String) getField(TASK_TYPE);
    }

    public void setTaskType(String taskType) { setField(TASK_TYPE, taskType); }

    public String getVeloxLastModifiedBy() {
        return (String) getField(VELOX_LAST_MODIFIED_BY);
    }

    public Long getVeloxLastModifiedDate() {
        return (Long) getField(VELOX_LAST_MODIFIED_DATE);
    }
}
