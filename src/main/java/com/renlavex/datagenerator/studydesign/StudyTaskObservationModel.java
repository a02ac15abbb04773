/*
 * Exposes a StudyTaskObservation record as typed properties split into two groups of fields. The
 * first group uses plain names such as DateCompleted and SkipTaskReason. The second uses names
 * prefixed with BodyMass., which are passed to getField and setField with the prefix intact. Every
 * accessor casts or forwards through the inherited methods, so the wrapped RecordModel holds all
 * data. Audit fields at both levels can only be read.
 */
package com.renlavex.datagenerator.studydesign;

import com.renlavex.sapio.commons.exemplar.recordmodel.annotation.ExemplarDataTypeModel;
import com.renlavex.sapio.commons.exemplar.recordmodel.record.AbstractRecordModelWrapper;
import com.renlavex.sapio.commons.exemplar.recordmodel.record.RecordModel;

/**
 * The annotation takes DATA_TYPE_NAME as its value, which ties this class to that data type.
 */
@ExemplarDataTypeModel(dataTypeName = StudyTaskObservationModel.DATA_TYPE_NAME)
public class StudyTaskObservationModel extends AbstractRecordModelWrapper {
    public static final String DATA_TYPE_NAME = "StudyTaskObservation";

    /**
     * The BodyMass. prefix is part of the string given to getField, so the backing model must
     * resolve the whole dotted name. Dropping the prefix would address a different field, e.g.
     * CreatedBy instead of BodyMass.CreatedBy.
     */
    public static final String BODY_MASS_CREATED_BY = "BodyMass.CreatedBy";
    public static final String BODY_MASS_DATA_RECORD_NAME = "BodyMass.DataRecordName";
    public static final String BODY_MASS_DATE_CREATED = "BodyMass.DateCreated";
    /**
     * Mass is the only Double field. Mass and MassUnits are set separately, and nothing here
     * converts the number when the units change.
     */
    public static final String BODY_MASS_MASS = "BodyMass.Mass";
    public static final String BODY_MASS_MASS_UNITS = "BodyMass.MassUnits";
    public static final String BODY_MASS_OBSERVATION_INSTRUMENT = "BodyMass.ObservationInstrument";
    public static final String BODY_MASS_RECORD_ID = "BodyMass.RecordId";
    public static final String BODY_MASS_RELATED_PARENT_RECORD_ID = "BodyMass.RelatedParentRecordId";
    /**
     * BodyMass.StudyTask and the top-level StudyTask are separate Long fields with their own
     * setters, so writing one leaves the other unchanged.
     */
    public static final String BODY_MASS_STUDY_TASK = "BodyMass.StudyTask";
    public static final String BODY_MASS_VELOX_LAST_MODIFIED_BY = "BodyMass.VeloxLastModifiedBy";
    public static final String BODY_MASS_VELOX_LAST_MODIFIED_DATE = "BodyMass.VeloxLastModifiedDate";
    public static final String CREATED_BY = "CreatedBy";
    public static final String DATA_RECORD_NAME = "DataRecordName";
    /**
     * DateCompleted and SkipTaskReason are both writable and independent. Setting one does not
     * clear the other.
     */
    public static final String DATE_COMPLETED = "DateCompleted";
    public static final String DATE_CREATED = "DateCreated";
    public static final String RECORD_ID = "RecordId";
    public static final String RELATED_PARENT_RECORD_ID = "RelatedParentRecordId";
    public static final String SKIP_TASK_REASON = "SkipTaskReason";
    public static final String STUDY_RECORD_ID = "StudyRecordId";
    public static final String STUDY_TASK = "StudyTask";
    public static final String VELOX_LAST_MODIFIED_BY = "VeloxLastModifiedBy";
    public static final String VELOX_LAST_MODIFIED_DATE = "VeloxLastModifiedDate";

    /**
     * The constructor is protected, and the given model backs both the prefixed and the plain
     * accessors.
     */
    protected StudyTaskObservationModel(RecordModel backingModel) {
        super(backingModel);
    }

    // Property getters and setters:
    public String getBodyMassCreatedBy() {
        return (String) getField(BODY_MASS_CREATED_BY);
    }

    public String getBodyMassDataRecordName() {
        return (String) getField(BODY_MASS_DATA_RECORD_NAME);
    }

