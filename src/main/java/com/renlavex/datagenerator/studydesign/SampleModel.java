/*
 * Wraps a RecordModel for the "Sample" data type and exposes its fields as typed getters, with
 * setters for most of them. Every accessor passes one of the String key constants below to the
 * inherited getField or setField, so all reads and writes go to the backing model given to the
 * constructor. This class declares no instance fields, so two wrappers over the same backing model
 * see each other's writes. Keys with a dotted prefix such as "Compound." or "Protein." are passed
 * as they stand, like any other key. Fields such as CreatedBy, DateCreated, RecordId and the
 * last-modified pair have getters only, so this wrapper offers no way to write them.
 */
package com.renlavex.datagenerator.studydesign;

import com.renlavex.sapio.commons.exemplar.recordmodel.annotation.ExemplarDataTypeModel;
import com.renlavex.sapio.commons.exemplar.recordmodel.record.AbstractRecordModelWrapper;
import com.renlavex.sapio.commons.exemplar.recordmodel.record.RecordModel;

/**
 * The annotation takes its data type name from DATA_TYPE_NAME rather than a literal, so the name
 * is written in one place and the annotation and the constant cannot drift apart.
 */
@ExemplarDataTypeModel(
        dataTypeName = SampleModel.DATA_TYPE_NAME
)
public class SampleModel extends AbstractRecordModelWrapper {
    /**
     * This string names the data type the wrapper stands for. Changing it changes the annotation's
     * value too, so the wrapper would then be bound to a different data type.
     */
    public static final String DATA_TYPE_NAME = "Sample";

