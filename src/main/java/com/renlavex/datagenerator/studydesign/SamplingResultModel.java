/*
 * Wraps a backing RecordModel of the "SamplingResult" data type in typed getters and setters. Each
 * one reads or writes a single field by its string key through the inherited getField and
 * setField. The annotation ties the class to DATA_TYPE_NAME, and the public key constants let
 * other code name the same fields without retyping the strings.
 */
package com.renlavex.datagenerator.studydesign;

import com.renlavex.sapio.commons.exemplar.recordmodel.annotation.ExemplarDataTypeModel;
import com.renlavex.sapio.commons.exemplar.recordmodel.record.AbstractRecordModelWrapper;
import com.renlavex.sapio.commons.exemplar.recordmodel.record.RecordModel;

/**
* Sampling Result Model
*/
@ExemplarDataTypeModel(dataTypeName = SamplingResultModel.DATA_TYPE_NAME)
public class SamplingResultModel extends AbstractRecordModelWrapper {

    /**
     * Must match the data type name the annotation reports; the annotation reads this constant, so
     * the two cannot drift apart.
     */
    public static final String DATA_TYPE_NAME = "SamplingResult";
    public static final String BIOLOGICAL_MATRIX = "BiologicalMatrix";
    public static final String COLLECTION_COMMENTS = "CollectionComments";
    public static final String COLLECTION_RESULT = "CollectionResult";
    public static final String CREATED_BY = "CreatedBy";
    public static final String DATA_RECORD_NAME = "DataRecordName";
    public static final String DATE_COMPLETED = "DateCompleted";
    public static final String DATE_CREATED = "DateCreated";
    /**
     * RECORD_ID has a key constant here but no accessor in this class.
     */
    public static final String RECORD_ID = "RecordId";
    public static final String RELATED_PARENT_RECORD_ID = "RelatedParentRecordId";
    public static final String SAMPLE_RECORD_ID = "SampleRecordId";
    public static final String SAMPLING_RECORD_ID = "SamplingRecordId";
    public static final String SAMPLING_SPLIT_NUMBER = "SamplingSplitNumber";
    public static final String SKIP_TASK_REASON = "SkipTaskReason";
    public static final String VELOX_LAST_MODIFIED_BY = "VeloxLastModifiedBy";
    public static final String VELOX_LAST_MODIFIED_DATE = "VeloxLastModifiedDate";

    /**
     * Protected, so instances come from subclasses or code in this package rather than from
     * arbitrary callers; all state lives in the backing model passed to the superclass.
     */
    protected SamplingResultModel(final RecordModel backingModel) {
        super(backingModel);
    }

    public String getBiologicalMatrix() {
        // The cast assumes the stored value is a String; a value of another type raises
        // ClassCastException here rather than at the caller.
        return (String) getField(BIOLOGICAL_MATRIX);
    }

    public void setBiologicalMatrix(final String value) {
        setField(BIOLOGICAL_MATRIX, value);
    }

    public String getCollectionComments() {
        return (String) getField(COLLECTION_COMMENTS);
    }

    public void setCollectionComments(final String value) {
        setField(COLLECTION_COMMENTS, value);
    }

    public String getCollectionResult() {
        return (String) getField(COLLECTION_RESULT);
    }

    public void setCollectionResult(final String value) {
        setField(COLLECTION_RESULT, value);
    }

    /**
     * The creator, creation date and last-modified fields have only getters here, so this class
     * offers no way to write them.
     */
    public String getCreatedBy() {
        return (String) getField(CREATED_BY);
    }

    public String getDataRecordName() {
        return (String) getField(DATA_RECORD_NAME);
    }

    /**
     * Date fields are handled as raw Long values; this class does no time zone or unit conversion.
     */
    public Long getDateCompleted() {
        return (Long) getField(DATE_COMPLETED);
    }

    public void setDateCompleted(final Long value) {
        setField(DATE_COMPLETED, value);
    }

    public Long getDateCreated() {
        return (Long) getField(DATE_CREATED);
    }

    public Long getRelatedParentRecordId() {
        return (Long) getField(RELATED_PARENT_RECORD_ID);
    }

    public void setRelatedParentRecordId(final Long value) {
        setField(RELATED_PARENT_RECORD_ID, value);
    }

    public Long getSampleRecordId() {
        return (Long) getField(SAMPLE_RECORD_ID);
    }

    public void setSampleRecordId(final Long value) {
        setField(SAMPLE_RECORD_ID, value);
    }

    public Long getSamplingRecordId() {
        return (Long) getField(SAMPLING_RECORD_ID);
    }

    public void setSamplingRecordId(final Long value) {
        setField(SAMPLING_RECORD_ID, value);
    }

    /**
     * The split number is an Integer while the record ID fields are Long, so callers copying
     * values between them must not mix up the cast types.
     */
    public Integer getSamplingSplitNumber() {
        return (Integer) getField(SAMPLING_SPLIT_NUMBER);
    }

    public void setSamplingSplitNumber(final Integer value) {
        setField(SAMPLING_SPLIT_NUMBER, value);
    }

    public String getSkipTaskReason() {
        return (String) getField(SKIP_TASK_REASON);
    }

    public void setSkipTaskReason(final String value) {
        setField(SKIP_TASK_REASON, value);
    }

    public String getVeloxLastModifiedBy() {
        return (String) getField(VELOX_LAST_MODIFIED_BY);
    }

    public Long getVeloxLastModifiedDate() {
        return (Long) getField(VELOX_LAST_MODIFIED_DATE);
    }
}
