/*
 * Gives typed access to records of the SynergyChange data type by wrapping a generic record model.
 * Each getter reads a raw value through getField under one of the field-name constants and casts
 * it to Boolean, String or Long, and each setter writes the value unchanged through setField.
 * Fields with no setter here, such as CreatedBy, DateCreated and the VeloxLastModified pair, can
 * only be read through this wrapper.
 */
package com.renlavex.synergy.recmodel;

import com.renlavex.sapio.commons.exemplar.recordmodel.annotation.ExemplarDataTypeModel;
import com.renlavex.sapio.commons.exemplar.recordmodel.record.AbstractRecordModelWrapper;
import com.renlavex.sapio.commons.exemplar.recordmodel.record.RecordModel;

/**
 * The annotation ties this wrapper to the data type by the same DATA_TYPE_NAME constant, so the
 * two cannot drift apart.
 */
@ExemplarDataTypeModel(dataTypeName = SynergyChangeModel.DATA_TYPE_NAME)
public class SynergyChangeModel extends AbstractRecordModelWrapper {

    /** The data type name */
    public static final String DATA_TYPE_NAME = "SynergyChange";

    /** Field names */
    public static final String APPLIED = "Applied";
    public static final String CREATED_BY = "CreatedBy";
    public static final String DATA_RECORD_NAME = "DataRecordName";
    public static final String DATE_CREATED = "DateCreated";
    public static final String DATE_OF_IMPORT = "DateOfImport";
    public static final String DESCRIPTION = "Description";
    public static final String DEVELOPER = "Developer";
    public static final String JSON = "JSON";
    public static final String OVERWRITTEN = "Overwritten";
    public static final String OVERWRITTEN_BY_REC_ID = "OverwrittenByRecId";
    public static final String RECORD_ID = "RecordId";
    public static final String RELEASE_TAG = "ReleaseTag";
    public static final String TICKET = "Ticket";
    public static final String VELOX_LAST_MODIFIED_BY = "VeloxLastModifiedBy";
    public static final String VELOX_LAST_MODIFIED_DATE = "VeloxLastModifiedDate";

    /**
     * The constructor is protected, so instances come from a subclass or from code in this package
     * rather than from arbitrary callers.
     */
    protected SynergyChangeModel(RecordModel backingModel) {
        super(backingModel);
    }

    public Boolean getApplied() {
        // A null field value casts to null, so callers must handle null rather than assume false;
        // a stored value of another type throws ClassCastException here.
        return (Boolean) getField(APPLIED);
    }

    public void setApplied(Boolean value) {
        setField(APPLIED, value);
    }

    public String getCreatedBy() {
        return (String) getField(CREATED_BY);
    }

    public String getDataRecordName() {
        return (String) getField(DATA_RECORD_NAME);
    }

    /**
     * Dates are held as Long, and the wrapper does no conversion of these values.
     */
    public Long getDateCreated() {
        return (Long) getField(DATE_CREATED);
    }

    public Long getDateOfImport() {
        return (Long) getField(DATE_OF_IMPORT);
    }

    public void setDateOfImport(Long value) {
        setField(DATE_OF_IMPORT, value);
    }

    public String getDescription() {
        return (String) getField(DESCRIPTION);
    }

    public void setDescription(String value) {
        setField(DESCRIPTION, value);
    }

    public String getDeveloper() {
        return (String) getField(DEVELOPER);
    }

    public void setDeveloper(String value) {
        setField(DEVELOPER, value);
    }

    public String getJSON() {
        return (String) getField(JSON);
    }

    public void setJSON(String value) {
        setField(JSON, value);
    }

    public Boolean getOverwritten() {
        return (Boolean) getField(OVERWRITTEN);
    }

    public void setOverwritten(Boolean value) {
        setField(OVERWRITTEN, value);
    }

    public Long getOverwrittenByRecId() {
        return (Long) getField(OVERWRITTEN_BY_REC_ID);
    }

    /**
     * This setter and setOverwritten are independent, so setting one does not change the other.
     */
    public void setOverwrittenByRecId(Long value) {
        setField(OVERWRITTEN_BY_REC_ID, value);
    }

    public String getReleaseTag() {
        return (String) getField(RELEASE_TAG);
    }

    public void setReleaseTag(String value) {
        setField(RELEASE_TAG, value);
    }

    public String getTicket() {
        return (String) getField(TICKET);
    }

    public void setTicket(String value) {
        setField(TICKET, value);
    }

    public String getVeloxLastModifiedBy() {
        return (String) getField(VELOX_LAST_MODIFIED_BY);
    }

    /**
     * Like getDateCreated, this returns the raw Long and has no matching setter.
     */
    public Long getVeloxLastModifiedDate() {
        return (Long) getField(VELOX_LAST_MODIFIED_DATE);
    }

}