    // attributes
    public static final String ACTIVE_WORKFLOW_ID = "ActiveWorkflowId";
    /**
     * Each key constant is the exact field name handed to getField or setField. A getter and
     * setter pair always share one constant, so editing a constant's string moves both accessors
     * to another field at once. The Java names are upper-cased forms of the keys.
     */
    public static final String ASSAY_TYPE = "AssayType";
    public static final String COL_POSITION = "ColPosition";
    public static final String COLLECTION_DATE = "CollectionDate";
    public static final String COLLECTION_DATE_TIME = "CollectionDateTime";
    public static final String COMMENTS = "Comments";
    /**
     * Keys from here through COMPOUNDC_LOG_P share the "Compound." prefix. They are read and
     * written through the same getField and setField calls as the plain keys, with the dot kept as
     * part of the key string.
     */
    public static final String COMPOUND_CHARGE = "Compound.Charge";
    public static final String COMPOUND_CHEM_BLID = "Compound.ChemBLId";
    public static final String COMPOUND_CONSUMABLE_TYPE = "Compound.ConsumableType";
    public static final String COMPOUND_CREATED_BY = "Compound.CreatedBy";
    public static final String COMPOUND_DATA_RECORD_NAME = "Compound.DataRecordName";
    public static final String COMPOUND_DATE_CREATED = "Compound.DateCreated";
    public static final String COMPOUND_DENSITY = "Compound.Density";
    public static final String COMPOUND_EXACT_MASS = "Compound.ExactMass";
    public static final String COMPOUND_EXPIRATION_DATE = "Compound.ExpirationDate";
    public static final String COMPOUND_FORMULA = "Compound.Formula";
    public static final String COMPOUND_LOT_NUMBER = "Compound.LotNumber";
    public static final String COMPOUND_MOLECULAR_WEIGHT = "Compound.MolecularWeight";
    public static final String COMPOUND_PART_NUMBER = "Compound.PartNumber";
    public static final String COMPOUND_POLAR_SURFACE_AREA = "Compound.PolarSurfaceArea";
    public static final String COMPOUND_RECORD_ID = "Compound.RecordId";
    public static final String COMPOUND_SMILES = "Compound.SMILES";
    public static final String COMPOUND_SUBSTANCE_CLASS = "Compound.SubstanceClass";
    public static final String COMPOUND_TOTAL_HBOND_COUNT = "Compound.TotalHBondCount";
    public static final String COMPOUND_VELOX_LAST_MODIFIED_BY = "Compound.VeloxLastModifiedBy";
    public static final String COMPOUND_VELOX_LAST_MODIFIED_DATE = "Compound.VeloxLastModifiedDate";
    public static final String COMPOUNDC_LOG_P = "Compound.cLogP";
    public static final String CONCENTRATION = "Concentration";
    public static final String CONCENTRATION_UNITS = "ConcentrationUnits";
    /**
     * Keys from here to CONSUMABLE_ITEM_VELOX_LAST_MODIFIED_DATE share the "ConsumableItem."
     * prefix. They mirror several plain Sample keys, such as ColPosition and StorageUnitPath, but
     * are separate keys, so writing one never changes the other.
     */
    public static final String CONSUMABLE_ITEM_COL_POSITION = "ConsumableItem.ColPosition";
    public static final String CONSUMABLE_ITEM_CONSUMABLE_NAME = "ConsumableItem.ConsumableName";
    public static final String CONSUMABLE_ITEM_CONSUMABLE_TYPE = "ConsumableItem.ConsumableType";
    public static final String CONSUMABLE_ITEM_CREATED_BY = "ConsumableItem.CreatedBy";
    public static final String CONSUMABLE_ITEM_DATA_RECORD_NAME = "ConsumableItem.DataRecordName";
    public static final String CONSUMABLE_ITEM_DATE_CREATED = "ConsumableItem.DateCreated";
    public static final String CONSUMABLE_ITEM_EXPIRATION_DATE = "ConsumableItem.ExpirationDate";
    public static final String CONSUMABLE_ITEM_EXPIRED = "ConsumableItem.Expired";
    public static final String CONSUMABLE_ITEM_KIT_LOT_NUMBERS = "ConsumableItem.KitLotNumbers";
    public static final String CONSUMABLE_ITEM_LOT_NUMBER = "ConsumableItem.LotNumber";
    public static final String CONSUMABLE_ITEM_LOT_NUMBER_DEFINED = "ConsumableItem.LotNumberDefined";
    public static final String CONSUMABLE_ITEM_PART_NUMBER = "ConsumableItem.PartNumber";
    public static final String CONSUMABLE_ITEM_RECORD_ID = "ConsumableItem.RecordId";
    public static final String CONSUMABLE_ITEM_ROW_POSITION = "ConsumableItem.RowPosition";
    public static final String CONSUMABLE_ITEM_STORAGE_LOCATION_BARCODE = "ConsumableItem.StorageLocationBarcode";
    public static final String CONSUMABLE_ITEM_STORAGE_UNIT_PATH = "ConsumableItem.StorageUnitPath";
    public static final String CONSUMABLE_ITEM_VALIDATED = "ConsumableItem.Validated";
    public static final String CONSUMABLE_ITEM_VALIDATION_DATE = "ConsumableItem.ValidationDate";
    public static final String CONSUMABLE_ITEM_VALIDATION_EXPERIMENT_ID = "ConsumableItem.ValidationExperimentId";
    public static final String CONSUMABLE_ITEM_VALIDATION_TECHICIAN = "ConsumableItem.ValidationTechician";
    public static final String CONSUMABLE_ITEM_VELOX_LAST_MODIFIED_BY = "ConsumableItem.VeloxLastModifiedBy";
    public static final String CONSUMABLE_ITEM_VELOX_LAST_MODIFIED_DATE = "ConsumableItem.VeloxLastModifiedDate";
    public static final String CONTAINER_TYPE = "ContainerType";
    public static final String CONTROL_TYPE = "ControlType";
    public static final String CREATED_BY = "CreatedBy";
    public static final String DATA_RECORD_NAME = "DataRecordName";
    public static final String DATE_CREATED = "DateCreated";
    /**
     * The constant name keeps the key's lowercase "of" as DATEOF, and the accessors are named
     * getDateofBirth and setDateofBirth to match.
     */
    public static final String DATEOF_BIRTH = "DateofBirth";
    public static final String ELNB_NUMBER = "ElnbNumber";
    public static final String EXEMPLAR_SAMPLE_STATUS = "ExemplarSampleStatus";
    public static final String EXEMPLAR_SAMPLE_TYPE = "ExemplarSampleType";
    public static final String FED_EX_TRACKING_NO = "FedExTrackingNo";
    public static final String FERMENTED = "Fermented";
    public static final String FLAGS = "Flags";
    public static final String IS_CONTROL = "IsControl";
    public static final String IS_INVALID = "IsInvalid";
    public static final String IS_POOLED = "IsPooled";
    public static final String LAST_EDITED_BY = "LastEditedBy";
    public static final String NGSSINGLE_TEMPLATE_PROCESS = "NGSSingleTemplateProcess";
    public static final String OBSERVED_CONDITION = "ObservedCondition";
    public static final String ORGANISM = "Organism";
    /**
     * This key and the next one are separate from ORGANISM and hold Boolean values, as their
     * accessors show.
     */
    public static final String ORGANISM_TODO_1 = "Organism_todo1";
    public static final String ORGANISM_TODO_2 = "Organism_todo2";
    public static final String OTHER_SAMPLE_ID = "OtherSampleId";
    public static final String PATIENT_ID = "PatientID";
    public static final String PERCENT_RECOVERIES = "PercentRecoveries";
    /**
     * Keys from here to PLASMID_ITEM_VELOX_LAST_MODIFIED_DATE share the "PlasmidItem." prefix.
     * Like the other prefixed groups, their created-by, record-name, date-created, record-id and
     * last-modified keys have getters only.
     */
    public static final String PLASMID_ITEM_CREATED_BY = "PlasmidItem.CreatedBy";
    public static final String PLASMID_ITEM_DATA_RECORD_NAME = "PlasmidItem.DataRecordName";
    public static final String PLASMID_ITEM_DATE_CREATED = "PlasmidItem.DateCreated";
    public static final String PLASMID_ITEM_EXPIRATION_DATE = "PlasmidItem.ExpirationDate";
    public static final String PLASMID_ITEM_EXPIRED = "PlasmidItem.Expired";
    public static final String PLASMID_ITEM_KIT_LOT_NUMBERS = "PlasmidItem.KitLotNumbers";
    public static final String PLASMID_ITEM_LOT_NUMBER = "PlasmidItem.LotNumber";
    public static final String PLASMID_ITEM_NAME = "PlasmidItem.Name";
    public static final String PLASMID_ITEM_PLASMID_NAME = "PlasmidItem.PlasmidName";
    public static final String PLASMID_ITEM_RECORD_ID = "PlasmidItem.RecordId";
    public static final String PLASMID_ITEM_SEQUENCE = "PlasmidItem.Sequence";
    public static final String PLASMID_ITEM_UNITS = "PlasmidItem.Units";
    public static final String PLASMID_ITEM_VELOX_LAST_MODIFIED_BY = "PlasmidItem.VeloxLastModifiedBy";
    public static final String PLASMID_ITEM_VELOX_LAST_MODIFIED_DATE = "PlasmidItem.VeloxLastModifiedDate";
    public static final String PLATE_ID = "PlateId";
    public static final String PREVIOUS_EXEMPLAR_STATUS = "PreviousExemplarStatus";
    /**
     * Keys from here to PROTEIN_VELOX_LAST_MODIFIED_DATE share the "Protein." prefix and follow
     * the same read-only pattern for their audit and id keys.
     */
    public static final String PROTEIN_BARCODE = "Protein.Barcode";
    public static final String PROTEIN_CREATED_BY = "Protein.CreatedBy";
    public static final String PROTEIN_DATA_RECORD_NAME = "Protein.DataRecordName";
    public static final String PROTEIN_DATE_CREATED = "Protein.DateCreated";
    public static final String PROTEIN_EXPIRATION_DATE = "Protein.ExpirationDate";
    public static final String PROTEIN_EXPIRED = "Protein.Expired";
    public static final String PROTEIN_LOT_NUMBER = "Protein.LotNumber";
    public static final String PROTEIN_PART_NUMBER = "Protein.PartNumber";
    public static final String PROTEIN_RECORD_ID = "Protein.RecordId";
    public static final String PROTEIN_STRUCTURE_NAME = "Protein.StructureName";
    public static final String PROTEIN_VELOX_LAST_MODIFIED_BY = "Protein.VeloxLastModifiedBy";
    public static final String PROTEIN_VELOX_LAST_MODIFIED_DATE = "Protein.VeloxLastModifiedDate";
    /**
     * RECORD_ID has no accessor in this class, unlike the prefixed RecordId keys, which all have
     * getters.
     */
    public static final String RECORD_ID = "RecordId";
    public static final String RELATED_PLATE = "RelatedPlate";
    public static final String ROW_POSITION = "RowPosition";
    public static final String SACRIFICED_DATE = "SacrificedDate";
    public static final String SAMPLE_ID = "SampleId";
    public static final String SAMPLING_SCHEDULE = "SamplingSchedule";
    public static final String SAPIO_SINGLE_TEMPLATE_PROCESS = "SapioSingleTemplateProcess";
    public static final String STORAGE_LOCATION_BARCODE = "StorageLocationBarcode";
    public static final String STORAGE_UNIT_PATH = "StorageUnitPath";
    public static final String STRAIN_HIT = "StrainHit";
    public static final String STUDY_SAMPLING_ID = "StudySamplingId";
    public static final String STUDY_SUBJECT = "StudySubject";
    public static final String TAT_PROGRESS_STATUS = "TatProgressStatus";
    public static final String TIME_POINT = "TimePoint";
    public static final String TOTAL_MASS = "TotalMass";
    public static final String TUBE_BARCODE = "TubeBarcode";
    public static final String VELOX_LAST_MODIFIED_BY = "VeloxLastModifiedBy";
    public static final String VELOX_LAST_MODIFIED_DATE = "VeloxLastModifiedDate";
    public static final String VOLUME = "Volume";
    public static final String VOLUME_UNITS = "VolumeUnits";

