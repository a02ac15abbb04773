/*
 * Lets a user pick a synergy archive and compares its synergy XML with XML exported from the
 * current system configuration. It then lists the filtered differences and, if the user confirms,
 * imports the archive with overwrite on. run drives the whole flow. extractSynergyXmlFromZip pulls
 * the XML out of both the chosen file and the exported configuration, and
 * grabCurrentSynergyFromSystem builds the baseline. The static blackListedXMLTags set decides
 * which component tags are never shown.
 */
package com.renlavex.synergy;

import com.renlavex.api.clientcallback.ReadFileDialogCriteria;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.synergy.SynergyData;
import com.renlavex.api.util.PopupType;
import com.renlavex.api.util.ShowListDialogCriteria;
import com.renlavex.devplugins.ToolType;
import com.renlavex.devplugins.buttons.DefaultButtonPlugin;
import com.renlavex.sapio.commons.collection.iterable.IterableUtil;
import com.renlavex.sapio.commons.comparator.AlphaIntegerStringComparator;
import com.renlavex.sapioutils.shared.managers.ManagerContext;
import com.renlavex.synergy.config.ConfigManager;
import com.renlavex.synergy.config.ExportedConfigurationFile;
import com.renlavex.synergy.pojo.change.ChangeType;
import com.renlavex.synergy.pojo.change.SynergyChange;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.lang3.StringUtils;

public class ImportSynergy extends DefaultButtonPlugin {

	public ImportSynergy(ManagerContext context) {
		super(context);
	}

	@Override
	public String getToolName() {
		return "View a synergy diff and/or import";
	}

	@Override
	public ToolType getToolType() {
		return ToolType.MAIN_TOOLBAR;
	}

	/**
	 * Static and mutable, so every instance shares it. A change whose component tag is in this set
	 * is skipped whatever its change type.
	 */
	protected static Set<String> blackListedXMLTags = new HashSet<>();

	static{
		blackListedXMLTags.add("VeloxIcon");
	}

	@Override
	public PluginResult run() throws Throwable {

		String synergyFilePath = clientCallback.showFileDialog(ReadFileDialogCriteria.builder()
				.extension("ssg")
				.showCameraButton(false)
				.showImageEditor(false)
				.title("Select a Synergy")
				.build());

		// A blank path ends the run with an empty result before any bytes are read.
		if(StringUtils.isBlank(synergyFilePath)){
			return new PluginResult();
		}

		byte[] synergyFileBytes = clientCallback.readBytes(synergyFilePath);
		// The whole archive is kept because the import step reads the full file, while the
		// comparison needs only the inner XML.
		byte[] synergyXmlBytes = extractSynergyXmlFromZip(synergyFilePath,synergyFileBytes);

		Synergy importedSynergy = Synergy.read(synergyXmlBytes);
		Synergy currentSynergy = grabCurrentSynergyFromSystem();

		Collection<SynergyChange> synergyChanges = importedSynergy.compareTo(currentSynergy);

		List<SynergyChange> changesToDisplay = new ArrayList<>();

		// Three kinds of change are dropped: any change with a blacklisted tag, every DELETED
		// change, and NEW changes to EnbDataTypeDefinition. For example, a NEW change tagged
		// VeloxIcon is stopped by the first check, and a MODIFIED EnbDataTypeDefinition change is
		// kept.
		for(SynergyChange synergyChange : synergyChanges){
			if (blackListedXMLTags.contains(synergyChange.getSynergyComponentXmlTag())) {
				continue;
			} else if (synergyChange.getChangeType().equals(ChangeType.DELETED)) {
				continue;
			} else if("EnbDataTypeDefinition".equals(synergyChange.getSynergyComponentXmlTag()) && ChangeType.NEW.equals(synergyChange.getChangeType())){
				continue;
			}
			changesToDisplay.add(synergyChange);
		}

		// When nothing survives the filter, the user gets an info popup and nothing is imported.
		if(IterableUtil.isBlank(changesToDisplay)){
			clientCallback.displayPopup("No Changes", "You don't have any configuration changes since your last sync with Master Dev", PopupType.Info);
			return new PluginResult();
		}

		// Each change is shown by its string form, ordered with the alpha-integer comparator.
		List<String> changes = changesToDisplay.stream()
				.map(SynergyChange::toString)
				.sorted(AlphaIntegerStringComparator.ALPHA_INTEGER)
				.toList();

		// show the differences to the user before asking whether to import
		clientCallback.showListDialog("Synergy Differences", ShowListDialogCriteria.builder().multiSelect(false).itemList( new ArrayList<>(changes)).build(), user);

		boolean shouldImport = clientCallback.showYesNoDialog("Import Changes?", "Would you like to import this synergy?");

		if( ! shouldImport){
			return new PluginResult();
		}

		// The import uses the original archive bytes and path rather than the filtered list.
		// Overwrite mode is set after reading and before importing.
		SynergyData synergyData = dataMgmtServer.getSystemManager(user).createSynergyData(user);

		synergyData.read(user, synergyFileBytes,synergyFilePath,clientCallback.getClientCallbackRMI());
		synergyData.setOverwriteMode(true);
		synergyData.importSynergyData(user,clientCallback.getClientCallbackRMI(),true);

		return new PluginResult();
	}

	/**
	 * Exports the live configuration as an archive and reads its synergy XML the same way as the
	 * chosen file.
	 */
	protected Synergy grabCurrentSynergyFromSystem() throws Throwable {
		ConfigManager configManager = new ConfigManager(exemplarContext);
		ExportedConfigurationFile configFile = configManager.exportConfigsToFile(true, true, true);
		byte[] synergyXmlBytes = extractSynergyXmlFromZip(configFile.getFileName(),configFile.getFileBytes());
		return Synergy.read(synergyXmlBytes);
	}

	/**
	 * Returns the contents of the first zip entry whose name ends with "ssg".
	 */
	protected byte[] extractSynergyXmlFromZip(String filename, byte[] fileZipBytes) throws Exception {
		final int BUFFER = 1024;
		ZipInputStream zipInputStream = new	ZipInputStream(new ByteArrayInputStream(fileZipBytes));
		ZipEntry zipEntry;

		byte[] buff = new byte[BUFFER];
		int length;
		ByteArrayOutputStream outputStream;

		// Entries are scanned in order, and only the first one whose name matches is read.
		while((zipEntry = zipInputStream.getNextEntry()) != null){
			// Only the suffix is checked, so a name ending in "ssg" with no dot also matches.
			if(zipEntry.getName().endsWith("ssg")){
				outputStream = new ByteArrayOutputStream();
				// Reads until the stream reports the end of the current entry.
				while((length = zipInputStream.read(buff)) > 0){
					outputStream.write(buff,0,length);
				}
				return outputStream.toByteArray();
			}
		}

		// Reached only after every entry has been scanned without a match.
		throw new UnsupportedOperationException("File '" + filename + "' is missing the synergy xml");
	}

	@Override
	public boolean shouldPromptForConfirmation() {
		// No prompt is shown before run starts. The yes/no dialog inside run is the only
		// confirmation before importing.
		return false;
	}
}
