/*
 * Presents a "StudyGroup" record through typed accessors over the backing RecordModel, reading and
 * writing each field by its key constant. It holds no state of its own and computes nothing, so
 * the group name, group ID, subject count and subgroup text are stored exactly as callers set
 * them.
 */
package com.renlavex.datagenerator.studydesign;

import com.renlavex.sapio.commons.exemplar.recordmodel.annotation.ExemplarDataTypeModel;
import com.renlavex.sapio.commons.exemplar.recordmodel.record.AbstractRecordModelWrapper;
import com.renlavex.sapio.commons.exemplar.recordmodel.record.RecordModel;

/**
* Study Group model
*/
@ExemplarDataTypeModel(dataTypeName = StudyGroupModel.DATA_TYPE_NAME)
public class StudyGroupModel extends AbstractRecordModelWrapper {

    public static final String DATA_TYPE_NAME = "StudyGroup";
    public static final String CREATED_BY = "CreatedBy";
    public static final String DATA_RECORD_NAME = "DataRecordName";
    public static final String DATE_CREATED = "DateCreated";
    /**
     * NUMBER_OF_SUBJECTS is stored as its own field; nothing in this class ties it to a count of
     * actual subject records.
     */
    public static final String NUMBER_OF_SUBJECTS = "NumberOfSubjects";
    public static final String RECORD_ID = "RecordId";
    public static final String RELATED_PARENT_RECORD_ID = "RelatedParentRecordId";
    public static final String STUDY_GROUP_ID = "StudyGroupId";
    public static final String STUDY_GROUP_NAME = "StudyGroupName";
    public static final String SUBGROUPS = "Subgroups";
    public static final String VELOX_LAST_MODIFIED_BY = "VeloxLastModifiedBy";
    public static final String VELOX_LAST_MODIFIED_DATE = "VeloxLastModifiedDate";

    /**
     * All state lives in the backing model passed to the superclass; the constructor adds nothing.
     */
    protected StudyGroupModel(final RecordModel backingModel) {
        super(backingModel);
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

    /**
     * Returns the Integer from the backing model; if that is null, unboxing it into an int throws
     * NullPointerException.
     */
    public Integer getNumberOfSubjects() {
        return (Integer) getField(NUMBER_OF_SUBJECTS);
    }

    public void setNumberOfSubjects(final Integer value) {
        setField(NUMBER_OF_SUBJECTS, value);
    }

    public Long getRelatedParentRecordId() {
        return (Long) getField(RELATED_PARENT_RECORD_ID);
    }

    public void setRelatedParentRecordId(final Long value) {
        setField(RELATED_PARENT_RECORD_ID, value);
    }

    /**
     * StudyGroupId is an Integer field, separate from the Long record ID constants, so the two
     * cannot be copied into each other without conversion.
     */
    public Integer getStudyGroupId() {
        return (Integer) getField(STUDY_GROUP_ID);
    }

    public void setStudyGroupId(final Integer value) {
        setField(STUDY_GROUP_ID, value);
    }

    public String getStudyGroupName() {
        return (String) getField(STUDY_GROUP_NAME);
    }

    public void setStudyGroupName(final String value) {
        setField(STUDY_GROUP_NAME, value);
    }

    /**
     * Subgroups is held as a single String; this class does not parse or check any list structure
     * inside it.
     */
    public String getSubgroups() {
        return (String) getField(SUBGROUPS);
    }

    public void setSubgroups(final String value) {
        setField(SUBGROUPS, value);
    }

    public String getVeloxLastModifiedBy() {
        return (String) getField(VELOX_LAST_MODIFIED_BY);
    }

    public Long getVeloxLastModifiedDate() {
        return (Long) getField(VELOX_LAST_MODIFIED_DATE);
    }
}
