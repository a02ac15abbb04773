// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.eln.experimententry;

import com.renlavex.api.datatype.pojo.TableColumn;

import java.util.ArrayList;
import java.util.List;

/** A form entry: shows one record of its data type through a layout and its forms. */
public class ExperimentFormEntry extends ExperimentEntry implements HasTableColumnList {

    private Long recordId;
    private String dataTypeLayoutName;
    private List<String> formNameList = new ArrayList<>();
    private List<String> dataFieldNameList = new ArrayList<>();
    private List<String> extensionTypeList = new ArrayList<>();
    private List<TableColumn> tableColumnList = new ArrayList<>();
    private boolean fieldAddable;
    private boolean existingFieldRemovable;

    public ExperimentFormEntry(Long experimentEntryId, Long notebookExperimentId, String experimentEntryName,
            String dataTypeName) {
        super(EnbEntryType.Form, experimentEntryId, notebookExperimentId, experimentEntryName, dataTypeName);
    }

    public Long getRecordId() {
        return recordId;
    }

    public void setRecordId(Long recordId) {
        this.recordId = recordId;
    }

    public String getDataTypeLayoutName() {
        return dataTypeLayoutName;
    }

    public void setDataTypeLayoutName(String dataTypeLayoutName) {
        this.dataTypeLayoutName = dataTypeLayoutName;
    }

    public List<String> getFormNameList() {
        return formNameList;
    }

    public void setFormNameList(List<String> formNameList) {
        this.formNameList = formNameList == null ? new ArrayList<>() : new ArrayList<>(formNameList);
    }

    /** Shows the single named form of the layout. */
    public void setFormName(String formName) {
        this.formNameList = new ArrayList<>();
        if (formName != null) {
            this.formNameList.add(formName);
        }
    }

    public List<String> getDataFieldNameList() {
        return dataFieldNameList;
    }

    public void setDataFieldNameList(List<String> dataFieldNameList) {
        this.dataFieldNameList = dataFieldNameList == null ? new ArrayList<>() : new ArrayList<>(dataFieldNameList);
    }

    public List<String> getExtensionTypeList() {
        return extensionTypeList;
    }

    public void setExtensionTypeList(List<String> extensionTypeList) {
        this.extensionTypeList = extensionTypeList == null ? new ArrayList<>() : new ArrayList<>(extensionTypeList);
    }

    @Override
    public List<TableColumn> getTableColumnList() {
        return tableColumnList;
    }

    @Override
    public void removeTableColumn(TableColumn tableColumn) {
        tableColumnList.remove(tableColumn);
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
}
