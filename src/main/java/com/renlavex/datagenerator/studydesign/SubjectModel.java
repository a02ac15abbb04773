package com.renlavex.datagenerator.studydesign;

import com.renlavex.sapio.commons.exemplar.recordmodel.annotation.ExemplarDataTypeModel;
import com.renlavex.sapio.commons.exemplar.recordmodel.record.AbstractRecordModelWrapper;
import com.renlavex.sapio.commons.exemplar.recordmodel.record.RecordModel;

/**
 * Wrapper class for the Subject data type providing typed access to subject fields.
 * Represents individual subjects used in studies.
 */
@ExemplarDataTypeModel(dataTypeName = SubjectModel.DATA_TYPE_NAME)
public class SubjectModel extends AbstractRecordModelWrapper {
    /**
     * The annotation binds this class to the data type by this name. StudyUtils counts task
     * children through SubjectModel.class, so a wrong name would change those counts.
     */
    public static final String DATA_TYPE_NAME              = "Subject";

    /**
     * Each constant is a field name passed unchanged to getField or setField. A typo here makes
     * the accessor read or write a different field.
     */
    public static final String BODY_MASS                   = "BodyMass";
    /**
     * BodyMass and BodyMassUnits are separate fields. Setting one never updates the other, so
     * callers keep them consistent.
     */
    public static final String BODY_MASS_UNITS             = "BodyMassUnits";
    /**
     * Column and row positions are stored as Strings, not numbers, and are set independently of
     * each other and of the storage fields.
     */
    public static final String COL_POSITION                = "ColPosition";
    public static final String CREATED_BY                  = "CreatedBy";
    public static final String DATA_RECORD_NAME            = "DataRecordName";
    /**
     * Date fields here are Long values, including DateOfBirth.
     */
    public static final String DATE_CREATED                = "DateCreated";
    public static final String DATE_OF_BIRTH               = "DateOfBirth";
    public static final String GENDER                      = "Gender";
    /**
     * RecordId is declared but has no getter or setter in this class.
     */
    public static final String RECORD_ID                   = "RecordId";
    public static final String ROW_POSITION                = "RowPosition";
    public static final String SPECIES                     = "Species";
    public static final String STORAGE_LOCATION_BARCODE    = "StorageLocationBarcode";
    public static final String STORAGE_UNIT_PATH           = "StorageUnitPath";
    public static final String STRAIN                      = "Strain";
    public static final String SUBJECT_CONDITION           = "SubjectCondition";
    public static final String SUBJECT_ID                  = "SubjectId";
    public static final String SUBJECT_NAME                = "SubjectName";
    public static final String SUBJECT_STATUS              = "SubjectStatus";
    /**
     * The two VeloxLastModified fields and CreatedBy, DataRecordName and DateCreated have getters
     * only. This wrapper offers no way to set them.
     */
    public static final String VELOX_LAST_MODIFIED_BY      = "VeloxLastModifiedBy";
    public static final String VELOX_LAST_MODIFIED_DATE    = "VeloxLastModifiedDate";
    public static final String VENDOR                      = "Vendor";

    /**
     * Constructor for wrapping a backing RecordModel.
     *
     * @param backingModelIn the underlying RecordModel
     */
    protected SubjectModel(RecordModel backingModelIn) {
        // All field access goes through the wrapped backingModelIn. The wrapper holds no field
        // values of its own.
        super(backingModelIn);
    }

    /** @return body mass of the subject */
    public Double getBodyMass() {
        return getField(BODY_MASS);
    }

    /** @param bodyMass body mass of the subject */
    public void setBodyMass(Double bodyMass) {
        // The setter takes a boxed Double, so null can be written to clear the value.
        setField(BODY_MASS, bodyMass);
    }

    /** @return units for body mass measurement */
    public String getBodyMassUnits() {
        return getField(BODY_MASS_UNITS);
    }

    /** @param bodyMassUnits units for body mass measurement */
    public void setBodyMassUnits(String bodyMassUnits) {
        setField(BODY_MASS_UNITS, bodyMassUnits);
    }

    /** @return column position in storage unit */
    public String getColPosition() {
        return getField(COL_POSITION);
    }

