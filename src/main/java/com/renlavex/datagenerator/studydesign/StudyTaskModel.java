/*
 * Wraps a StudyTask record as typed properties. Each getter casts the Object returned by the
 * inherited getField, and each setter passes its value straight to setField under a constant field
 * name. Several fields hold Long record ids of related schedules, treatments and materials rather
 * than model objects, so reaching the related record means looking the id up elsewhere. The
 * assignment, schedule-date, study-id, status and type fields use the same names as in
 * StudyTaskGroup. Audit fields are readable only.
 */
package com.renlavex.datagenerator.studydesign;

import com.renlavex.sapio.commons.exemplar.recordmodel.annotation.ExemplarDataTypeModel;
import com.renlavex.sapio.commons.exemplar.recordmodel.record.AbstractRecordModelWrapper;
import com.renlavex.sapio.commons.exemplar.recordmodel.record.RecordModel;

/**
 * The annotation's value comes from DATA_TYPE_NAME, binding this wrapper to that data type.
 */
@ExemplarDataTypeModel(dataTypeName = StudyTaskModel.DATA_TYPE_NAME)
public class StudyTaskModel extends AbstractRecordModelWrapper {
    public static final String DATA_TYPE_NAME = "StudyTask";

    public static final String ASSIGNED_GROUP = "AssignedGroup";
    public static final String ASSIGNED_USER = "AssignedUser";
    /**
     * BiologicalMatrix, DosingAgent and ObservationType are plain Strings. No vocabulary for them
     * is checked here.
     */
    public static final String BIOLOGICAL_MATRIX = "BiologicalMatrix";
    public static final String CREATED_BY = "CreatedBy";
    public static final String DATA_RECORD_NAME = "DataRecordName";
    public static final String DATE_CREATED = "DateCreated";
    public static final String DOSING_AGENT = "DosingAgent";
    /**
     * MeasurementScheduleRecordId, SamplingScheduleRecordId, TreatmentScheduleRecordId and
     * TreatmentRecordId are plain Long values. Setting one neither loads nor checks the record it
     * names.
     */
    public static final String MEASUREMENT_SCHEDULE_RECORD_ID = "MeasurementScheduleRecordId";
    public static final String OBSERVATION_TYPE = "ObservationType";
    public static final String RECORD_ID = "RecordId";
    /**
     * RelatedMaterialRecordId and RelatedMaterialTypeName are written by separate setters. Nothing
     * here keeps the type name consistent with the record id.
     */
    public static final String RELATED_MATERIAL_RECORD_ID = "RelatedMaterialRecordId";
    public static final String RELATED_MATERIAL_TYPE_NAME = "RelatedMaterialTypeName";
    public static final String SAMPLING_SCHEDULE_RECORD_ID = "SamplingScheduleRecordId";
    /**
     * SamplingSplitNumber is the one Integer field in this type. Every other numeric field is a
     * Long.
     */
    public static final String SAMPLING_SPLIT_NUMBER = "SamplingSplitNumber";
    public static final String SCHEDULE_DATE = "ScheduleDate";
    public static final String SCHEDULE_END_DATE = "ScheduleEndDate";
    public static final String STUDY_ID = "StudyId";
    /**
     * StudySchedule is held as a Long, not as a StudyScheduleModel, even though the same text is
     * StudyScheduleModel's DATA_TYPE_NAME.
     */
    public static final String STUDY_SCHEDULE = "StudySchedule";
    public static final String TASK_STATUS = "TaskStatus";
    public static final String TASK_TYPE = "TaskType";
    public static final String TREATMENT_RECORD_ID = "TreatmentRecordId";
    public static final String TREATMENT_SCHEDULE_RECORD_ID = "TreatmentScheduleRecordId";
    public static final String VELOX_LAST_MODIFIED_BY = "VeloxLastModifiedBy";
    public static final String VELOX_LAST_MODIFIED_DATE = "VeloxLastModifiedDate";

    /**
     * The constructor is protected, so instances cannot be made with new from unrelated packages.
     * The model it receives is the only store.
     */
    protected StudyTaskModel(RecordModel backingModel) {
        super(backingModel);
    }

