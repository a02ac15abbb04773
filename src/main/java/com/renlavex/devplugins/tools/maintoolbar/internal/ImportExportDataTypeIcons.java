/*
 * Exports and imports each data type's icon name as a two-column CSV of data type name and icon
 * name. The run method asks for an action, then either builds IconExport.csv from every data type
 * definition and sends it to the client, or reads a CSV the user picks and applies the icon names.
 * A file made by export has the layout that import reads.
 */
package com.renlavex.devplugins.tools.maintoolbar.internal;

import com.renlavex.api.datatype.DataTypeDefinition;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.servermanager.DataTypeManager;
import com.renlavex.api.util.ServerException;
import com.renlavex.devplugins.ToolType;
import com.renlavex.devplugins.buttons.DefaultButtonPlugin;
import com.renlavex.sapioutils.shared.managers.ManagerContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.supercsv.io.CsvListReader;
import org.supercsv.io.CsvListWriter;
import org.supercsv.prefs.CsvPreference;

public class ImportExportDataTypeIcons extends DefaultButtonPlugin
{

	public ImportExportDataTypeIcons(ManagerContext managerContext)
	{
		super(managerContext);
	}

	@Override
	public String getToolName()
	{
		return "Import/Export Button Icon Settings";
	}

	@Override
	public ToolType getToolType()
	{
		return ToolType.MAIN_TOOLBAR_FOR_INTERNAL_USERS;
	}

	@Override
	public PluginResult run() throws Throwable
	{

		String[] buttonList =
		{ "Export", "Import", "Cancel" };
		// The returned index follows buttonList: 0 is Export, 1 is Import and 2 is Cancel. Any
		// value other than 1 or 2 runs the export.
		int action = clientCallback.showOptionDialog("Select Action",
				"This plugin will let you export/import icon settings between systems.", buttonList, 2);
		if(action == 2)
		{
			return new PluginResult(false);
		}
		if(action == 1)
		{
			importIcons();
		}
		else
		{
			export();
		}
		return new PluginResult(true);
	}

	@Override
	public boolean shouldPromptForConfirmation()
	{
		return false;
	}

	private void importIcons() throws ServerException, IOException
	{
		DataTypeManager dataTypeMan = dataMgmtServer.getDataTypeManager(user);

		String filePath = clientCallback.showFileDialog("Select IconExport file to import", ".csv");
		// A blank path or an empty file ends the import quietly, with no message to the user.
		if(StringUtils.isBlank(filePath))
		{
			return;
		}
		byte[] fileBytes = clientCallback.readBytes(filePath);
		if(fileBytes == null || fileBytes.length == 0)
		{
			return;
		}
		InputStreamReader reader = null;
		CsvListReader csvReader = null;

		try (ByteArrayInputStream input = new ByteArrayInputStream(fileBytes))
		{

			reader = new InputStreamReader(input);
			csvReader = new CsvListReader(reader, CsvPreference.STANDARD_PREFERENCE);

			List<String> header = new ArrayList<String>();
			List<String> currRow = new ArrayList<String>();
			// The first row is consumed as the header, so data is read from the second row on.
			header = csvReader.read();
			while((currRow = csvReader.read()) != null)
			{
				// Rows that do not have exactly two cells are skipped without notice.
				if(currRow.size() != 2)
				{
					continue;
				}
				String dataTypeName = currRow.get(0);
				DataTypeDefinition def = dataTypeMan.getDataTypeDefinition(dataTypeName);
				if(def == null)
				{
					clientCallback.displayInfo("Skipping: " + dataTypeName + " no def found.");
					continue;
				}
				String iconName = currRow.get(1);
				clientCallback.displayInfo(dataTypeName + " ...updated");
				def.setIconName(iconName, user);
				// For ENB data types the icon name is set on the definition, but
				// storeDataTypeDefinition is not called for them.
				if(def.isEnbDataType())
				{
					continue;
				}
				dataTypeMan.storeDataTypeDefinition(user, def);

			}
			csvReader.close();
			reader.close();
			input.close();
		}
		finally
		{
			if(csvReader != null)
			{
				csvReader.close();
			}
			if(reader != null)
			{
				reader.close();
			}
		}
	}

	private void export() throws IOException, ServerException
	{

		DataTypeManager dataTypeMan = dataMgmtServer.getDataTypeManager(user);
		List<DataTypeDefinition> typeDefs = dataTypeMan.getDataTypeDefinitionList();
		Writer writer = null;
		CsvListWriter csvListWriter = null;

		try (ByteArrayOutputStream out = new ByteArrayOutputStream())
		{

			writer = new OutputStreamWriter(out);

			csvListWriter = new CsvListWriter(writer, CsvPreference.STANDARD_PREFERENCE);
			csvListWriter.writeHeader("DataTypeName", "IconName");

			for (DataTypeDefinition def : typeDefs)
			{
				String dataTypeName = def.getDataTypeName();

				String iconName = def.getIconName(user);

				csvListWriter.write(dataTypeName, iconName);
			}
			// Both the CSV writer and the OutputStreamWriter buffer their output. They must be
			// flushed before toByteArray, or trailing rows could be missing from the bytes.
			csvListWriter.flush();
			writer.flush();
			byte[] fileBytes = out.toByteArray();

			writer.close();
			csvListWriter.close();
			clientCallback.writeBytes(fileBytes, "IconExport.csv");
		}
		finally
		{
			if(writer != null)
			{
				writer.close();
			}
			if(csvListWriter != null)
			{
				csvListWriter.close();
			}
		}
	}

}