    /**
     * The constructor is protected, so only subclasses and code in this package can create the
     * wrapper directly. The backing model passed here is the one every accessor reads and writes.
     */
    protected SampleModel(RecordModel backingModel) {
        super(backingModel);
    }

    /**
     * Like every getter here, the declared return type sets the type that getField's result is
     * returned as. Long is boxed, so a null from getField reaches the caller as is, and unboxing
     * it into a long would throw NullPointerException.
     */
    public Long getActiveWorkflowId() {
        return getField(ACTIVE_WORKFLOW_ID);
    }

    /**
     * Setters pass the value on unchanged, with no null check, range check or format check in this
     * class. Whatever the backing model accepts is stored.
     */
    public void setActiveWorkflowId(Long value) {
        setField(ACTIVE_WORKFLOW_ID, value);
    }


    public String getAssayType() {
        return getField(ASSAY_TYPE);
    }

    public void setAssayType(String value) {
        setField(ASSAY_TYPE, value);
    }


    /**
     * Row and column positions are kept as String, so any ordering must be done by the caller;
     * compared as strings, "10" sorts before "9".
     */
    public String getColPosition() {
        return getField(COL_POSITION);
    }

    public void setColPosition(String value) {
        setField(COL_POSITION, value);
    }


    /**
     * The collection date and the collection date-time are two separate Long keys. Nothing here
     * derives one from the other, so setting one leaves the other unchanged.
     */
    public Long getCollectionDate() {
        return getField(COLLECTION_DATE);
    }

    public void setCollectionDate(Long value) {
        setField(COLLECTION_DATE, value);
    }


    /**
     * Same pattern as getCollectionDate, over the COLLECTION_DATE_TIME key.
     */
    public Long getCollectionDateTime() {
        return getField(COLLECTION_DATE_TIME);
    }

    public void setCollectionDateTime(Long value) {
        setField(COLLECTION_DATE_TIME, value);
    }


    /**
     * Comments is a free String field with no length or content check in this wrapper.
     */
    public String getComments() {
        return getField(COMMENTS);
    }

    public void setComments(String value) {
        setField(COMMENTS, value);
    }


    /**
     * The charge is an Integer, so the caller must handle a possible null before doing arithmetic
     * on it.
     */
    public Integer getCompoundCharge() {
        return getField(COMPOUND_CHARGE);
    }

    public void setCompoundCharge(Integer value) {
        setField(COMPOUND_CHARGE, value);
    }


    /**
     * The method name keeps the key's mixed case "ChemBLId" as it stands.
     */
    public String getCompoundChemBLId() {
        return getField(COMPOUND_CHEM_BLID);
    }

    public void setCompoundChemBLId(String value) {
        setField(COMPOUND_CHEM_BLID, value);
    }


    /**
     * This compound consumable type is a separate key from CONSUMABLE_ITEM_CONSUMABLE_TYPE, and
     * the two are not synchronized here.
     */
    public String getCompoundConsumableType() {
        return getField(COMPOUND_CONSUMABLE_TYPE);
    }

    public void setCompoundConsumableType(String value) {
        setField(COMPOUND_CONSUMABLE_TYPE, value);
    }


