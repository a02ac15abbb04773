/*
 * Exports one chosen data record to the client as a zipped XML file. run() lists every data type
 * name in sorted order, asks for a type, then asks for records of that type. When exactly one
 * record is picked, it becomes the export root and the bytes are written to the client as
 * export.xml.zip. A dismissed or empty choice at either step returns a false result.
 */
package com.renlavex.devplugins.tools.maintoolbar;

import com.renlavex.api.datarecord.DataRecord;
import com.renlavex.api.datatype.DataTypeDefinition;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.devplugins.ToolType;
import com.renlavex.devplugins.buttons.DefaultButtonPlugin;
import com.renlavex.sapioutils.shared.managers.DataRecordUtilManager;
import com.renlavex.sapioutils.shared.managers.ManagerContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ExportRecords extends DefaultButtonPlugin
{

    DataRecordUtilManager drum = null;
    boolean pluginResult = true;

    public ExportRecords(ManagerContext context)
    {
        super(context);
    }


    @Override
    public String getToolName()
    {
        return "Export Selected Records";
    }

    @Override
    public ToolType getToolType()
    {
        return ToolType.MAIN_TOOLBAR;
    }

    @Override
    public PluginResult run() throws Throwable
    {
        List<DataTypeDefinition> dataTypes = dataMgmtServer.getDataTypeManager(user).getDataTypeDefinitionList();
        // Raw list of type names, sorted below in natural String order, so uppercase names come
        // before lowercase ones.
        List types = new ArrayList<>();

        for (DataTypeDefinition dataType : dataTypes)
        {
            types.add(dataType.getDataTypeName());
        }

        Collections.sort(types);

        List<String> selected = clientCallback.showListDialog("Select DataType", types, false, user);
        if (selected != null && !selected.isEmpty())
        {
            // Only the first selected name is used.
            String selectedType = selected.get(0);
            List<DataRecord> recordsOfType = clientCallback.showInputSelectionDialog(selectedType, "Select Root node or records", user);
            if (recordsOfType != null && !recordsOfType.isEmpty())
            {
                // With several records chosen nothing is exported, and the run returns the value
                // of the pluginResult field.
                if (recordsOfType.size() == 1)
                {

                    DataRecord[] rootNode = new DataRecord[1];
                    rootNode[0] = recordsOfType.get(0);

                    // The record goes into a one-element array as the export root, and the
                    // returned bytes are sent to the client under the same file name.
                    byte[] fileBytes = dataMgmtServer.getDataManager(user).exportToXml(user, "export.xml.zip", rootNode, true, clientCallback.getClientCallbackRMI());
                    clientCallback.writeBytes(fileBytes, "export.xml.zip");
                }

                return new PluginResult(pluginResult);
            }
            else
            {
                return new PluginResult(false);
            }
        }
        else
        {
            return new PluginResult(false);
        }
    }

    @Override
    public boolean shouldPromptForConfirmation()
    {
        return false;
    }
}
