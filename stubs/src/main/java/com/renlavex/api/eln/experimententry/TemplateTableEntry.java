// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.eln.experimententry;

import com.renlavex.api.datatype.pojo.TableColumn;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A table entry of a template, with the preset rows a new experiment's table gets. */
public class TemplateTableEntry extends TemplateEntry {

    private String dataTypeLayoutName;
    private String enbBaseDataType;
    private String attachmentDataType;
    private boolean createdFromFileImport;
    private boolean showKeyFields;
    private boolean fieldAddable;
    private boolean existingFieldRemovable;
    private List<TableColumn> tableColumnList = new ArrayList<>();
    private List<Long> fieldSetIdList = new ArrayList<>();
    private List<Map<String, Object>> fieldMapList = new ArrayList<>();

    public TemplateTableEntry(Long experimentEntryId, String experimentEntryName, String dataTypeName) {
        super(EnbEntryType.TemplateTable, experimentEntryId, experimentEntryName, dataTypeName);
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

    public String getAttachmentDataType() {
        return attachmentDataType;
    }

    public void setAttachmentDataType(String attachmentDataType) {
        this.attachmentDataType = attachmentDataType;
    }

    public boolean isCreatedFromFileImport() {
        return createdFromFileImport;
    }

    public void setCreatedFromFileImport(boolean createdFromFileImport) {
        this.createdFromFileImport = createdFromFileImport;
    }

    public boolean isShowKeyFields() {
        return showKeyFields;
    }

    public void setShowKeyFields(boolean showKeyFields) {
        this.showKeyFields = showKeyFields;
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

    public List<TableColumn> getTableColumnList() {
        return tableColumnList;
    }

    public void setTableColumnList(List<TableColumn> tableColumnList) {
        this.tableColumnList = tableColumnList == null ? new ArrayList<>() : new ArrayList<>(tableColumnList);
    }

    public List<Long> getFieldSetIdList() {
        return fieldSetIdList;
    }

    public void setFieldSetIdList(List<Long> fieldSetIdList) {
        this.fieldSetIdList = fieldSetIdList == null ? new ArrayList<>() : new ArrayList<>(fieldSetIdList);
    }

    /** The preset rows, one field map per row (a copy, as the host hands the entry out; setFieldMapList changes them). */
    public List<Map<String, Object>> getFieldMapList() {
        List<Map<String, Object>> copy = new ArrayList<>();
        fieldMapList.forEach(fieldMap -> copy.add(fieldMap == null ? null : new LinkedHashMap<>(fieldMap)));
        return copy;
    }

    public void setFieldMapList(List<Map<String, Object>> fieldMapList) {
        this.fieldMapList = new ArrayList<>();
        if (fieldMapList != null) {
            for (Map<String, Object> fieldMap : fieldMapList) {
                this.fieldMapList.add(fieldMap == null ? null : new LinkedHashMap<>(fieldMap));
            }
        }
    }
}
