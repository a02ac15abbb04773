/*
 * Wraps one Treatment record and gives typed getters and setters for its dose, formulation, route
 * of administration, control-group flag and identifiers. It also covers a group of fields whose
 * names carry an "Agent." prefix. Every accessor passes one constant name to the inherited
 * getField or setField and returns or stores that single value. The class keeps no state of its
 * own, so calls may come in any order. The audit fields and several of the Agent fields have
 * getters only.
 */
package com.renlavex.datagenerator.studydesign;

import com.renlavex.sapio.commons.exemplar.recordmodel.annotation.ExemplarDataTypeModel;
import com.renlavex.sapio.commons.exemplar.recordmodel.record.AbstractRecordModelWrapper;
import com.renlavex.sapio.commons.exemplar.recordmodel.record.RecordModel;

@ExemplarDataTypeModel(dataTypeName = TreatmentModel.DATA_TYPE_NAME)
public class TreatmentModel extends AbstractRecordModelWrapper {
    public static final String DATA_TYPE_NAME                   = "Treatment";

    /**
     * The "Agent." names go to getField and setField unchanged, dot included, just like the plain
     * names further down. Changing one of these strings changes which field its accessor reads or
     * writes, and the compiler cannot catch a mismatch with the data type, because the names are
     * plain strings.
     */
    public static final String AGENT_AGENT_NAME                 = "Agent.AgentName";
    public static final String AGENT_AGENT_TYPE                 = "Agent.AgentType";
    public static final String AGENT_CREATED_BY                 = "Agent.CreatedBy";
    public static final String AGENT_DATA_RECORD_NAME           = "Agent.DataRecordName";
    public static final String AGENT_DATE_CREATED               = "Agent.DateCreated";
    public static final String AGENT_RECORD_ID                  = "Agent.RecordId";
    public static final String AGENT_RELATED_DATA_TYPE_NAME     = "Agent.RelatedDataTypeName";
    public static final String AGENT_RELATED_TYPE_RECORD_ID     = "Agent.RelatedTypeRecordId";
    public static final String AGENT_VELOX_LAST_MODIFIED_BY     = "Agent.VeloxLastModifiedBy";
    public static final String AGENT_VELOX_LAST_MODIFIED_DATE   = "Agent.VeloxLastModifiedDate";
    public static final String CREATED_BY                       = "CreatedBy";
    public static final String DATA_RECORD_NAME                 = "DataRecordName";
    public static final String DATE_CREATED                     = "DateCreated";
    public static final String DOSE_AMOUNTS                     = "DoseAmounts";
    public static final String DOSE_TYPE                        = "DoseType";
    public static final String DOSE_UNIT                        = "DoseUnit";
    public static final String FORMULATION                      = "Formulation";
    public static final String IS_CONTROL_GROUP                 = "IsControlGroup";
    /**
     * Only AGENT_RECORD_ID has a getter in this class. RECORD_ID is declared but has no accessor
     * here.
     */
    public static final String RECORD_ID                        = "RecordId";
    public static final String ROUTE_OF_ADMINISTRATION          = "RouteOfAdministration";
    public static final String TREATMENT_ID                     = "TreatmentId";
    public static final String TREATMENT_NAME                   = "TreatmentName";
    public static final String VELOX_LAST_MODIFIED_BY           = "VeloxLastModifiedBy";
    public static final String VELOX_LAST_MODIFIED_DATE         = "VeloxLastModifiedDate";

    /**
     * Protected, so instances are built only by subclasses or by code in this package, around an
     * existing RecordModel passed to the superclass.
     */
    protected TreatmentModel(RecordModel backingModelIn) {
        super(backingModelIn);
    }

    public String getAgentAgentName() {
        return getField(AGENT_AGENT_NAME);
    }

    public void setAgentAgentName(String agentAgentName) {
        setField(AGENT_AGENT_NAME, agentAgentName);
    }

    public String getAgentAgentType() {
        return getField(AGENT_AGENT_TYPE);
    }

    public void setAgentAgentType(String agentAgentType) {
        setField(AGENT_AGENT_TYPE, agentAgentType);
    }

    /**
     * AgentCreatedBy, AgentDataRecordName, AgentDateCreated, AgentRecordId and the two Agent
     * VeloxLastModified fields are readable only here. AgentAgentName, AgentAgentType,
     * AgentRelatedDataTypeName and AgentRelatedTypeRecordId can also be set.
     */
    public String getAgentCreatedBy() {
        return getField(AGENT_CREATED_BY);
    }

