/*
 * Builds Java interface source files of string constants from E-Notebook templates and sends them
 * to the client. run checks the license, lists every template under a label of name, version and
 * id, lets the user pick some, asks for a package name, then calls generateNotebookClass once per
 * pick. Each call loads the full template and writes one NB_ interface holding the template name
 * and one ENTRY_ constant per distinct entry name, with Javadoc text wrapped by formatDescription.
 * One pick is sent as a single .java file and several are packed into one zip. The manager field
 * is set in run and read by generateNotebookClass, so run must come first.
 */
package com.renlavex.devplugins.tools.maintoolbar;

import com.renlavex.api.datatype.TemporaryDataType;
import com.renlavex.api.datatype.fielddefinition.VeloxFieldDefinition;
import com.renlavex.api.eln.experimententry.TemplateEntry;
import com.renlavex.api.eln.notebookexperiment.TemplateExperiment;
import com.renlavex.api.eln.notebookexperiment.TemplateExperimentInfo;
import com.renlavex.api.eln.notebookmanager.NotebookExperimentManager;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.devplugins.ToolType;
import com.renlavex.devplugins.buttons.DefaultButtonPlugin;
import com.renlavex.devplugins.utils.DevToolsUtils;
import com.renlavex.sapio.commons.exemplar.definition.form.FormBuilder;
import com.renlavex.sapioutils.shared.managers.ManagerContext;
import com.renlavex.sapioutils.shared.utilities.ListUtils;
import com.renlavex.sapioutils.shared.utilities.comparator.NumberAwareStringComparator;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

public class GenerateNotebookInterfaces extends DefaultButtonPlugin {
	/**
	 * Data field name of the single form field; getPackageName reads the dialog result under this
	 * same key, so the two must match.
	 */
	private static final String FIELD_PACKAGE_NAME = "Pb2tkadLlNxMqz17ayuE";
	/**
	 * Preference key under which a non-blank package name is stored, so it prefills the dialog on
	 * the next run.
	 */
	private static final String NOTEBOOK_PACKAGE_NAME = "NOTEBOOK EXPERIMENT PACKAGE NAME"; 

	/**
	 * Line separator of the server JVM; the generated files use it, so their line endings follow
	 * the server platform.
	 */
	private static final String	LS	= System.getProperty("line.separator");

	/**
	 * Assigned at the start of run and used by generateNotebookClass; it is null until run has
	 * executed.
	 */
	private NotebookExperimentManager notebookExperimentMan;

	public GenerateNotebookInterfaces(ManagerContext managerContext) {
		super(managerContext);

	}

	@Override
	public String getToolName() {
		return "Generate Notebook Interfaces";
	}

	@Override
	public ToolType getToolType() {
		return ToolType.MAIN_TOOLBAR;
	}

