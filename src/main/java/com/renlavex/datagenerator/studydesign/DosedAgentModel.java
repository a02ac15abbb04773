/*
 * Gives typed access to the fields of a DosedAgent data record by wrapping a RecordModel. Each
 * getter and setter pairs getField or setField with one of the field-name constants below. Getters
 * cast to their declared type, so a stored value of another type throws ClassCastException. The
 * agent fields repeat those of the Agent wrapper and sit beside dose, unit, formulation, route and
 * placebo fields. The creator, creation date, record name and last-modified fields have getters
 * only.
 */
package com.renlavex.datagenerator.studydesign;

import com.renlavex.sapio.commons.exemplar.recordmodel.annotation.ExemplarDataTypeModel;
import com.renlavex.sapio.commons.exemplar.recordmodel.record.AbstractRecordModelWrapper;
import com.renlavex.sapio.commons.exemplar.recordmodel.record.RecordModel;

/**
 * The data type binding comes from DATA_TYPE_NAME, so the annotation and the constant must change
 * together.
 */
@ExemplarDataTypeModel(dataTypeName = DosedAgentModel.DATA_TYPE_NAME)
public class DosedAgentModel extends AbstractRecordModelWrapper {

  public static final String DATA_TYPE_NAME = "DosedAgent";
  /**
   * AgentId is read and written as a String, not as a Long like RecordId-style fields.
   */
  public static final String AGENT_ID = "AgentId";
  public static final String AGENT_NAME = "AgentName";
  public static final String AGENT_TYPE = "AgentType";
  public static final String CREATED_BY = "CreatedBy";
  public static final String DATA_RECORD_NAME = "DataRecordName";
  public static final String DATE_CREATED = "DateCreated";
  public static final String DOSE_AMOUNTS = "DoseAmounts";
  public static final String DOSE_UNIT = "DoseUnit";
  public static final String FORMULATION = "Formulation";
  public static final String PLACEBO = "Placebo";
  public static final String RECORD_ID = "RecordId";
  public static final String ROUTE_OF_ADMINISTRATION = "RouteOfAdministration";
  public static final String VELOX_LAST_MODIFIED_BY = "VeloxLastModifiedBy";
  public static final String VELOX_LAST_MODIFIED_DATE = "VeloxLastModifiedDate";

  /**
   * Protected, so outside this package and its subclasses the wrapper is not built directly; every
   * access is forwarded to backingModel.
   */
  protected DosedAgentModel(final RecordModel backingModel) {
    super(backingModel);
  }

  public String getAgentId() {
    return (String) getField(AGENT_ID);
  }

  public void setAgentId(final String value) {
    setField(AGENT_ID, value);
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

  /**
   * Returns a boxed Double; if the field holds null, unboxing the result into a primitive double
   * throws NullPointerException.
   */
  public Double getDoseAmounts() {
    return (Double) getField(DOSE_AMOUNTS);
  }

  public void setDoseAmounts(final Double value) {
    setField(DOSE_AMOUNTS, value);
  }

  public String getDoseUnit() {
    return (String) getField(DOSE_UNIT);
  }

  public void setDoseUnit(final String value) {
    setField(DOSE_UNIT, value);
  }

  public String getFormulation() {
    return (String) getField(FORMULATION);
  }

  public void setFormulation(final String value) {
    setField(FORMULATION, value);
  }

  /**
   * Boxed Boolean with three states, true, false or null, so a caller testing it in an if must
   * handle null first.
   */
  public Boolean getPlacebo() {
    return (Boolean) getField(PLACEBO);
  }

  public void setPlacebo(final Boolean value) {
    setField(PLACEBO, value);
  }

  public String getRouteOfAdministration() {
    return (String) getField(ROUTE_OF_ADMINISTRATION);
  }

  public void setRouteOfAdministration(final String value) {
    setField(ROUTE_OF_ADMINISTRATION, value);
  }

  /**
   * Read only, like the other creation and modification fields; there is no setter for them in
   * this wrapper.
   */
  public String getVeloxLastModifiedBy() {
    return (String) getField(VELOX_LAST_MODIFIED_BY);
  }

  public Long getVeloxLastModifiedDate() {
    return (Long) getField(VELOX_LAST_MODIFIED_DATE);
  }
}