    /**
     * This and the next two compound accessors are getters only, so the created-by, record-name
     * and date-created values can be read but not written through this wrapper.
     */
    public String getCompoundCreatedBy() {
        return getField(COMPOUND_CREATED_BY);
    }


    public String getCompoundDataRecordName() {
        return getField(COMPOUND_DATA_RECORD_NAME);
    }


    public Long getCompoundDateCreated() {
        return getField(COMPOUND_DATE_CREATED);
    }


    /**
     * Density is kept as a String while the other compound measures, such as exact mass and
     * molecular weight, are Double. Numeric use needs the caller to parse it.
     */
    public String getCompoundDensity() {
        return getField(COMPOUND_DENSITY);
    }

    public void setCompoundDensity(String value) {
        setField(COMPOUND_DENSITY, value);
    }


    /**
     * Exact mass is a Double with no unit key of its own in this class.
     */
    public Double getCompoundExactMass() {
        return getField(COMPOUND_EXACT_MASS);
    }

    public void setCompoundExactMass(Double value) {
        setField(COMPOUND_EXACT_MASS, value);
    }


    /**
     * Expiration dates are Long keys here. This getter does not compare the date with anything,
     * and there is no compound "Expired" key in this class.
     */
    public Long getCompoundExpirationDate() {
        return getField(COMPOUND_EXPIRATION_DATE);
    }

    public void setCompoundExpirationDate(Long value) {
        setField(COMPOUND_EXPIRATION_DATE, value);
    }


    /**
     * Formula, lot number and part number are plain String keys, read and written without parsing.
     */
    public String getCompoundFormula() {
        return getField(COMPOUND_FORMULA);
    }

    public void setCompoundFormula(String value) {
        setField(COMPOUND_FORMULA, value);
    }


    public String getCompoundLotNumber() {
        return getField(COMPOUND_LOT_NUMBER);
    }

    public void setCompoundLotNumber(String value) {
        setField(COMPOUND_LOT_NUMBER, value);
    }


    /**
     * Molecular weight is a separate Double from exact mass, and neither is computed from the
     * formula in this class.
     */
    public Double getCompoundMolecularWeight() {
        return getField(COMPOUND_MOLECULAR_WEIGHT);
    }

    public void setCompoundMolecularWeight(Double value) {
        setField(COMPOUND_MOLECULAR_WEIGHT, value);
    }


    public String getCompoundPartNumber() {
        return getField(COMPOUND_PART_NUMBER);
    }

    public void setCompoundPartNumber(String value) {
        setField(COMPOUND_PART_NUMBER, value);
    }


    /**
     * Polar surface area is a Double that is stored and returned as given.
     */
    public Double getCompoundPolarSurfaceArea() {
        return getField(COMPOUND_POLAR_SURFACE_AREA);
    }

    public void setCompoundPolarSurfaceArea(Double value) {
        setField(COMPOUND_POLAR_SURFACE_AREA, value);
    }


    /**
     * The compound record id has a getter only, so the link can be read here but not reassigned
     * through this wrapper.
     */
    public Long getCompoundRecordId() {
        return getField(COMPOUND_RECORD_ID);
    }


    /**
     * The SMILES string is stored as given, with no structure check in this class.
     */
    public String getCompoundSMILES() {
        return getField(COMPOUND_SMILES);
    }

    public void setCompoundSMILES(String value) {
        setField(COMPOUND_SMILES, value);
    }


    public String getCompoundSubstanceClass() {
        return getField(COMPOUND_SUBSTANCE_CLASS);
    }

    public void setCompoundSubstanceClass(String value) {
        setField(COMPOUND_SUBSTANCE_CLASS, value);
    }


    /**
     * The hydrogen-bond count is an Integer, with no lower bound enforced by the setter.
     */
    public Integer getCompoundTotalHBondCount() {
        return getField(COMPOUND_TOTAL_HBOND_COUNT);
    }

    public void setCompoundTotalHBondCount(Integer value) {
        setField(COMPOUND_TOTAL_HBOND_COUNT, value);
    }


    /**
     * The compound last-modified by and date pair are getters only, like the plain last-modified
     * pair near the end of the class.
     */
    public String getCompoundVeloxLastModifiedBy() {
        return getField(COMPOUND_VELOX_LAST_MODIFIED_BY);
    }


    public Long getCompoundVeloxLastModifiedDate() {
        return getField(COMPOUND_VELOX_LAST_MODIFIED_DATE);
    }


    /**
     * The lowercase "c" in getCompoundcLogP follows the key "Compound.cLogP" rather than Java
     * naming style.
     */
    public Double getCompoundcLogP() {
        return getField(COMPOUNDC_LOG_P);
    }

    public void setCompoundcLogP(Double value) {
        setField(COMPOUNDC_LOG_P, value);
    }


    /**
     * Concentration and ConcentrationUnits are separate keys. Setting a new concentration does not
     * touch the units, so a caller changing scale must set both.
     */
    public Double getConcentration() {
        return getField(CONCENTRATION);
    }

    public void setConcentration(Double value) {
        setField(CONCENTRATION, value);
    }


    public String getConcentrationUnits() {
        return getField(CONCENTRATION_UNITS);
    }

    public void setConcentrationUnits(String value) {
        setField(CONCENTRATION_UNITS, value);
    }


    /**
     * The consumable item's row and column positions are Strings, like the Sample's own
     * RowPosition and ColPosition, and are kept separately from them.
     */
    public String getConsumableItemColPosition() {
        return getField(CONSUMABLE_ITEM_COL_POSITION);
    }

    public void setConsumableItemColPosition(String value) {
        setField(CONSUMABLE_ITEM_COL_POSITION, value);
    }


    public String getConsumableItemConsumableName() {
        return getField(CONSUMABLE_ITEM_CONSUMABLE_NAME);
    }

