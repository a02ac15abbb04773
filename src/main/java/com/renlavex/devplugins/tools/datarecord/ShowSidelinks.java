/*
 * Offers a record-toolbar button, on both forms and tables, that opens one side-linked record of
 * the selected data record in a form view. The run gets the record's data type definition, keeps
 * its side link fields, then keeps only those whose stored value is neither null nor 0. The user
 * picks one of them by display name in a single-select list dialog. The chosen field's stored
 * value is then looked up as a record of the field's linked data type, and that record is returned
 * in a form directive.
 */
package com.renlavex.devplugins.tools.datarecord;

import com.renlavex.api.datarecord.DataRecord;
import com.renlavex.api.datatype.DataTypeDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxSideLinkFieldDefinition;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.plugin.directive.DataRecordFormDirective;
import com.renlavex.api.servermanager.DataTypeManager;
import com.renlavex.api.util.ShowListDialogCriteria;
import com.renlavex.devplugins.ToolType;
import com.renlavex.devplugins.buttons.DefaultButtonPluginForDataRecords;
import com.renlavex.sapioutils.shared.managers.ManagerContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShowSidelinks extends DefaultButtonPluginForDataRecords {
    public ShowSidelinks(ManagerContext managerContext) {
        super(managerContext);
    }

    @Override
    public String getToolName() {
        return "Display Side Links";
    }

    @Override
    public ToolType getToolType() {
        return ToolType.DATARECORD_TOOLBAR;
    }

    @Override
    public boolean shouldPromptForConfirmation() {
        return false;
    }

    @Override
    public boolean shouldShowOnFormToolbar() {
        return true;
    }

    @Override
    public boolean shouldShowOnTableToolbar() {
        return true;
    }

    @Override
    public PluginResult run() throws Throwable {
        logInfo("Running Plugin: ShowSidelinks");

        // defensive check to make sure this is only run for a single datarecord
        if (dataRecordList.size() > 1) {
            clientCallback.displayError("Please select only one data record.");
            return new PluginResult(false);
        }
        
        DataTypeManager dtMan = dataMgmtServer.getDataTypeManager(user);
        DataTypeDefinition dtDefinition = dtMan.getDataTypeDefinition(dataRecord.getDataTypeName());

        if (dtDefinition == null) {
            clientCallback.displayError("Unable to get data type definition for " + dataRecord.getDataTypeName());
            return new PluginResult(false);
        }

        // Filtering by field type first lets the later cast to the side link definition succeed
        // for every entry that reaches the dialog.
        Map<String, VeloxFieldDefinition<?>> fields = new HashMap<>();
        for (Map.Entry<String, VeloxFieldDefinition<?>> entry : dtDefinition.getVeloxFieldDefinitionMap(user).entrySet()) {
            if (entry.getValue().getDataFieldType() == VeloxFieldDefinition.FieldType.SIDE_LINK) {
                fields.put(entry.getKey(), entry.getValue());
            }
        }

        if (fields.isEmpty()) {
            clientCallback.displayInfo("The selected data record does not have any side link fields.");
            // A type with no side link fields is an informational outcome, so the result reports
            // success rather than failure.
            return new PluginResult(true);
        }

        //the idea is to only display populated side link fields
        Map<String, VeloxFieldDefinition<?>> validFields = new HashMap<>();
        for (Map.Entry<String, VeloxFieldDefinition<?>> entry : fields.entrySet()) {
            Long fieldValue = (Long) dataRecord.getValue(entry.getKey(), user);
            // A stored value of 0 counts the same as null, so a side link holding 0 is treated as
            // unset and never offered.
            if (fieldValue != null && fieldValue != 0) {
                validFields.put(entry.getValue().getDisplayName(), entry.getValue());
            }
        }

        if (validFields.isEmpty()) {
            clientCallback.displayInfo("The selected data record does not have any populated side links.");
            return new PluginResult(true);
        }

        ShowListDialogCriteria<String> criteria = ShowListDialogCriteria.builder()
                .itemList(new ArrayList<>(validFields.keySet()))
                .multiSelect(false)
                .build();
        List<String> selectedSideLink = clientCallback.showListDialog("Select Side Link", criteria, this.user);
        // A null or empty selection means the dialog was dismissed, which ends the run quietly as
        // a success.
        if (selectedSideLink == null || selectedSideLink.isEmpty()) {
            return new PluginResult(true);
        }

        String selectedFieldName = selectedSideLink.get(0);
        VeloxSideLinkFieldDefinition field = (VeloxSideLinkFieldDefinition) validFields.get(selectedFieldName);
        // The record id is read again through the definition's data field name, since the map key
        // here is the display name.
        Long recordId = (Long) dataRecord.getValue(field.getDataFieldName(), user);
        DataRecord sideLinkRecord = this.dataRecordManager.querySystemForRecord(recordId, field.getLinkedDataTypeName(), this.user);
        if (sideLinkRecord == null) {
            clientCallback.displayError("Unable to get side link record for " + selectedFieldName);
            return new PluginResult(false);
        }

        return new PluginResult(true, new DataRecordFormDirective(sideLinkRecord));
    }
}