	@Override
	public PluginResult run() throws Throwable {

		this.notebookExperimentMan	= getManager(NotebookExperimentManager.class);

		if (!this.notebookExperimentMan.isENotebookLicensed()) {
			displayWarning("E-Notebook is not licensed!");
			return new PluginResult();
		}

		List<TemplateExperimentInfo>	templateExperimentInfoList = this.notebookExperimentMan.getTemplateExperimentInfoList(this.user);

		if (ListUtils.isBlank(templateExperimentInfoList)) {
			displayInfo("There are no Templates in the system.");
			return new PluginResult();
		}

		// Each template is labelled by name, version and id, e.g. "Prep (v2)  [17]", with a null
		// version shown as v0; the map turns the labels the user picks back into template info.
		// Collectors.toMap throws IllegalStateException if two infos produce the same label.
		Map<String, TemplateExperimentInfo>	nameToTemplateExperimentInfoList =
			templateExperimentInfoList.stream().collect(
				Collectors.toMap(
					info -> info.getTemplateName() + " (v" + (info.getTemplateVersion() == null ? 0 : info.getTemplateVersion()) + ")  [" + info.getTemplateId() + "]",
					Function.identity()));

		// The returned list holds the chosen labels, which are keys of the map above.
		List<String>	selectedNotebooks =
			this.clientCallback.showListDialog("Select Notebook(s)",
				nameToTemplateExperimentInfoList.keySet().stream().sorted(new NumberAwareStringComparator()).collect(Collectors.toList()), true, this.user);

		// A cancelled or empty selection ends the run before any package prompt or file.
		if (ListUtils.isBlank(selectedNotebooks)) {
			return new PluginResult();
		}

		// getPackageName returns null when its dialog is cancelled; isBlank treats that like a
		// blank entry, so generation still goes on without a package line.
		String	packageName = getPackageName();

		// Turns the name into a full package statement plus a blank line, or an empty prefix, so
		// generateNotebookClass can prepend it unchanged.
		packageName = StringUtils.isBlank(packageName) ? "" : "package " + packageName + ";" + LS + LS;

		if (selectedNotebooks.size() > 1) {
			// Create a temporary zip file of all the generated notebooks
			String	zipFileName = File.createTempFile("tempNotebooksZip", ".zip").getAbsolutePath();
		    // The zip is written to a new temp file, then read back and
		    // deleted once it is closed.
		    FileOutputStream	zipFileStream	= new FileOutputStream(new File(zipFileName));
			ZipOutputStream		zipOutStream	= new ZipOutputStream(new BufferedOutputStream(zipFileStream));
			// Entry names already written; ZipOutputStream throws a ZipException on a repeated
			// entry name, which is why repeats are renamed below.
			Set<String>			entryNames		= new HashSet<>();

			try {
				for (String selectedNotebook : selectedNotebooks) {
					// Two templates whose names sanitize to the same file name, such as two
					// versions of one template, give duplicate entry names. A repeated name is
					// placed in a folder named for its template id.
					Pair<String, byte[]>	teOutput = generateNotebookClass(packageName, nameToTemplateExperimentInfoList.get(selectedNotebook));
					String					entryName = teOutput.getKey();

					// add returns false for a name already seen, so e.g. a second NB_Prep.java
					// from template id 42 is written as 42/NB_Prep.java.
					if (!entryNames.add(entryName)) {
						entryName = nameToTemplateExperimentInfoList.get(selectedNotebook).getTemplateId() + "/" + entryName;
					}

					// Write a ZIP entry with the generated class contents
					zipOutStream.putNextEntry(new ZipEntry(entryName));
					zipOutStream.write(teOutput.getValue());
					zipOutStream.closeEntry();
				}
			} finally {
				// Closing the zip stream writes the zip's central directory, so the file must be
				// closed before it is read back below.
				zipOutStream.close();
				zipFileStream.close();
			}

			// Save the file to the client
			this.clientCallback.writeBytes(Files.readAllBytes(Paths.get(zipFileName)), "NotebookStrings.zip");

			// Delete the temp file
			Files.delete(Paths.get(zipFileName));
		} else {
			// With one pick the download is named after the generated interface, e.g.
			// NB_SamplePrepOrQC.java.
			Pair<String, byte[]>	teOutput = generateNotebookClass(packageName, nameToTemplateExperimentInfoList.get(selectedNotebooks.get(0)));

			this.clientCallback.writeBytes(teOutput.getValue(), teOutput.getKey());
		}

		return new PluginResult();
	}

	/**
	 * Returns the file name and source bytes of one interface. The class name strips whitespace
	 * and punctuation from the template name, and since the underscore is in the removed set, the
	 * _Or_ inserted for a slash loses its underscores: "Sample Prep / QC" becomes SamplePrep/QC,
	 * then SamplePrep_Or_QC, then SamplePrepOrQC, giving NB_SamplePrepOrQC.
	 */
	private Pair<String, byte[]> generateNotebookClass(String packageName, TemplateExperimentInfo templateExperimentInfo) throws Throwable {
		String	notebookFileName =
			templateExperimentInfo.getTemplateName()
			.replaceAll("\\s", "")
			.replaceAll("/", "_Or_")
			.replaceAll("[&+]", "And")
			.replaceAll("[\\:\\;\\'\\\"\\!\\@\\#\\$\\%\\^\\\\\\*\\(\\)\\[\\]\\{\\}\\|\\.\\,\\<\\>\\?\\=\\-\\_]", "");
		// Header: optional package line, a Javadoc with the template name and wrapped description,
		// the interface opening, and NOTEBOOK_NAME holding the escaped template name.
		StringBuilder	sb = new StringBuilder(
			packageName +
			"/**" + LS +
			" * " + templateExperimentInfo.getTemplateName() + LS +
			" *" + LS +
			formatDescription(templateExperimentInfo.getTemplateDescription(), " * ") + LS +
			" */" + LS +
			"public interface NB_" + notebookFileName + " {" + LS + LS +
			"	/** " + LS +
			"	 * The Template name" + LS +
			"	 */" + LS +
			"	public static final String NOTEBOOK_NAME = \"" + DevToolsUtils.escapeJavaString(templateExperimentInfo.getTemplateName()) + "\";" + LS + LS);

		// The info list carries no entries, so the full template is loaded by its id.
		TemplateExperiment	templateExperiment = this.notebookExperimentMan.getTemplateExperiment(templateExperimentInfo.getTemplateId(), this.user);
		List<TemplateEntry>	entryList = templateExperiment.getTemplateEntryList();
		// Duplicates are detected on the raw entry name, so a repeated entry name yields only its
		// first constant.
		Set<String>			processedEntries = new HashSet<>();

		for (TemplateEntry entry : entryList) {
			// Skip entries whose name has already been written.
			if (processedEntries.contains(entry.getExperimentEntryName())) {
				continue;
			}
			processedEntries.add(entry.getExperimentEntryName());

			// Whitespace runs and hyphens become underscores, slashes _OR_, & or + _AND_,
			// underscore runs collapse, punctuation is dropped and the result upper-cased; e.g.
			// "Sample Prep / QC" becomes Sample_Prep_/_QC, then Sample_Prep__OR__QC, then
			// SAMPLE_PREP_OR_QC, giving ENTRY_SAMPLE_PREP_OR_QC.
			String	entryVarName =
				entry.getExperimentEntryName()
					.replaceAll("\\s+", "_")
					.replaceAll("/", "_OR_")
					.replaceAll("[&+]", "_AND_")
					.replaceAll("-", "_")
					.replaceAll("[_]+", "_")
					.replaceAll("[\\:\\;\\'\\\"\\!\\@\\#\\$\\%\\^\\\\\\*\\(\\)\\[\\]\\{\\}\\|\\.\\,\\<\\>\\?\\=]", "")
					.toUpperCase();

			// The description arrives already prefixed with tab and asterisk, and the constant's
			// value is the escaped entry name so quotes and backslashes stay valid inside the
			// literal.
			sb.append(String.format(
				"	/**" + LS +
				"	 * %s" + LS +
				"	 *" + LS +
				"%s" + LS +
				"	 */" + LS +
				"	public static final String %s = \"%s\";" + LS + LS,
				entry.getExperimentEntryName(),
				formatDescription(entry.getDescription(), "	 * "),
				"ENTRY_" + entryVarName,
				DevToolsUtils.escapeJavaString(entry.getExperimentEntryName())));
		}

		sb.append("}");

		// getBytes uses the platform default charset, so non-ASCII names are encoded in the
		// server's charset.
		return Pair.of("NB_" + notebookFileName + ".java", sb.toString().getBytes());
	}