    /** @param colPosition column position in storage unit */
    public void setColPosition(String colPosition) {
        setField(COL_POSITION, colPosition);
    }

    /** @return user who created this subject */
    public String getCreatedBy() {
        return getField(CREATED_BY);
    }

    /** @return data record name of this subject */
    public String getDataRecordName() {
        return getField(DATA_RECORD_NAME);
    }

    /** @return date when this subject was created */
    public Long getDateCreated() {
        return getField(DATE_CREATED);
    }

    /** @return date of birth of the subject */
    public Long getDateOfBirth() {
        return getField(DATE_OF_BIRTH);
    }

    /** @param dateOfBirth date of birth of the subject */
    public void setDateOfBirth(Long dateOfBirth) {
        // The setter takes a boxed Long, so null can be passed, as with the other setters here.
        setField(DATE_OF_BIRTH, dateOfBirth);
    }

    /** @return gender of the subject */
    public String getGender() {
        return getField(GENDER);
    }

    /** @param gender gender of the subject */
    public void setGender(String gender) {
        setField(GENDER, gender);
    }

    /** @return row position in storage unit */
    public String getRowPosition() {
        return getField(ROW_POSITION);
    }

    /** @param rowPosition row position in storage unit */
    public void setRowPosition(String rowPosition) {
        setField(ROW_POSITION, rowPosition);
    }

    /** @return species of the subject */
    public String getSpecies() {
        return getField(SPECIES);
    }

    /** @param species species of the subject */
    public void setSpecies(String species) {
        setField(SPECIES, species);
    }

    /** @return location barcode where the subject is stored */
    public String getStorageLocationBarcode() {
        return getField(STORAGE_LOCATION_BARCODE);
    }

    /** @param storageLocationBarcode location barcode where the subject is stored */
    public void setStorageLocationBarcode(String storageLocationBarcode) {
        setField(STORAGE_LOCATION_BARCODE, storageLocationBarcode);
    }

    /** @return path to storage unit where this subject is located */
    public String getStorageUnitPath() {
        return getField(STORAGE_UNIT_PATH);
    }

    /** @param storageUnitPath path to storage unit where this subject is located */
    public void setStorageUnitPath(String storageUnitPath) {
        setField(STORAGE_UNIT_PATH, storageUnitPath);
    }

    /** @return strain of the subject */
    public String getStrain() {
        return getField(STRAIN);
    }

    /** @param strain strain of the subject */
    public void setStrain(String strain) {
        setField(STRAIN, strain);
    }

    /** @return condition of the subject */
    public String getSubjectCondition() {
        return getField(SUBJECT_CONDITION);
    }

    /** @param subjectCondition condition of the subject */
    public void setSubjectCondition(String subjectCondition) {
        setField(SUBJECT_CONDITION, subjectCondition);
    }

    /** @return subject ID/identifier */
    public String getSubjectId() {
        return getField(SUBJECT_ID);
    }

    /** @param subjectId subject ID/identifier */
    public void setSubjectId(String subjectId) {
        setField(SUBJECT_ID, subjectId);
    }

    /** @return subject name */
    public String getSubjectName() {
        return getField(SUBJECT_NAME);
    }

    /** @param subjectName subject name */
    public void setSubjectName(String subjectName) {
        setField(SUBJECT_NAME, subjectName);
    }

    /** @return current status of the subject */
    public String getSubjectStatus() {
        return getField(SUBJECT_STATUS);
    }

    /** @param subjectStatus current status of the subject */
    public void setSubjectStatus(String subjectStatus) {
        setField(SUBJECT_STATUS, subjectStatus);
    }

    /** @return user who last modified this subject */
    public String getVeloxLastModifiedBy() {
        return getField(VELOX_LAST_MODIFIED_BY);
    }

    /** @return date when this subject was last modified */
    public Long getVeloxLastModifiedDate() {
        return getField(VELOX_LAST_MODIFIED_DATE);
    }

    /** @return vendor/supplier of the subject */
    public String getVendor() {
        return getField(VENDOR);
    }

    /** @param vendor vendor/supplier of the subject */
    public void setVendor(String vendor) {
        setField(VENDOR, vendor);
    }
}
