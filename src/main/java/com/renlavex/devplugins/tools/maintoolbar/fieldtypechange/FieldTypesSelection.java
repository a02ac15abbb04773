/*
 * Supplies the choices for one selection-list data field. It answers only when the field name
 * equals a fixed constant. It then returns the display names of every field type in
 * ConvertFieldType's map, leaving out those in its unsupported-conversion set, sorted
 * alphabetically.
 */
package com.renlavex.devplugins.tools.maintoolbar.fieldtypechange;

import com.renlavex.api.plugin.PluginResult;
import com.renlavex.sapioutils.server.plugin.DefaultGenericPlugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Supplies the sorted list of field type names that can be chosen as a conversion target.
 */
public class FieldTypesSelection extends DefaultGenericPlugin
{

	public FieldTypesSelection()
	{
		this.setSelectionDataField(true);
	}

	@Override
	protected boolean shouldRun() throws Throwable
	{
		return "aif948q348hgfigfh943th543".equals(dataFieldName);
	}

	@Override
	protected PluginResult run() throws Throwable
	{
		List<Short> fieldTypes = new ArrayList<Short>(ConvertFieldType.FIELD_TYPES.keySet());
		// Unsupported types are removed by their Short keys before any names are looked up, so no
		// excluded type reaches the text list.
		fieldTypes.removeAll(ConvertFieldType.UNSUPPORTED_FIELD_TYPE_CONVERSIONS);
		List<String> fieldTypes_Text = new ArrayList<String>();
		for (Short fieldType : fieldTypes)
		{
			fieldTypes_Text.add(ConvertFieldType.FIELD_TYPES.get(fieldType));
		}
		// Sorting is by display text, not by the numeric type key, so the list order does not
		// follow the map's key order.
		Collections.sort(fieldTypes_Text);
		return new PluginResult(true, new ArrayList<>(fieldTypes_Text));
	}

}
