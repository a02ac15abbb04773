/*
 * Generates a PickLists.java source file with one nested enum per configured pick list and sends
 * it to the client. run asks for the package name through getPackageName, which stores a non-blank
 * answer in the system preferences, and stops if that dialog is cancelled. generateClassFile then
 * reads every pick list config and turns each non-blank entry into an enum constant whose value is
 * the original entry text, adding static description() and id() methods for the list. Lines end in
 * CRLF whatever the platform.
 */
package com.renlavex.devplugins.tools.maintoolbar;

import com.renlavex.api.datafielddefinition.DataFieldDefinitions;
import com.renlavex.api.datafielddefinition.DataForm;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.servermanager.PickListConfig;
import com.renlavex.devplugins.ToolType;
import com.renlavex.devplugins.buttons.DefaultButtonPlugin;
import com.renlavex.devplugins.utils.DevToolsUtils;
import com.renlavex.sapioutils.shared.managers.ManagerContext;
import com.renlavex.sapioutils.shared.utilities.FormBuilder;
import com.renlavex.sapioutils.shared.utilities.ListUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class GeneratePickListsInterface extends DefaultButtonPlugin {
	/**
	 * Data field name of the package-name form field; getPackageName reads the dialog values under
	 * this same key.
	 */
	private static final String FIELD_PACKAGE_NAME = "t0zmxjb7yykcoij46lch";
	/**
	 * Preference key under which a non-blank package name is stored, so it prefills the dialog
	 * next time.
	 */
	private static final String PICK_LIST_PACKAGE_NAME = "PICK LIST PACKAGE NAME";
	private static final String CLASS_NAME = "PickLists";

	public GeneratePickListsInterface(ManagerContext managerContext) {
		super(managerContext);
	}

	@Override
	public String getToolName() {
		return "Generate Pick Lists Interface";
	}

	@Override
	public ToolType getToolType() {
		return ToolType.MAIN_TOOLBAR;
	}

	@Override
	public PluginResult run() throws Throwable {
		String	packageName = getPackageName();

		// null means the dialog was cancelled; an empty string still produces a file, just without
		// a package line.
		if (packageName == null) {
			return new PluginResult();
		}

		this.clientCallback.writeBytes(generateClassFile(packageName), CLASS_NAME + ".java");

		return new PluginResult();
	}

	private byte[] generateClassFile(String packageName) throws Throwable {
		StringBuilder retString = new StringBuilder();

		if (StringUtils.isNotBlank(packageName)) {
			retString.append("package ").append(packageName).append(";\r\n\r\n");
		}

		retString.append("/**\r\n");
		retString.append(" * Pick Lists in the system.").append("\r\n");
		retString.append(" */\r\n");

		retString.append("public interface ").append(CLASS_NAME).append(" {\r\n\r\n");

		for (PickListConfig pickListConfig : this.dataMgmtServer.getPickListManager(this.user).getPickListConfigList()) {
			String pickListName = pickListConfig.getPickListName();
			// Each non-word character becomes a space and each space an underscore, then upper
			// case; e.g. "Sample Type (Lab)" gives SAMPLE_TYPE__LAB_, and runs of underscores are
			// kept.
			String pickListNameConfigured = pickListName.replaceAll("\\W", " ").replaceAll(" ", "_").toUpperCase();
			String pickListDescription = pickListConfig.getDescription();
			int pickListId = pickListConfig.getId();
			List<String> entryList = pickListConfig.getEntryList();

			retString.append("	/**\r\n");
			retString.append("	 * The '").append(pickListName).append("' Pick List\r\n");
			retString.append("	 */\r\n");
			retString.append("	public enum ").append(pickListNameConfigured).append(" {\r\n");

			// An empty or blank list gets a lone semicolon, so the enum still compiles with the
			// members appended below.
			if (ListUtils.isBlank(entryList)) {
				retString.append("		;\r\n");
			} else {
				// Blank entries are skipped; hasNext on this filtered iterator decides whether a
				// constant ends with a comma or with the semicolon that must precede the enum's
				// members.
				Iterator<String> entry = entryList.stream().filter(e -> StringUtils.isNotBlank(e)).iterator();
				while (entry.hasNext()) {
					String entryName = entry.next();
					String entryNameConfigured = entryName.replaceAll("\\W", " ").replaceAll(" ", "_").toUpperCase();

					// Java identifiers cannot start with a digit, so e.g. "2 mL Tube" becomes
					// _2_ML_TUBE.
					if (Character.isDigit(entryNameConfigured.charAt(0))) {
						entryNameConfigured = "_" + entryNameConfigured;
					}

					// Each constant passes the escaped original entry text to the constructor, and
					// getValue returns it.
					retString.append("	").append("	").append(entryNameConfigured).append("(\"").append(DevToolsUtils.escapeJavaString(entryName)).append("\")");

					if (entry.hasNext()) {
						retString.append(",");
					} else {
						retString.append(";");
					}

					retString.append("\r\n");
				}
			}

			// Enum body: the value field, private constructor, getValue, and static description()
			// and id() that return the pick list's escaped description and numeric id.
			retString.append("\r\n").append("	").append("	private String value;").append("\r\n\r\n");
			retString.append("	").append("	private ").append(pickListNameConfigured).append("(String value) {").append("\r\n");
			retString.append("	").append("		this.value = value;").append("\r\n");
			retString.append("	").append("	}").append("\r\n");

			retString.append("\r\n").append("	").append("	public String getValue() {").append("\r\n");
			retString.append("	").append("		return value;").append("\r\n");
			retString.append("	").append("	}").append("\r\n");

			retString.append("\r\n").append("	").append("	public static String description() {").append("\r\n");
			retString.append("	").append("		return \"").append(DevToolsUtils.escapeJavaString(pickListDescription)).append("\";").append("\r\n");
			retString.append("	").append("	}").append("\r\n");

			retString.append("\r\n").append("	").append("	public static int id() {").append("\r\n");
			retString.append("	").append("		return ").append(pickListId).append(";").append("\r\n");
			retString.append("	").append("	}").append("\r\n");

			retString.append("	}").append("\r\n\r\n");
		}

		retString.append("}");

		// getBytes uses the platform default charset, so non-ASCII names and entries are encoded
		// in the server's charset.
		return retString.toString().getBytes();
	}

	/**
	 * Returns null when the dialog is cancelled, an empty string for a blank entry, or the entered
	 * name, which is saved under PICK_LIST_PACKAGE_NAME to prefill the dialog next time; the
	 * preference map is written back in both non-cancel cases.
	 */
	private String getPackageName() throws Throwable {
		Map<String, String>	systemPrefs = this.dataMgmtServer.getSystemManager(this.user).getPreferences(2, "0");
		String				packageName = systemPrefs.get(PICK_LIST_PACKAGE_NAME);

		Map<String, Object>	userValues =
			this.clientCallback.showFieldEntryDialog("Pick List Package Name", null, getPackageNameDefs(packageName));

		if (userValues == null || userValues.isEmpty()) {
			return null;
		}

		packageName = (String) userValues.get(FIELD_PACKAGE_NAME);

		if (StringUtils.isBlank(packageName)) {
			packageName = "";
		} else {
			systemPrefs.put(PICK_LIST_PACKAGE_NAME, packageName);
		}

		this.dataMgmtServer.getSystemManager(this.user).setPreferences(2, "0", systemPrefs);

		return packageName;
	}

	/**
	 * Builds a one-field string form keyed by FIELD_PACKAGE_NAME, placed in column 0 with span 3
	 * and prefilled with the stored name.
	 */
	private DataFieldDefinitions getPackageNameDefs(String defaultValue) throws Throwable {
		FormBuilder formBuilder = new FormBuilder(this.managerContext);

		Map<String, FormBuilder.FieldDefinitionValues> fields = new HashMap<>();

		FormBuilder.FieldDefinitionValues packageName = formBuilder.new FieldDefinitionValues("Package Name");
		packageName.setDescription("Package name to set on the generated record models.");
		packageName.setFieldType("String");
		packageName.setDefaultValue(defaultValue);
		packageName.setFormCol(0);
		packageName.setFormColSpan(3);
		packageName.setFormOrder(0);
		fields.put(FIELD_PACKAGE_NAME, packageName);

		// The form name given here is the one used below to fetch the DataForm and widen it to 3
		// columns.
		formBuilder.addFieldDefinitions(fields, "Package Name");

		DataFieldDefinitions defs = formBuilder.getDataFieldDefinitions();

		// Make the form span 3 columns
		DataForm dataForm = defs.getDataForm("Package Name");

		dataForm.setColumnSpan(3);

		return defs;
	}

	@Override
	public boolean shouldPromptForConfirmation() {
		return false;
	}

}