	/**
	 * Wraps text into Javadoc lines that each start with prefix, joined by LS with no separator
	 * after the last short line. Blank input gives "No description."; line breaks are removed
	 * first, which joins adjacent lines without a space.
	 */
	private String formatDescription(String description, String prefix) {
		if (StringUtils.isBlank(description)) {
			return prefix + "No description.";
		}

		description = description.replaceAll("\n|\r", "");

		int	endIndex;

		// Wrap the description into prefixed lines of at most 80 characters.
		StringBuilder	sb = new StringBuilder();

		while (description.length() > 0) {
			if (description.length() < 80) {
				sb.append(prefix + description.trim());
				break;
			}

			// For a 200-character text whose last space in the first 80 is at index 75, the line
			// holds characters 0 to 74 and the next pass starts at that space, which the next trim
			// removes.
			String tempStr = description.substring(0, 80);

			endIndex = tempStr.lastIndexOf(' ');

			// With no space, or only a leading one, in the window the cut would be empty or
			// impossible, so the line is hard-broken at 80 characters, splitting a word.
			if (endIndex == 0 || endIndex == -1) {
				// Couldn't find a usable space. Just go to 80.
				endIndex = 80;
			}

			sb.append(prefix + tempStr.substring(0, endIndex).trim() + LS);
			description = description.substring(endIndex);
		}

		return (sb.length() > prefix.length() ? sb.toString() : (prefix + "No description."));
	}

	/**
	 * Shows a one-field dialog prefilled with the stored name and returns null on cancel, an empty
	 * string for a blank entry, or the entered name, which is saved as the new default. The
	 * preference map is written back in both non-cancel cases, but a blank entry leaves the stored
	 * name unchanged.
	 */
	private String getPackageName() throws Throwable {
		Map<String, String>	systemPrefs = this.dataMgmtServer.getSystemManager(this.user).getPreferences(2, "0");
		String				packageName = systemPrefs.get(NOTEBOOK_PACKAGE_NAME);

		Map<String, Object>	userValues = this.clientCallback.showFieldEntryDialog("Notebook Package Name", null, getPackageNameDefs(packageName));

		if (userValues == null || userValues.isEmpty()) {
			return null;
		}

		packageName = (String) userValues.get(FIELD_PACKAGE_NAME);

		if (StringUtils.isBlank(packageName)) {
			packageName = "";
		} else {
			systemPrefs.put(NOTEBOOK_PACKAGE_NAME, packageName);
		}

		this.dataMgmtServer.getSystemManager(this.user).setPreferences(2, "0", systemPrefs);

		return packageName;
	}

	/**
	 * Builds the one-field form: a string field keyed by FIELD_PACKAGE_NAME, prefilled with
	 * defaultValue and spanning all 3 columns of the form.
	 */
	private TemporaryDataType getPackageNameDefs(String defaultValue) throws Throwable {
		FormBuilder	formBuilder = new FormBuilder();

		formBuilder.addField(VeloxFieldDefinition.stringFieldBuilder()
			.displayName("Package Name")
			.dataFieldName(FIELD_PACKAGE_NAME)
			.description("Package name to set on the generated record models.")
			.defaultValue(defaultValue)
			.build()).getValue().setFormColumnSpan(3);

		formBuilder.completeForm("Package Name", 3);

		return formBuilder.getTemporaryDataType();
	}

	@Override
	public boolean shouldPromptForConfirmation() {
		return false;
	}

}
