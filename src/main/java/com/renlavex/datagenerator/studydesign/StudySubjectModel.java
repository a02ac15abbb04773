/*
 * Presents a StudySubject record through typed getters and setters. Each one forwards a constant
 * field name to the inherited getField or setField and casts the result. No state lives in this
 * class beyond the wrapped RecordModel. Subject and StudyGroup have name constants but no accessor
 * here, and the audit fields can only be read.
 */
package com.renlavex.datagenerator.studydesign;

import com.renlavex.sapio.commons.exemplar.recordmodel.annotation.ExemplarDataTypeModel;
import com.renlavex.sapio.commons.exemplar.recordmodel.record.AbstractRecordModelWrapper;
import com.renlavex.sapio.commons.exemplar.recordmodel.record.RecordModel;

/**
 * Binds this wrapper to the data type named by DATA_TYPE_NAME.
 */
@ExemplarDataTypeModel(dataTypeName = StudySubjectModel.DATA_TYPE_NAME)
public class StudySubjectModel extends AbstractRecordModelWrapper {
    public static final String DATA_TYPE_NAME = "StudySubject";

    public static final String CREATED_BY = "CreatedBy";
    public static final String DATA_RECORD_NAME = "DataRecordName";
    public static final String DATE_CREATED = "DateCreated";
    public static final String GENDER = "Gender";
    /**
     * Among the accessors here, GroupId is the only field read and written as an Integer. The
     * others are String or Long.
     */
    public static final String GROUP_ID = "GroupId";
    public static final String RECORD_ID = "RecordId";
    public static final String SPECIES = "Species";
    public static final String STUDY_GROUP = "StudyGroup";
    public static final String STUDY_SUBJECT_ID = "StudySubjectID";
    public static final String SUBJECT = "Subject";
    public static final String SUBJECT_STATUS = "SubjectStatus";
    public static final String VELOX_LAST_MODIFIED_BY = "VeloxLastModifiedBy";
    public static final String VELOX_LAST_MODIFIED_DATE = "VeloxLastModifiedDate";

    /**
     * The constructor is protected and keeps the given model as the store that every accessor
     * reads from and writes to.
     */
    protected StudySubjectModel(RecordModel backingModel) {
        super(backingModel);
    }

    // Property getters and setters:
    public String getCreatedBy() {
        return (String) getField(CREATED_BY);
    }

    public String getDataRecordName() {
        return (String) getField(DATA_RECORD_NAME);
    }

    public Long getDateCreated() {
        return (Long) getField(DATE_CREATED);
    }

    public String getGender() {
        return (String) getField(GENDER);
    }

    public void setGender(String gender) {
        setField(GENDER, gender);
    }

    /**
     * A stored value of another numeric type, such as a Long 5, makes this cast throw
     * ClassCastException rather than convert. A null result must not be unboxed into an int.
     */
    public Integer getGroupId() {
        return (Integer) getField(GROUP_ID);
    }

    public void setGroupId(Integer groupId) {
        setField(GROUP_ID, groupId);
    }

    public String getSpecies() {
        return (String) getField(SPECIES);
    }

    public void setSpecies(String species) {
        setField(SPECIES, species);
    }

    /**
     * StudySubjectID is a String that callers set. It is separate from RecordId, which this class
     * names but never reads.
     */
    public String getStudySubjectID() {
        return (String) getField(STUDY_SUBJECT_ID);
    }

    public void setStudySubjectID(String studySubjectID) {
        setField(STUDY_SUBJECT_ID, studySubjectID);
    }

    public String getSubjectStatus() {
        return (String) getField(SUBJECT_STATUS);
    }

    public void setSubjectStatus(String subjectStatus) {
        setField(SUBJECT_STATUS, subjectStatus);
    }

    public String getVeloxLastModifiedBy() {
        return (String) getField(VELOX_LAST_MODIFIED_BY);
    }

    public Long getVeloxLastModifiedDate() { return (Long) getField(VELOX_LAST_MODIFIED_DATE); }
}
