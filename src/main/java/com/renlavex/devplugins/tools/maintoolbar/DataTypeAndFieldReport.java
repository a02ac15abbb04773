/*
 * Builds a plain-text report covering each data type definition the data type manager returns, and
 * sends it to the client as a file named Result.txt. For each type, run() appends its name and
 * display name, its parent and child type names, the comment-style tags found in its description,
 * and its fields. Fields are split into user and system groups, and each group is sorted by field
 * name. The types appear in the order the manager lists them. Everything goes into one
 * StringBuilder, and no confirmation prompt is shown first.
 */
package com.renlavex.devplugins.tools.maintoolbar;

import com.renlavex.api.datatype.DataTypeChild;
import com.renlavex.api.datatype.DataTypeDefinition;
import com.renlavex.api.datatype.DataTypeParent;
import com.renlavex.api.datatype.fielddefinition.VeloxFieldDefinition;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.servermanager.DataTypeManager;
import com.renlavex.devplugins.ToolType;
import com.renlavex.devplugins.buttons.DefaultButtonPlugin;
import com.renlavex.sapio.commons.comparator.AlphaIntegerStringComparator;
import com.renlavex.sapioutils.shared.managers.ManagerContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class DataTypeAndFieldReport extends DefaultButtonPlugin {

	public DataTypeAndFieldReport(ManagerContext managerContext) {
		super(managerContext);
	}

	@Override
	public String getToolName() {
		return "Create a Data Type and Field Report";
	}

	@Override
	public ToolType getToolType() {
		return ToolType.MAIN_TOOLBAR;
	}

	@Override
	public PluginResult run() throws Throwable {
		dataMgmtServer.getDataFieldDefManager(user);
		DataTypeManager dataTypeMngr = dataMgmtServer.getDataTypeManager(user);
		StringBuilder report = new StringBuilder();
		
		List<DataTypeDefinition> dataTypeDefList = dataTypeMngr.getDataTypeDefinitionList();
		for (DataTypeDefinition dataTypeDef : dataTypeDefList) {
			String dataTypeName = dataTypeDef.getDataTypeName();
			report.append("\n** " + dataTypeName + "("+ dataTypeDef.getDisplayName() +")");
			
			report.append("\n\tParent Types:");
			for (DataTypeParent parent : dataTypeDef.getDataTypeParentList()) {
				report.append("\n\t\t- " + parent.getParentDataTypeName());
			}
			report.append("\n\tChild Types:");
			for (DataTypeChild child : dataTypeDef.getDataTypeChildList()) {
				report.append("\n\t\t- " + child.getChildDataTypeName());
			}
			
			String description = dataTypeDef.getDescription(user);
			List<String> tags = new ArrayList<>();
			if (StringUtils.isNotBlank(description)) {
				// A tag is any "<!--" … "-->" span with no angle brackets inside, kept with its
				// markers. For example, "a <!--X--> b <!--Y-->" yields two tags. A blank or null
				// description still prints the Tags heading, just with no entries.
				Matcher tagMatcher = Pattern.compile("<!--[^<>]+-->").matcher(description);
				while (tagMatcher.find())	{
					tags.add(tagMatcher.group(0));
				}
			}
			report.append("\n\tTags:");
			for(String tag: tags) {
				report.append("\n\t\t- " + tag);
			}
			
			List<VeloxFieldDefinition<?>> fields = new ArrayList<>();
			List<VeloxFieldDefinition<?>> systemFields = new ArrayList<>();
			// Fields are split on isSystemField so that user-defined fields are listed before
			// system fields.
			for (VeloxFieldDefinition<?> field : dataTypeDef.getVeloxFieldDefinitionMap(user).values()) {
				if (field.isSystemField()) {
					systemFields.add(field);
				}
				else {
					fields.add(field);
				}
			}

			// Both groups are sorted by data field name with the same comparator. This keeps each
			// section's order independent of the field map's iteration order.
			Collections.sort(fields, (o1, o2) -> {
				return AlphaIntegerStringComparator.ALPHA_INTEGER.compare(o1.getDataFieldName(), o2.getDataFieldName());
			});

			Collections.sort(systemFields, (o1, o2) -> {
				return AlphaIntegerStringComparator.ALPHA_INTEGER.compare(o1.getDataFieldName(), o2.getDataFieldName());
			});
			
			report.append("\n\tFields: ");
			for (VeloxFieldDefinition<?> field : fields) {
				report.append("\n\t\t- " + field.getDataFieldName() + " (" +field.getDisplayName().trim() +")");
				report.append("\n\t\t\t- Type: " + field.getDataFieldType().getDisplayName());
				report.append("\n\t\t\t- Tag: " + field.getTag());

			}
			
			report.append("\n\tSystem Fields: ");
			for (VeloxFieldDefinition<?> field : systemFields) {
				report.append("\n\t\t- " + field.getDataFieldName() + " (" +field.getDisplayName().trim() +")");
				report.append("\n\t\t\t- Type: " + field.getDataFieldType().getDisplayName());
				report.append("\n\t\t\t- Tag: " + field.getTag());
			}
			report.append("\n");
		}
		// With no data types the builder stays empty, so no file is sent, but the plugin still
		// reports success. getBytes() with no argument encodes with the platform default charset.
		if (!report.toString().isEmpty()) {
			clientCallback.writeBytesReturnStatus(report.toString().getBytes(), "Result.txt");
		}


		return new PluginResult(true);
	}

	@Override
	public boolean shouldPromptForConfirmation() {
		return false;
	}

}