    public void setConsumableItemConsumableName(String value) {
        setField(CONSUMABLE_ITEM_CONSUMABLE_NAME, value);
    }


    public String getConsumableItemConsumableType() {
        return getField(CONSUMABLE_ITEM_CONSUMABLE_TYPE);
    }

    public void setConsumableItemConsumableType(String value) {
        setField(CONSUMABLE_ITEM_CONSUMABLE_TYPE, value);
    }


    /**
     * This and the next two consumable item accessors are getters only, with no matching setters
     * in this class.
     */
    public String getConsumableItemCreatedBy() {
        return getField(CONSUMABLE_ITEM_CREATED_BY);
    }


    public String getConsumableItemDataRecordName() {
        return getField(CONSUMABLE_ITEM_DATA_RECORD_NAME);
    }


    public Long getConsumableItemDateCreated() {
        return getField(CONSUMABLE_ITEM_DATE_CREATED);
    }


    /**
     * Expiration date and the Expired flag are independent keys; nothing here sets Expired from
     * the date, so the two can disagree unless the caller updates both.
     */
    public Long getConsumableItemExpirationDate() {
        return getField(CONSUMABLE_ITEM_EXPIRATION_DATE);
    }

    public void setConsumableItemExpirationDate(Long value) {
        setField(CONSUMABLE_ITEM_EXPIRATION_DATE, value);
    }


    /**
     * Boolean is boxed, so a null from getField can reach the caller, and an if test on it would
     * then throw when it is unboxed.
     */
    public Boolean getConsumableItemExpired() {
        return getField(CONSUMABLE_ITEM_EXPIRED);
    }

    public void setConsumableItemExpired(Boolean value) {
        setField(CONSUMABLE_ITEM_EXPIRED, value);
    }


    /**
     * Kit lot numbers are held in one String. Any splitting into separate lot numbers is up to the
     * caller.
     */
    public String getConsumableItemKitLotNumbers() {
        return getField(CONSUMABLE_ITEM_KIT_LOT_NUMBERS);
    }

    public void setConsumableItemKitLotNumbers(String value) {
        setField(CONSUMABLE_ITEM_KIT_LOT_NUMBERS, value);
    }


    public String getConsumableItemLotNumber() {
        return getField(CONSUMABLE_ITEM_LOT_NUMBER);
    }

    public void setConsumableItemLotNumber(String value) {
        setField(CONSUMABLE_ITEM_LOT_NUMBER, value);
    }


    /**
     * LotNumberDefined is a Boolean kept apart from the LotNumber String; setting a lot number
     * does not set this flag.
     */
    public Boolean getConsumableItemLotNumberDefined() {
        return getField(CONSUMABLE_ITEM_LOT_NUMBER_DEFINED);
    }

    public void setConsumableItemLotNumberDefined(Boolean value) {
        setField(CONSUMABLE_ITEM_LOT_NUMBER_DEFINED, value);
    }


    public String getConsumableItemPartNumber() {
        return getField(CONSUMABLE_ITEM_PART_NUMBER);
    }

    public void setConsumableItemPartNumber(String value) {
        setField(CONSUMABLE_ITEM_PART_NUMBER, value);
    }


    /**
     * The consumable item record id is read-only here, matching the other prefixed RecordId keys.
     */
    public Long getConsumableItemRecordId() {
        return getField(CONSUMABLE_ITEM_RECORD_ID);
    }


    public String getConsumableItemRowPosition() {
        return getField(CONSUMABLE_ITEM_ROW_POSITION);
    }

    public void setConsumableItemRowPosition(String value) {
        setField(CONSUMABLE_ITEM_ROW_POSITION, value);
    }


    /**
     * The storage barcode and storage unit path for the consumable item are separate from the
     * Sample's own storage keys near the end of the class.
     */
    public String getConsumableItemStorageLocationBarcode() {
        return getField(CONSUMABLE_ITEM_STORAGE_LOCATION_BARCODE);
    }

    public void setConsumableItemStorageLocationBarcode(String value) {
        setField(CONSUMABLE_ITEM_STORAGE_LOCATION_BARCODE, value);
    }


    public String getConsumableItemStorageUnitPath() {
        return getField(CONSUMABLE_ITEM_STORAGE_UNIT_PATH);
    }

    public void setConsumableItemStorageUnitPath(String value) {
        setField(CONSUMABLE_ITEM_STORAGE_UNIT_PATH, value);
    }


    /**
     * Validated, validation date, experiment id and technician are four independent keys, and
     * setting one does not fill the others.
     */
    public Boolean getConsumableItemValidated() {
        return getField(CONSUMABLE_ITEM_VALIDATED);
    }

    public void setConsumableItemValidated(Boolean value) {
        setField(CONSUMABLE_ITEM_VALIDATED, value);
    }


    public Long getConsumableItemValidationDate() {
        return getField(CONSUMABLE_ITEM_VALIDATION_DATE);
    }

    public void setConsumableItemValidationDate(Long value) {
        setField(CONSUMABLE_ITEM_VALIDATION_DATE, value);
    }


    public String getConsumableItemValidationExperimentId() {
        return getField(CONSUMABLE_ITEM_VALIDATION_EXPERIMENT_ID);
    }

    public void setConsumableItemValidationExperimentId(String value) {
        setField(CONSUMABLE_ITEM_VALIDATION_EXPERIMENT_ID, value);
    }


    /**
     * The method name follows the key's spelling exactly, and the key string is what reaches
     * getField.
     */
    public String getConsumableItemValidationTechician() {
        return getField(CONSUMABLE_ITEM_VALIDATION_TECHICIAN);
    }

    public void setConsumableItemValidationTechician(String value) {
        setField(CONSUMABLE_ITEM_VALIDATION_TECHICIAN, value);
    }


