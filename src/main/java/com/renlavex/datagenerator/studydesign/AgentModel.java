/*
 * Gives typed access to the fields of an Agent data record by wrapping a RecordModel. Each getter
 * and setter goes through getField or setField with the matching field-name constant. Getters cast
 * the stored value to their declared type, so a value of another type in the record fails with
 * ClassCastException. The creator, creation date, record name and last-modified fields have
 * getters only.
 */
package com.renlavex.datagenerator.studydesign;

import com.renlavex.sapio.commons.exemplar.recordmodel.annotation.ExemplarDataTypeModel;
import com.renlavex.sapio.commons.exemplar.recordmodel.record.AbstractRecordModelWrapper;
import com.renlavex.sapio.commons.exemplar.recordmodel.record.RecordModel;

/**
 * The annotation reads DATA_TYPE_NAME, so changing that constant's value binds the wrapper to a
 * different data type.
 */
@ExemplarDataTypeModel(dataTypeName = AgentModel.DATA_TYPE_NAME)
public class AgentModel extends AbstractRecordModelWrapper {

  public static final String DATA_TYPE_NAME = "Agent";
  public static final String AGENT_NAME = "AgentName";
  public static final String AGENT_TYPE = "AgentType";
  public static final String CREATED_BY = "CreatedBy";
  public static final String DATA_RECORD_NAME = "DataRecordName";
  public static final String DATE_CREATED = "DateCreated";
  /**
   * RECORD_ID has no accessor in this class; it only names the field for callers.
   */
  public static final String RECORD_ID = "RecordId";
  public static final String RELATED_DATA_TYPE_NAME = "RelatedDataTypeName";
  public static final String RELATED_TYPE_RECORD_ID = "RelatedTypeRecordId";
  public static final String VELOX_LAST_MODIFIED_BY = "VeloxLastModifiedBy";
  public static final String VELOX_LAST_MODIFIED_DATE = "VeloxLastModifiedDate";

  /**
   * Protected, so code outside this package and its subclasses cannot construct the wrapper
   * directly; every read and write goes to backingModel.
   */
  protected AgentModel(final RecordModel backingModel) {
    super(backingModel);
  }

  public String getAgentName() {
    return (String) getField(AGENT_NAME);
  }

  public void setAgentName(final String value) {
    setField(AGENT_NAME, value);
  }

  public String getAgentType() {
    return (String) getField(AGENT_TYPE);
  }

  public void setAgentType(final String value) {
    setField(AGENT_TYPE, value);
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

  public String getRelatedDataTypeName() {
    return (String) getField(RELATED_DATA_TYPE_NAME);
  }

  /**
   * Together with RelatedTypeRecordId this names another record by type and id; the two setters
   * are independent, and nothing here keeps them in step.
   */
  public void setRelatedDataTypeName(final String value) {
    setField(RELATED_DATA_TYPE_NAME, value);
  }

  public Long getRelatedTypeRecordId() {
    return (Long) getField(RELATED_TYPE_RECORD_ID);
  }

  public void setRelatedTypeRecordId(final Long value) {
    setField(RELATED_TYPE_RECORD_ID, value);
  }

  public String getVeloxLastModifiedBy() {
    return (String) getField(VELOX_LAST_MODIFIED_BY);
  }

  public Long getVeloxLastModifiedDate() {
    return (Long) getField(VELOX_LAST_MODIFIED_DATE);
  }
}