    // Property getters and setters:
    public String getAssignedGroup() {
        // The cast throws ClassCastException if the stored value is not a String, and returns null
        // when the field is empty.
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

    public String getBiologicalMatrix() { return (String) getField(BIOLOGICAL_MATRIX); }

    public void setBiologicalMatrix(String biologicalMatrix) { setField(BIOLOGICAL_MATRIX, biologicalMatrix); }

    public String getCreatedBy() {
        return (String) getField(CREATED_BY);
    }

    public String getDataRecordName() {
        return (String) getField(DATA_RECORD_NAME);
    }

    public Long getDateCreated() {
        return (Long) getField(DATE_CREATED);
    }

    public String getDosingAgent() {
        return (String) getField(DOSING_AGENT);
    }

    public void setDosingAgent(String dosingAgent) {
        setField(DOSING_AGENT, dosingAgent);
    }

    /**
     * The getter returns the stored Long as is. A value held as an Integer, such as 42, would fail
     * this cast rather than widen.
     */
    public Long getMeasurementScheduleRecordId() {
        return (Long) getField(MEASUREMENT_SCHEDULE_RECORD_ID);
    }

    public void setMeasurementScheduleRecordId(Long measurementScheduleRecordId) {
        setField(MEASUREMENT_SCHEDULE_RECORD_ID, measurementScheduleRecordId);
    }

    public String getObservationType() { return (String) getField(OBSERVATION_TYPE); }

    public void setObservationType(String observationType) { setField(OBSERVATION_TYPE, observationType); }

    public Long getRelatedMaterialRecordId() { return (Long) getField(RELATED_MATERIAL_RECORD_ID); }

    public void setRelatedMaterialRecordId(Long relatedMaterialRecordId) { setField(RELATED_MATERIAL_RECORD_ID, relatedMaterialRecordId); }

    public String getRelatedMaterialTypeName() { return (String) getField(RELATED_MATERIAL_TYPE_NAME); }

    public void setRelatedMaterialTypeName(String relatedMaterialTypeName) { setField(RELATED_MATERIAL_TYPE_NAME, relatedMaterialTypeName);}

    public Long getSamplingScheduleRecordId() {
        return (Long) getField(SAMPLING_SCHEDULE_RECORD_ID);
    }

    public void setSamplingScheduleRecordId(Long samplingScheduleRecordId) {
        setField(SAMPLING_SCHEDULE_RECORD_ID, samplingScheduleRecordId);
    }

    /**
     * Unboxing a null split number into an int throws NullPointerException, and a stored Long such
     * as 2L fails this Integer cast.
     */
    public Integer getSamplingSplitNumber() { return (Integer) getField(SAMPLING_SPLIT_NUMBER); }

    public void setSamplingSplitNumber(Integer samplingSplitNumber) { setField(SAMPLING_SPLIT_NUMBER, samplingSplitNumber); }

    public Long getScheduleDate() {
        return (Long) getField(SCHEDULE_DATE);
    }

    /**
     * ScheduleDate and ScheduleEndDate have independent setters, and this class does not check
     * that the end comes after the start.
     */
    public void setScheduleDate(Long scheduleDate) {
        setField(SCHEDULE_DATE, scheduleDate);
    }

    public Long getScheduleEndDate() {
        return (Long) getField(SCHEDULE_END_DATE);
    }

    public void setScheduleEndDate(Long scheduleEndDate) {
        setField(SCHEDULE_END_DATE, scheduleEndDate);
    }

    public String getStudyId() {
        return (String) getField(STUDY_ID);
    }

    public void setStudyId(String studyId) {
        setField(STUDY_ID, studyId);
    }

    /**
     * Only the number stored under StudySchedule is returned. Callers who want the schedule's own
     * fields must obtain that record separately.
     */
    public Long getStudySchedule() {
        return (Long) getField(STUDY_SCHEDULE);
    }

    public void setStudySchedule(Long studySchedule) {
        setField(STUDY_SCHEDULE, studySchedule);
    }

    public String getTaskStatus() {
        return (String) getField(TASK_STATUS);
    }

    public void setTaskStatus(String taskStatus) {
        setField(TASK_STATUS, taskStatus);
    }

    public String getTaskType() {
        return (String) getField(TASK_TYPE);
    }

    /**
     * The setter stores the task type as given, with no check against a fixed list.
     */
    public void setTaskType(String taskType) { setField(TASK_TYPE, taskType); }

    public Long getTreatmentRecordId() { return (Long) getField(TREATMENT_RECORD_ID); }

    public void setTreatmentRecordId(Long treatmentRecordId) { setField(TREATMENT_RECORD_ID, treatmentRecordId); }

    public Long getTreatmentScheduleRecordId() {
        return (Long) getField(TREATMENT_SCHEDULE_RECORD_ID);
    }

    public void setTreatmentScheduleRecordId(Long treatmentScheduleRecordId) {
        setField(TREATMENT_SCHEDULE_RECORD_ID, treatmentScheduleRecordId);
    }

    public String getVeloxLastModifiedBy() {
        return (String) getField(VELOX_LAST_MODIFIED_BY);
    }

    public Long getVeloxLastModifiedDate() {
        return (Long) getField(VELOX_LAST_MODIFIED_DATE);
    }
}
