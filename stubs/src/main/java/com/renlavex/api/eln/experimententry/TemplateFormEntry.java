// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.eln.experimententry;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A form entry of a template, with the preset field values a new experiment's record gets. */
public class TemplateFormEntry extends TemplateEntry {

    private String dataTypeLayoutName;
    private String enbBaseDataType;
    private boolean fieldAddable;
    private boolean existingFieldRemovable;
    private List<String> dataFieldNameList = new ArrayList<>();
    private List<String> formNameList = new ArrayList<>();
    private List<Long> fieldSetIdList = new ArrayList<>();
    private Map<String, Object> fieldMap = new LinkedHashMap<>();

    public TemplateFormEntry(Long experimentEntryId, String experimentEntryName, String dataTypeName) {
        super(EnbEntryType.TemplateForm, experimentEntryId, experimentEntryName, dataTypeName);
    }

    public String getDataTypeLayoutName() {
        return dataTypeLayoutName;
    }

    public void setDataTypeLayoutName(String dataTypeLayoutName) {
        this.dataTypeLayoutName = dataTypeLayoutName;
    }

    public String getEnbBaseDataType() {
        return enbBaseDataType;
    }

    public void setEnbBaseDataType(String enbBaseDataType) {
        this.enbBaseDataType = enbBaseDataType;
    }

    public boolean isFieldAddable() {
        return fieldAddable;
    }

    public void setFieldAddable(boolean fieldAddable) {
        this.fieldAddable = fieldAddable;
    }

    public boolean isExistingFieldRemovable() {
        return existingFieldRemovable;
    }

    public void setExistingFieldRemovable(boolean existingFieldRemovable) {
        this.existingFieldRemovable = existingFieldRemovable;
    }

    public List<String> getDataFieldNameList() {
        return dataFieldNameList;
    }

    public void setDataFieldNameList(List<String> dataFieldNameList) {
        this.dataFieldNameList = dataFieldNameList == null ? new ArrayList<>() : new ArrayList<>(dataFieldNameList);
    }

    public List<String> getFormNameList() {
        return formNameList;
    }

    public void setFormNameList(List<String> formNameList) {
        this.formNameList = formNameList == null ? new ArrayList<>() : new ArrayList<>(formNameList);
    }

    public List<Long> getFieldSetIdList() {
        return fieldSetIdList;
    }

    public void setFieldSetIdList(List<Long> fieldSetIdList) {
        this.fieldSetIdList = fieldSetIdList == null ? new ArrayList<>() : new ArrayList<>(fieldSetIdList);
    }

    /** The preset field values (a copy, as the host hands the entry out; setFieldMap changes them). */
    public Map<String, Object> getFieldMap() {
        return new LinkedHashMap<>(fieldMap);
    }

    public void setFieldMap(Map<String, Object> fieldMap) {
        this.fieldMap = fieldMap == null ? new LinkedHashMap<>() : new LinkedHashMap<>(fieldMap);
    }
}