    /**
     * The consumable item last-modified pair is read-only, like the other last-modified accessors.
     */
    public String getConsumableItemVeloxLastModifiedBy() {
        return getField(CONSUMABLE_ITEM_VELOX_LAST_MODIFIED_BY);
    }


    public Long getConsumableItemVeloxLastModifiedDate() {
        return getField(CONSUMABLE_ITEM_VELOX_LAST_MODIFIED_DATE);
    }


    /**
     * Container type and control type are free Strings with no set of allowed values checked here.
     */
    public String getContainerType() {
        return getField(CONTAINER_TYPE);
    }

    public void setContainerType(String value) {
        setField(CONTAINER_TYPE, value);
    }


    public String getControlType() {
        return getField(CONTROL_TYPE);
    }

    public void setControlType(String value) {
        setField(CONTROL_TYPE, value);
    }


    /**
     * This and the next two getters expose CreatedBy, DataRecordName and DateCreated read-only;
     * there are no setters for them in this class.
     */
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
     * Date of birth is a Long, like the other date keys in this class.
     */
    public Long getDateofBirth() {
        return getField(DATEOF_BIRTH);
    }

    public void setDateofBirth(Long value) {
        setField(DATEOF_BIRTH, value);
    }


    /**
     * The notebook number is a String and is written without format checks.
     */
    public String getElnbNumber() {
        return getField(ELNB_NUMBER);
    }

    public void setElnbNumber(String value) {
        setField(ELNB_NUMBER, value);
    }


    /**
     * The current status and the status type are plain Strings. The allowed values, if any, are
     * not checked in this class.
     */
    public String getExemplarSampleStatus() {
        return getField(EXEMPLAR_SAMPLE_STATUS);
    }

    public void setExemplarSampleStatus(String value) {
        setField(EXEMPLAR_SAMPLE_STATUS, value);
    }


    /**
     * Sample type is set and read independently of the IsControl, IsPooled and IsInvalid flags.
     */
    public String getExemplarSampleType() {
        return getField(EXEMPLAR_SAMPLE_TYPE);
    }

    public void setExemplarSampleType(String value) {
        setField(EXEMPLAR_SAMPLE_TYPE, value);
    }


    public String getFedExTrackingNo() {
        return getField(FED_EX_TRACKING_NO);
    }

    public void setFedExTrackingNo(String value) {
        setField(FED_EX_TRACKING_NO, value);
    }


    /**
     * Fermented is a nullable Boolean, like every boolean field in this class.
     */
    public Boolean getFermented() {
        return getField(FERMENTED);
    }

    public void setFermented(Boolean value) {
        setField(FERMENTED, value);
    }


    /**
     * Flags is held in a single String. Any parsing into separate flags is left to the caller.
     */
    public String getFlags() {
        return getField(FLAGS);
    }

    public void setFlags(String value) {
        setField(FLAGS, value);
    }


    /**
     * IsControl and ControlType are separate keys; setting one does not change the other.
     */
    public Boolean getIsControl() {
        return getField(IS_CONTROL);
    }

    public void setIsControl(Boolean value) {
        setField(IS_CONTROL, value);
    }


    public Boolean getIsInvalid() {
        return getField(IS_INVALID);
    }

    public void setIsInvalid(Boolean value) {
        setField(IS_INVALID, value);
    }


    /**
     * Pooled state is stored as a Boolean flag only; this class keeps no list of the pooled source
     * samples.
     */
    public Boolean getIsPooled() {
        return getField(IS_POOLED);
    }

    public void setIsPooled(Boolean value) {
        setField(IS_POOLED, value);
    }


    /**
     * LastEditedBy has a setter, unlike VeloxLastModifiedBy, which is read-only here.
     */
    public String getLastEditedBy() {
        return getField(LAST_EDITED_BY);
    }

    public void setLastEditedBy(String value) {
        setField(LAST_EDITED_BY, value);
    }


    /**
     * This process key and SapioSingleTemplateProcess are two separate String keys.
     */
    public String getNGSSingleTemplateProcess() {
        return getField(NGSSINGLE_TEMPLATE_PROCESS);
    }

    public void setNGSSingleTemplateProcess(String value) {
        setField(NGSSINGLE_TEMPLATE_PROCESS, value);
    }


    public String getObservedCondition() {
        return getField(OBSERVED_CONDITION);
    }

    public void setObservedCondition(String value) {
        setField(OBSERVED_CONDITION, value);
    }


    /**
     * Organism is a String while the two keys that follow are Booleans, so the three do not share
     * a type.
     */
    public String getOrganism() {
        return getField(ORGANISM);
    }

    public void setOrganism(String value) {
        setField(ORGANISM, value);
    }


    public Boolean getOrganism_todo1() {
        return getField(ORGANISM_TODO_1);
    }

    public void setOrganism_todo1(Boolean value) {
        setField(ORGANISM_TODO_1, value);
    }


    public Boolean getOrganism_todo2() {
        return getField(ORGANISM_TODO_2);
    }

    public void setOrganism_todo2(Boolean value) {
        setField(ORGANISM_TODO_2, value);
    }


    /**
     * OtherSampleId is kept separately from SampleId and is never derived from it here.
     */
    public String getOtherSampleId() {
        return getField(OTHER_SAMPLE_ID);
    }

    public void setOtherSampleId(String value) {
        setField(OTHER_SAMPLE_ID, value);
    }


    /**
     * The capital "ID" in the method name follows the key "PatientID".
     */
    public String getPatientID() {
        return getField(PATIENT_ID);
    }

    public void setPatientID(String value) {
        setField(PATIENT_ID, value);
    }


    /**
     * Percent recoveries is a Double with no 0 to 100 bound enforced by the setter.
     */
    public Double getPercentRecoveries() {
        return getField(PERCENT_RECOVERIES);
    }