    public String getAgentDataRecordName() {
        return getField(AGENT_DATA_RECORD_NAME);
    }

    public Long getAgentDateCreated() {
        return getField(AGENT_DATE_CREATED);
    }

    public Long getAgentRecordId() {
        return getField(AGENT_RECORD_ID);
    }

    public String getAgentRelatedDataTypeName() {
        return getField(AGENT_RELATED_DATA_TYPE_NAME);
    }

    /**
     * AgentRelatedDataTypeName and AgentRelatedTypeRecordId are written by separate setters.
     * Setting one leaves the other as it was, so a caller changing both must call both.
     */
    public void setAgentRelatedDataTypeName(String agentRelatedDataTypeName) {
        setField(AGENT_RELATED_DATA_TYPE_NAME, agentRelatedDataTypeName);
    }

    public Long getAgentRelatedTypeRecordId() {
        return getField(AGENT_RELATED_TYPE_RECORD_ID);
    }

    public void setAgentRelatedTypeRecordId(Long agentRelatedTypeRecordId) {
        setField(AGENT_RELATED_TYPE_RECORD_ID, agentRelatedTypeRecordId);
    }

    public String getAgentVeloxLastModifiedBy() {
        return getField(AGENT_VELOX_LAST_MODIFIED_BY);
    }

    public Long getAgentVeloxLastModifiedDate() {
        return getField(AGENT_VELOX_LAST_MODIFIED_DATE);
    }

    public String getCreatedBy() {
        return getField(CREATED_BY);
    }

    public String getDataRecordName() {
        return getField(DATA_RECORD_NAME);
    }

    public Long getDateCreated() {
        return getField(DATE_CREATED);
    }

    /**
     * DoseAmounts is read and written as a single boxed Double, not a collection. A null value
     * throws a NullPointerException if it is unboxed into a primitive double.
     */
    public Double getDoseAmounts() {
        return getField(DOSE_AMOUNTS);
    }

    public void setDoseAmounts(Double doseAmounts) {
        setField(DOSE_AMOUNTS, doseAmounts);
    }

    public String getDoseType() {
        return getField(DOSE_TYPE);
    }

    public void setDoseType(String doseType) {
        setField(DOSE_TYPE, doseType);
    }

    /**
     * DoseType, DoseUnit, Formulation and RouteOfAdministration are plain Strings. Their setters
     * pass the value straight to setField with no check or trimming in this class, so null or any
     * text is handed on as given.
     */
    public String getDoseUnit() {
        return getField(DOSE_UNIT);
    }

    public void setDoseUnit(String doseUnit) {
        setField(DOSE_UNIT, doseUnit);
    }

    public String getFormulation() {
        return getField(FORMULATION);
    }

    public void setFormulation(String formulation) {
        setField(FORMULATION, formulation);
    }

    /**
     * Returns a boxed Boolean. If the stored value is null, assigning the result to a primitive
     * boolean throws a NullPointerException.
     */
    public Boolean getIsControlGroup() {
        return getField(IS_CONTROL_GROUP);
    }

    public void setIsControlGroup(Boolean isControlGroup) {
        setField(IS_CONTROL_GROUP, isControlGroup);
    }

    public String getRouteOfAdministration() {
        return getField(ROUTE_OF_ADMINISTRATION);
    }

    public void setRouteOfAdministration(String routeOfAdministration) {
        setField(ROUTE_OF_ADMINISTRATION, routeOfAdministration);
    }

    /**
     * TreatmentId is a String and is a separate field from the Long record ids. Setting it does
     * not touch RecordId.
     */
    public String getTreatmentId() {
        return getField(TREATMENT_ID);
    }

    public void setTreatmentId(String treatmentId) {
        setField(TREATMENT_ID, treatmentId);
    }

    public String getTreatmentName() {
        return getField(TREATMENT_NAME);
    }

    public void setTreatmentName(String treatmentName) {
        setField(TREATMENT_NAME, treatmentName);
    }

    public String getVeloxLastModifiedBy() {
        return getField(VELOX_LAST_MODIFIED_BY);
    }

    public Long getVeloxLastModifiedDate() {
        return getField(VELOX_LAST_MODIFIED_DATE);
    }
}
