/*
 * Provides the list values for the data type picker field on the temporary type built by
 * CopyElnFieldSetToGlobalType. Both the type and field names are compared case-insensitively
 * against that class's constants. Any other type or field gets a success result with no values.
 * For the picker field, it returns every data type name the user's data type manager lists.
 */
package com.renlavex.devplugins.tools.maintoolbar.internal;

import com.renlavex.api.datamgmtserver.DataMgmtServer;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.plugin.invocation.SelectionListPlugin;
import com.renlavex.api.plugin.invocation.context.SelectionListContext;
import com.renlavex.api.user.User;

import java.util.ArrayList;

public class DataTypeSelectionListPicker implements SelectionListPlugin
{

	@Override
	public PluginResult runPlugin(SelectionListContext ctx) throws Throwable
	{
		if(!CopyElnFieldSetToGlobalType.DATA_TYPE_NAME.equalsIgnoreCase(ctx.getDataTypeName()))
		{
			return new PluginResult(true);
		}
		if(!CopyElnFieldSetToGlobalType.DATA_TYPE_PICKER_FIELD_NAME.equalsIgnoreCase(ctx.getDataFieldName()))
		{
			return new PluginResult(true);
		}
		User user = ctx.getUser();
		DataMgmtServer dataMgmtServer = ctx.getDataMgmtServer();

		return new PluginResult(true, new ArrayList<>(dataMgmtServer.getDataTypeManager(user).getDataTypeNameList()));
	}

}
