/*
 * Wraps a RecordModel so the fields of a Study record are reached under fixed field names. The
 * start date can be both read and written, the id can only be read and the name can only be
 * written, and all of them go through the parent's getField and setField.
 */
package com.renlavex.datagenerator.studydesign;

import com.renlavex.sapio.commons.exemplar.recordmodel.annotation.ExemplarDataTypeModel;
import com.renlavex.sapio.commons.exemplar.recordmodel.record.AbstractRecordModelWrapper;
import com.renlavex.sapio.commons.exemplar.recordmodel.record.RecordModel;

/**
 * Typed wrapper for the Study data type. Dates are epoch milliseconds held as Long values.
 */
@ExemplarDataTypeModel(dataTypeName = StudyModel.DATA_TYPE_NAME)
public class StudyModel extends AbstractRecordModelWrapper {
    public static final String DATA_TYPE_NAME = "Study";

    /**
     * These names must match the field names of the Study data type, because every accessor passes
     * them on as they stand.
     */
    public static final String STUDY_ID = "StudyId";
    public static final String STUDY_NAME = "StudyName";
    public static final String STUDY_START_DATE = "StudyStartDate";

    protected StudyModel(RecordModel backingModelIn) {
        super(backingModelIn);
    }

    public String getStudyId() {
        return getField(STUDY_ID);
    }

    public void setStudyName(String studyName) {
        setField(STUDY_NAME, studyName);
    }

    /**
     * This returns the same Long that setStudyStartDate stored under STUDY_START_DATE.
     */
    public Long getStudyStartDate() {
        return getField(STUDY_START_DATE);
    }

    public void setStudyStartDate(Long studyStartDate) {
        setField(STUDY_START_DATE, studyStartDate);
    }
}
