// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.eln.experimententry;

import com.renlavex.api.datatype.pojo.TableColumn;

import java.util.ArrayList;
import java.util.List;

/** A table entry: shows the records of its data type as rows. */
public class ExperimentTableEntry extends ExperimentEntry implements HasTableColumnList {

    private String dataTypeLayoutName;
    private List<String> dataFieldNameList = new ArrayList<>();
    private List<String> extensionTypeList = new ArrayList<>();
    private List<TableColumn> tableColumnList = new ArrayList<>();
    private boolean fieldAddable;
    private boolean existingFieldRemovable;
    private boolean showKeyFields;
    private String attachmentDataTypeName;
    private Long attachmentRecordId;

    public ExperimentTableEntry(Long experimentEntryId, Long notebookExperimentId, String experimentEntryName,
            String dataTypeName) {
        super(EnbEntryType.Table, experimentEntryId, notebookExperimentId, experimentEntryName, dataTypeName);
    }

    public String getDataTypeLayoutName() {
        return dataTypeLayoutName;
    }

    public void setDataTypeLayoutName(String dataTypeLayoutName) {
        this.dataTypeLayoutName = dataTypeLayoutName;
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

    public void setTableColumnList(List<TableColumn> tableColumnList) {
        this.tableColumnList = tableColumnList == null ? new ArrayList<>() : new ArrayList<>(tableColumnList);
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

    public boolean isShowKeyFields() {
        return showKeyFields;
    }

    public void setShowKeyFields(boolean showKeyFields) {
        this.showKeyFields = showKeyFields;
    }

    public String getAttachmentDataTypeName() {
        return attachmentDataTypeName;
    }

    public void setAttachmentDataTypeName(String attachmentDataTypeName) {
        this.attachmentDataTypeName = attachmentDataTypeName;
    }

    public Long getAttachmentRecordId() {
        return attachmentRecordId;
    }

    public void setAttachmentRecordId(Long attachmentRecordId) {
        this.attachmentRecordId = attachmentRecordId;
    }
}