    public void setPercentRecoveries(Double value) {
        setField(PERCENT_RECOVERIES, value);
    }


    /**
     * This and the next two plasmid accessors are getters only.
     */
    public String getPlasmidItemCreatedBy() {
        return getField(PLASMID_ITEM_CREATED_BY);
    }


    public String getPlasmidItemDataRecordName() {
        return getField(PLASMID_ITEM_DATA_RECORD_NAME);
    }


    public Long getPlasmidItemDateCreated() {
        return getField(PLASMID_ITEM_DATE_CREATED);
    }


    /**
     * As with the consumable item, the plasmid expiration date and Expired flag are separate keys
     * that are not kept in step.
     */
    public Long getPlasmidItemExpirationDate() {
        return getField(PLASMID_ITEM_EXPIRATION_DATE);
    }

    public void setPlasmidItemExpirationDate(Long value) {
        setField(PLASMID_ITEM_EXPIRATION_DATE, value);
    }


    public Boolean getPlasmidItemExpired() {
        return getField(PLASMID_ITEM_EXPIRED);
    }

    public void setPlasmidItemExpired(Boolean value) {
        setField(PLASMID_ITEM_EXPIRED, value);
    }


    public String getPlasmidItemKitLotNumbers() {
        return getField(PLASMID_ITEM_KIT_LOT_NUMBERS);
    }

    public void setPlasmidItemKitLotNumbers(String value) {
        setField(PLASMID_ITEM_KIT_LOT_NUMBERS, value);
    }


    public String getPlasmidItemLotNumber() {
        return getField(PLASMID_ITEM_LOT_NUMBER);
    }

    public void setPlasmidItemLotNumber(String value) {
        setField(PLASMID_ITEM_LOT_NUMBER, value);
    }


    /**
     * Name and PlasmidName are two distinct plasmid keys, each read and written on its own.
     */
    public String getPlasmidItemName() {
        return getField(PLASMID_ITEM_NAME);
    }

    public void setPlasmidItemName(String value) {
        setField(PLASMID_ITEM_NAME, value);
    }


    public String getPlasmidItemPlasmidName() {
        return getField(PLASMID_ITEM_PLASMID_NAME);
    }

    public void setPlasmidItemPlasmidName(String value) {
        setField(PLASMID_ITEM_PLASMID_NAME, value);
    }


    /**
     * The plasmid record id is read-only here.
     */
    public Long getPlasmidItemRecordId() {
        return getField(PLASMID_ITEM_RECORD_ID);
    }


    /**
     * The sequence is stored as one String and passed through without validation.
     */
    public String getPlasmidItemSequence() {
        return getField(PLASMID_ITEM_SEQUENCE);
    }

    public void setPlasmidItemSequence(String value) {
        setField(PLASMID_ITEM_SEQUENCE, value);
    }


    /**
     * Plasmid units is its own String key, separate from the concentration and volume unit keys.
     */
    public String getPlasmidItemUnits() {
        return getField(PLASMID_ITEM_UNITS);
    }

    public void setPlasmidItemUnits(String value) {
        setField(PLASMID_ITEM_UNITS, value);
    }


    /**
     * The plasmid last-modified pair is read-only.
     */
    public String getPlasmidItemVeloxLastModifiedBy() {
        return getField(PLASMID_ITEM_VELOX_LAST_MODIFIED_BY);
    }


    public Long getPlasmidItemVeloxLastModifiedDate() {
        return getField(PLASMID_ITEM_VELOX_LAST_MODIFIED_DATE);
    }


    /**
     * PlateId and RelatedPlate are separate String keys, and setting one leaves the other as it
     * was.
     */
    public String getPlateId() {
        return getField(PLATE_ID);
    }

    public void setPlateId(String value) {
        setField(PLATE_ID, value);
    }


    /**
     * The previous status is its own key. setExemplarSampleStatus does not copy the old status
     * here, so a caller who wants it kept must set it explicitly.
     */
    public String getPreviousExemplarStatus() {
        return getField(PREVIOUS_EXEMPLAR_STATUS);
    }

    public void setPreviousExemplarStatus(String value) {
        setField(PREVIOUS_EXEMPLAR_STATUS, value);
    }


    /**
     * The protein barcode is separate from the TubeBarcode and StorageLocationBarcode keys.
     */
    public String getProteinBarcode() {
        return getField(PROTEIN_BARCODE);
    }

    public void setProteinBarcode(String value) {
        setField(PROTEIN_BARCODE, value);
    }


    /**
     * This and the next two protein accessors are getters only.
     */
    public String getProteinCreatedBy() {
        return getField(PROTEIN_CREATED_BY);
    }


    public String getProteinDataRecordName() {
        return getField(PROTEIN_DATA_RECORD_NAME);
    }


    public Long getProteinDateCreated() {
        return getField(PROTEIN_DATE_CREATED);
    }


    /**
     * The protein expiration date and Expired flag are independent, as in the other prefixed
     * groups.
     */
    public Long getProteinExpirationDate() {
        return getField(PROTEIN_EXPIRATION_DATE);
    }

    public void setProteinExpirationDate(Long value) {
        setField(PROTEIN_EXPIRATION_DATE, value);
    }


    public Boolean getProteinExpired() {
        return getField(PROTEIN_EXPIRED);
    }

    public void setProteinExpired(Boolean value) {
        setField(PROTEIN_EXPIRED, value);
    }


    public String getProteinLotNumber() {
        return getField(PROTEIN_LOT_NUMBER);
    }

    public void setProteinLotNumber(String value) {
        setField(PROTEIN_LOT_NUMBER, value);
    }


    public String getProteinPartNumber() {
        return getField(PROTEIN_PART_NUMBER);
    }

