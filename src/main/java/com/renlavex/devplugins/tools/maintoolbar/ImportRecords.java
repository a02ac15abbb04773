/*
 * Imports records from a chosen .xml.zip file under a parent record. The user picks a data type
 * from the sorted type names, picks a record of that type and picks the file. The file's bytes are
 * then imported under the first picked record and committed.
 */
package com.renlavex.devplugins.tools.maintoolbar;

import com.renlavex.api.datarecord.DataRecord;
import com.renlavex.api.datatype.DataTypeDefinition;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.devplugins.ToolType;
import com.renlavex.devplugins.buttons.DefaultButtonPlugin;
import com.renlavex.sapioutils.shared.managers.ManagerContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ImportRecords extends DefaultButtonPlugin {

    public ImportRecords(ManagerContext managerContext) {
        super(managerContext);
    }

    @Override
    public String getToolName() {
        return "Import Selected Records";
    }

    @Override
    public ToolType getToolType() {
        return ToolType.MAIN_TOOLBAR;
    }

    @Override
    public PluginResult run() throws Throwable {
        List<DataTypeDefinition> dataTypes = dataMgmtServer.getDataTypeManager(user).getDataTypeDefinitionList();

        List types = new ArrayList();
        for (DataTypeDefinition dataType : dataTypes) {
            types.add(dataType.getDataTypeName());
        }
        Collections.sort(types);

        // false is passed here, and only the first returned name is used.
        List selected = clientCallback.showListDialog("Select Parent DataType", types, false, user);
        if (selected == null || selected.isEmpty()) {
            return new PluginResult(false);
        }

        String selectedType = (String) selected.get(0);

        List<DataRecord> recordsOfType = clientCallback.showInputSelectionDialog(selectedType, "Select Parent Record",
                user);

        // The file is chosen and read before the record selection is checked, so an empty record
        // choice ends the tool only after this dialog.
        String filePath = clientCallback.showFileDialog("Select a .xml.zip file to import", ".zip");

        if (filePath == null) {
            return new PluginResult(false);
        }

        byte[] xmlBytes = clientCallback.readBytes(filePath);

        if (recordsOfType == null || recordsOfType.isEmpty()) {
            return new PluginResult(false);
        }

        // The import goes under the first chosen record, and the record manager then stores and
        // commits under the label "Imported Records".
        dataMgmtServer.getDataManager(user).importFromXml(user, recordsOfType.get(0), xmlBytes, filePath, false,
                clientCallback.getClientCallbackRMI());
        dataRecordManager.storeAndCommit("Imported Records", clientCallback.getClientCallbackRMI(), user);

        return new PluginResult(true);
    }

    @Override
    public boolean shouldPromptForConfirmation() {
        return true;
    }

}
