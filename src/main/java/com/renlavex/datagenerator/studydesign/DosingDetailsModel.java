/*
 * Gives typed access to the fields of a DosingDetails data record by wrapping a RecordModel. Each
 * accessor passes one of the field-name constants to getField or setField. Getters cast to the
 * declared type, so a stored value of another type throws ClassCastException. Dose amount, type,
 * unit, formulation, route and a parent record id can be written. The creator, creation date,
 * record name and last-modified fields can only be read.
 */
package com.renlavex.datagenerator.studydesign;

import com.renlavex.sapio.commons.exemplar.recordmodel.annotation.ExemplarDataTypeModel;
import com.renlavex.sapio.commons.exemplar.recordmodel.record.AbstractRecordModelWrapper;
import com.renlavex.sapio.commons.exemplar.recordmodel.record.RecordModel;

/**
 * The annotation takes DATA_TYPE_NAME, so this wrapper follows whatever type name that constant
 * holds.
 */
@ExemplarDataTypeModel(dataTypeName = DosingDetailsModel.DATA_TYPE_NAME)
public class DosingDetailsModel extends AbstractRecordModelWrapper {

  public static final String DATA_TYPE_NAME = "DosingDetails";
  public static final String CREATED_BY = "CreatedBy";
  public static final String DATA_RECORD_NAME = "DataRecordName";
  public static final String DATE_CREATED = "DateCreated";
  public static final String DOSE_AMOUNTS = "DoseAmounts";
  public static final String DOSE_TYPE = "DoseType";
  public static final String DOSE_UNIT = "DoseUnit";
  public static final String FORMULATION = "Formulation";
  /**
   * RECORD_ID has no getter or setter here; it is only a field name for callers.
   */
  public static final String RECORD_ID = "RecordId";
  public static final String RELATED_PARENT_RECORD_ID = "RelatedParentRecordId";
  public static final String ROUTE_OF_ADMINISTRATION = "RouteOfAdministration";
  public static final String VELOX_LAST_MODIFIED_BY = "VeloxLastModifiedBy";
  public static final String VELOX_LAST_MODIFIED_DATE = "VeloxLastModifiedDate";

  /**
   * Protected constructor; every field access goes through backingModel, and the wrapper holds no
   * field values of its own.
   */
  protected DosingDetailsModel(final RecordModel backingModel) {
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
   * Boxed Double, so a null field stays null here and only fails if a caller unboxes it.
   */
  public Double getDoseAmounts() {
    return (Double) getField(DOSE_AMOUNTS);
  }

  public void setDoseAmounts(final Double value) {
    setField(DOSE_AMOUNTS, value);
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

  public String getFormulation() {
    return (String) getField(FORMULATION);
  }

  public void setFormulation(final String value) {
    setField(FORMULATION, value);
  }

  /**
   * Read and written as a Long; the setter forwards its argument, null included, to setField
   * unchanged.
   */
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

  /**
   * Read only, like the other creation and modification fields.
   */
  public String getVeloxLastModifiedBy() {
    return (String) getField(VELOX_LAST_MODIFIED_BY);
  }

  public Long getVeloxLastModifiedDate() {
    return (Long) getField(VELOX_LAST_MODIFIED_DATE);
  }
}
