/*
 * Gives typed access to the fields of a DosingResult data record by wrapping a RecordModel. Each
 * getter and setter pairs getField or setField with one field-name constant. Getters cast to their
 * declared type, so a value of another type in the record throws ClassCastException. The record
 * carries agent, dose, formulation and route details copied alongside result fields. These include
 * actual, expected and base dose, completion date, comments, skip reason, study task, material
 * tracking and treatment references. The creator, creation date, record name and last-modified
 * fields are readable only.
 */
package com.renlavex.datagenerator.studydesign;

import com.renlavex.sapio.commons.exemplar.recordmodel.annotation.ExemplarDataTypeModel;
import com.renlavex.sapio.commons.exemplar.recordmodel.record.AbstractRecordModelWrapper;
import com.renlavex.sapio.commons.exemplar.recordmodel.record.RecordModel;

/**
 * The binding uses DATA_TYPE_NAME, so the constant and the data type must match for the wrapper to
 * apply.
 */
@ExemplarDataTypeModel(dataTypeName = DosingResultModel.DATA_TYPE_NAME)
public class DosingResultModel extends AbstractRecordModelWrapper {

  public static final String DATA_TYPE_NAME = "DosingResult";
  /**
   * ActualDose, BaseDosage and ExpectedDose are three separate Double fields; nothing in this
   * class derives one from another, so each must be set on its own.
   */
  public static final String ACTUAL_DOSE = "ActualDose";
  public static final String AGENT_NAME = "AgentName";
  public static final String AGENT_TYPE = "AgentType";
  public static final String BASE_DOSAGE = "BaseDosage";
  public static final String CREATED_BY = "CreatedBy";
  public static final String DATA_RECORD_NAME = "DataRecordName";
  /**
   * DateCompleted is the only date field here with a setter; DateCreated and VeloxLastModifiedDate
   * can only be read.
   */
  public static final String DATE_COMPLETED = "DateCompleted";
  public static final String DATE_CREATED = "DateCreated";
  public static final String DOSE_COMMENTS = "DoseComments";
  public static final String DOSE_RESULT = "DoseResult";
  public static final String DOSE_TYPE = "DoseType";
  public static final String DOSE_UNIT = "DoseUnit";
  public static final String EXPECTED_DOSE = "ExpectedDose";
  public static final String FORMULATION = "Formulation";
  /**
   * MaterialTracking and StudyTask are read and written as Long values, the same type as the
   * record-id fields.
   */
  public static final String MATERIAL_TRACKING = "MaterialTracking";
  public static final String RECORD_ID = "RecordId";
  public static final String RELATED_PARENT_RECORD_ID = "RelatedParentRecordId";
  public static final String ROUTE_OF_ADMINISTRATION = "RouteOfAdministration";
  public static final String SKIP_TASK_REASON = "SkipTaskReason";
  public static final String STUDY_TASK = "StudyTask";
  /**
   * TreatmentId is text and TreatmentRecordId is a Long; setting one does not update the other.
   */
  public static final String TREATMENT_ID = "TreatmentId";
  public static final String TREATMENT_RECORD_ID = "TreatmentRecordId";
  public static final String VELOX_LAST_MODIFIED_BY = "VeloxLastModifiedBy";
  public static final String VELOX_LAST_MODIFIED_DATE = "VeloxLastModifiedDate";

  /**
   * Protected constructor; all reads and writes are forwarded to backingModel.
   */
  protected DosingResultModel(final RecordModel backingModel) {
    super(backingModel);
  }

  /**
   * Boxed Double; a null field comes back as null, and unboxing it into a primitive double throws
   * NullPointerException.
   */
  public Double getActualDose() {
    return (Double) getField(ACTUAL_DOSE);
  }

  public void setActualDose(final Double value) {
    setField(ACTUAL_DOSE, value);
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

  public Double getBaseDosage() {
    return (Double) getField(BASE_DOSAGE);
  }

  public void setBaseDosage(final Double value) {
    setField(BASE_DOSAGE, value);
  }

  public String getCreatedBy() {
    return (String) getField(CREATED_BY);
  }

  public String getDataRecordName() {
    return (String) getField(DATA_RECORD_NAME);
  }

  public Long getDateCompleted() {
    return (Long) getField(DATE_COMPLETED);
  }

  /**
   * Takes a boxed Long and forwards it to setField as given, so null is passed through too.
   */
  public void setDateCompleted(final Long value) {
    setField(DATE_COMPLETED, value);
  }

  public Long getDateCreated() {
    return (Long) getField(DATE_CREATED);
  }

  public String getDoseComments() {
    return (String) getField(DOSE_COMMENTS);
  }

  public void setDoseComments(final String value) {
    setField(DOSE_COMMENTS, value);
  }

  public String getDoseResult() {
    return (String) getField(DOSE_RESULT);
  }

  public void setDoseResult(final String value) {
    setField(DOSE_RESULT, value);
  }

  public String getDoseType() {
    return (String) getField(DOSE_TYPE);
  }

  public void setDoseType(final String value) {
    setField(DOSE_TYPE, value);
  }

  public String getDoseUnit() {
    return (String) getField(DOSE_UNIT);
  }

  public void setDoseUnit(final String value) {
    setField(DOSE_UNIT, value);
  }

  public Double getExpectedDose() {
    return (Double) getField(EXPECTED_DOSE);
  }

  public void setExpectedDose(final Double value) {
    setField(EXPECTED_DOSE, value);
  }

  public String getFormulation() {
    return (String) getField(FORMULATION);
  }

  public void setFormulation(final String value) {
    setField(FORMULATION, value);
  }

  public Long getMaterialTracking() {
    return (Long) getField(MATERIAL_TRACKING);
  }

  public void setMaterialTracking(final Long value) {
    setField(MATERIAL_TRACKING, value);
  }

  public Long getRelatedParentRecordId() {
    return (Long) getField(RELATED_PARENT_RECORD_ID);
  }

  public void setRelatedParentRecordId(final Long value) {
    setField(RELATED_PARENT_RECORD_ID, value);
  }

  public String getRouteOfAdministration() {
    return (String) getField(ROUTE_OF_ADMINISTRATION);
  }

  public void setRouteOfAdministration(final String value) {
    setField(ROUTE_OF_ADMINISTRATION, value);
  }

  public String getSkipTaskReason() {
    return (String) getField(SKIP_TASK_REASON);
  }

  /**
   * Stored as free text with no check here on its content or on whether the dose was actually
   * skipped.
   */
  public void setSkipTaskReason(final String value) {
    setField(SKIP_TASK_REASON, value);
  }

  public Long getStudyTask() {
    return (Long) getField(STUDY_TASK);
  }

  public void setStudyTask(final Long value) {
    setField(STUDY_TASK, value);
  }

  public String getTreatmentId() {
    return (String) getField(TREATMENT_ID);
  }

  public void setTreatmentId(final String value) {
    setField(TREATMENT_ID, value);
  }

  /**
   * Returned as a Long through a cast, so a value stored as another number type fails with
   * ClassCastException.
   */
  public Long getTreatmentRecordId() {
    return (Long) getField(TREATMENT_RECORD_ID);
  }

  public void setTreatmentRecordId(final Long value) {
    setField(TREATMENT_RECORD_ID, value);
  }

  public String getVeloxLastModifiedBy() {
    return (String) getField(VELOX_LAST_MODIFIED_BY);
  }

  /**
   * Read only; this wrapper offers no setter for the last-modified fields.
   */
  public Long getVeloxLastModifiedDate() {
    return (Long) getField(VELOX_LAST_MODIFIED_DATE);
  }
}