    public void setProteinPartNumber(String value) {
        setField(PROTEIN_PART_NUMBER, value);
    }


    /**
     * The protein record id is read-only here.
     */
    public Long getProteinRecordId() {
        return getField(PROTEIN_RECORD_ID);
    }


    public String getProteinStructureName() {
        return getField(PROTEIN_STRUCTURE_NAME);
    }

    public void setProteinStructureName(String value) {
        setField(PROTEIN_STRUCTURE_NAME, value);
    }


    /**
     * The protein last-modified pair is read-only.
     */
    public String getProteinVeloxLastModifiedBy() {
        return getField(PROTEIN_VELOX_LAST_MODIFIED_BY);
    }


    public Long getProteinVeloxLastModifiedDate() {
        return getField(PROTEIN_VELOX_LAST_MODIFIED_DATE);
    }


    public String getRelatedPlate() {
        return getField(RELATED_PLATE);
    }

    public void setRelatedPlate(String value) {
        setField(RELATED_PLATE, value);
    }


    /**
     * RowPosition pairs with ColPosition; both are Strings and neither is checked against the
     * plate.
     */
    public String getRowPosition() {
        return getField(ROW_POSITION);
    }

    public void setRowPosition(String value) {
        setField(ROW_POSITION, value);
    }


    /**
     * The sacrificed date is a Long and is never compared with the collection date in this class.
     */
    public Long getSacrificedDate() {
        return getField(SACRIFICED_DATE);
    }

    public void setSacrificedDate(Long value) {
        setField(SACRIFICED_DATE, value);
    }


    /**
     * SampleId is a String with a setter. Nothing here enforces uniqueness, so duplicates are only
     * caught, if at all, by the backing model or the data type.
     */
    public String getSampleId() {
        return getField(SAMPLE_ID);
    }

    public void setSampleId(String value) {
        setField(SAMPLE_ID, value);
    }


    /**
     * SamplingSchedule and StudySubject hold Long values, while StudySamplingId is a String. The
     * Long keys are stored as numbers, with no lookup in this class.
     */
    public Long getSamplingSchedule() {
        return getField(SAMPLING_SCHEDULE);
    }

    public void setSamplingSchedule(Long value) {
        setField(SAMPLING_SCHEDULE, value);
    }


    public String getSapioSingleTemplateProcess() {
        return getField(SAPIO_SINGLE_TEMPLATE_PROCESS);
    }

    public void setSapioSingleTemplateProcess(String value) {
        setField(SAPIO_SINGLE_TEMPLATE_PROCESS, value);
    }


    /**
     * The Sample's own storage barcode and unit path are independent of the consumable item
     * storage keys.
     */
    public String getStorageLocationBarcode() {
        return getField(STORAGE_LOCATION_BARCODE);
    }

    public void setStorageLocationBarcode(String value) {
        setField(STORAGE_LOCATION_BARCODE, value);
    }


    public String getStorageUnitPath() {
        return getField(STORAGE_UNIT_PATH);
    }

    public void setStorageUnitPath(String value) {
        setField(STORAGE_UNIT_PATH, value);
    }


    /**
     * StrainHit is a nullable Boolean flag.
     */
    public Boolean getStrainHit() {
        return getField(STRAIN_HIT);
    }

    public void setStrainHit(Boolean value) {
        setField(STRAIN_HIT, value);
    }


    public String getStudySamplingId() {
        return getField(STUDY_SAMPLING_ID);
    }

    public void setStudySamplingId(String value) {
        setField(STUDY_SAMPLING_ID, value);
    }


    /**
     * StudySubject is a Long, so a caller must unbox it with care when it may be null.
     */
    public Long getStudySubject() {
        return getField(STUDY_SUBJECT);
    }

    public void setStudySubject(Long value) {
        setField(STUDY_SUBJECT, value);
    }


    /**
     * The progress status is a free String with no allowed values checked here.
     */
    public String getTatProgressStatus() {
        return getField(TAT_PROGRESS_STATUS);
    }

    public void setTatProgressStatus(String value) {
        setField(TAT_PROGRESS_STATUS, value);
    }


    /**
     * TimePoint is a Double, so fractional values such as 1.5 can be stored. No unit key for it
     * exists in this class.
     */
    public Double getTimePoint() {
        return getField(TIME_POINT);
    }

    public void setTimePoint(Double value) {
        setField(TIME_POINT, value);
    }


    /**
     * TotalMass is a Double and is not computed from concentration and volume here.
     */
    public Double getTotalMass() {
        return getField(TOTAL_MASS);
    }

    public void setTotalMass(Double value) {
        setField(TOTAL_MASS, value);
    }


    /**
     * The tube barcode is a String written without format checks.
     */
    public String getTubeBarcode() {
        return getField(TUBE_BARCODE);
    }

    public void setTubeBarcode(String value) {
        setField(TUBE_BARCODE, value);
    }


    /**
     * The last-modified by and date getters have no setters, so this wrapper can only read them.
     */
    public String getVeloxLastModifiedBy() {
        return getField(VELOX_LAST_MODIFIED_BY);
    }


    public Long getVeloxLastModifiedDate() {
        return getField(VELOX_LAST_MODIFIED_DATE);
    }


    /**
     * Volume and VolumeUnits are separate keys. Changing the volume does not convert or reset the
     * units, so both must be set together when the scale changes.
     */
    public Double getVolume() {
        return getField(VOLUME);
    }

    public void setVolume(Double value) {
        setField(VOLUME, value);
    }


    /**
     * VolumeUnits is the last key in the class and follows the same getField and setField pattern
     * as the rest.
     */
    public String getVolumeUnits() {
        return getField(VOLUME_UNITS);
    }

    public void setVolumeUnits(String value) {
        setField(VOLUME_UNITS, value);
    }

}