    public Long getBodyMassDateCreated() {
        return (Long) getField(BODY_MASS_DATE_CREATED);
    }

    /**
     * A stored Integer such as 70, or a Float, fails this cast with ClassCastException rather than
     * widening to Double.
     */
    public Double getBodyMassMass() {
        return (Double) getField(BODY_MASS_MASS);
    }

    public void setBodyMassMass(Double mass) {
        setField(BODY_MASS_MASS, mass);
    }

    public String getBodyMassMassUnits() {
        return (String) getField(BODY_MASS_MASS_UNITS);
    }

    public void setBodyMassMassUnits(String massUnits) {
        setField(BODY_MASS_MASS_UNITS, massUnits);
    }

    public String getBodyMassObservationInstrument() {
        return (String) getField(BODY_MASS_OBSERVATION_INSTRUMENT);
    }

    public void setBodyMassObservationInstrument(String observationInstrument) {
        setField(BODY_MASS_OBSERVATION_INSTRUMENT, observationInstrument);
    }

    public Long getBodyMassRecordId() {
        return (Long) getField(BODY_MASS_RECORD_ID);
    }

    public Long getBodyMassRelatedParentRecordId() {
        return (Long) getField(BODY_MASS_RELATED_PARENT_RECORD_ID);
    }

    /**
     * This setter writes only the BodyMass. copy of the related parent id. The top-level
     * RelatedParentRecordId keeps its own value.
     */
    public void setBodyMassRelatedParentRecordId(Long bodyMassRelatedParentRecordId) {
        setField(BODY_MASS_RELATED_PARENT_RECORD_ID, bodyMassRelatedParentRecordId);
    }

    public Long getBodyMassStudyTask() {
        return (Long) getField(BODY_MASS_STUDY_TASK);
    }

    public void setBodyMassStudyTask(Long bodyMassStudyTask) {
        setField(BODY_MASS_STUDY_TASK, bodyMassStudyTask);
    }

    public String getBodyMassVeloxLastModifiedBy() {
        return (String) getField(BODY_MASS_VELOX_LAST_MODIFIED_BY);
    }

    public Long getBodyMassVeloxLastModifiedDate() {
        return (Long) getField(BODY_MASS_VELOX_LAST_MODIFIED_DATE);
    }

    public String getCreatedBy() {
        return (String) getField(CREATED_BY);
    }

    public String getDataRecordName() {
        return (String) getField(DATA_RECORD_NAME);
    }

    public Long getDateCompleted() { return (Long) getField(DATE_COMPLETED); }

    public void setDateCompleted(Long dateCompleted) { setField(DATE_COMPLETED, dateCompleted); }

    public Long getDateCreated() {
        return (Long) getField(DATE_CREATED);
    }

    public Long getRelatedParentRecordId() {
        return (Long) getField(RELATED_PARENT_RECORD_ID);
    }

    /**
     * This setter writes the top-level RelatedParentRecordId, not the BodyMass. field of the same
     * name.
     */
    public void setRelatedParentRecordId(Long relatedTestOrderRecordId) {
        setField(RELATED_PARENT_RECORD_ID, relatedTestOrderRecordId);
    }

    public String getSkipTaskReason() {
        return (String) getField(SKIP_TASK_REASON);
    }

    public void setSkipTaskReason(String skipTaskReason) {
        setField(SKIP_TASK_REASON, skipTaskReason);
    }

    /**
     * StudyRecordId is a Long id. This class neither checks it nor loads the study it names.
     */
    public Long getStudyRecordId() {
        return (Long) getField(STUDY_RECORD_ID);
    }

    public void setStudyRecordId(Long studyRecordId) {
        setField(STUDY_RECORD_ID, studyRecordId);
    }

    public Long getStudyTask() {
        return (Long) getField(STUDY_TASK);
    }

    /**
     * The setter writes the top-level StudyTask field. setBodyMassStudyTask must be called
     * separately if the prefixed field should match.
     */
    public void setStudyTask(Long studyTask) {
        setField(STUDY_TASK, studyTask);
    }

    public String getVeloxLastModifiedBy() {
        return (String) getField(VELOX_LAST_MODIFIED_BY);
    }

    public Long getVeloxLastModifiedDate() { return (Long) getField(VELOX_LAST_MODIFIED_DATE); }
}
