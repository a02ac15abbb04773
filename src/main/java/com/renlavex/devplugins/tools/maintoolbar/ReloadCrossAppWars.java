/*
 * Replaces or removes WAR files in the embedded client's folder, then reloads the client
 * applications through a portal login. run first checks for an embedded client, then
 * uploadOrDelete asks for an action and runs upload or removeFiles. Both of those set
 * directoryPathWithSeparator to the target folder before any name is checked. Every file they
 * write or delete passes through isWithinClientDirectory and deleteWarFileAndFolder, which remove
 * the WAR and the folder named after it without the extension. Last, run asks for portal
 * credentials, logs in a portal session and reloads the client applications as that user.
 */
package com.renlavex.devplugins.tools.maintoolbar;

import com.renlavex.api.datafielddefinition.DataFieldDefinitions;
import com.renlavex.api.datatype.TemporaryDataType;
import com.renlavex.api.datatype.fielddefinition.VeloxStringFieldDefinition;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.session.Session;
import com.renlavex.api.session.SessionBuilder;
import com.renlavex.api.session.SessionCallbackHandler;
import com.renlavex.api.util.ServerException;
import com.renlavex.devplugins.ToolType;
import com.renlavex.devplugins.buttons.DefaultButtonPlugin;
import com.renlavex.sapio.commons.exemplar.definition.form.FormBuilder;
import com.renlavex.sapioutils.shared.managers.ManagerContext;
import com.renlavex.sapioutils.shared.utilities.ResourceLoader;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

public class ReloadCrossAppWars extends DefaultButtonPlugin {
	/**
	 * Cached client folder path shared by all instances; it is set only after a successful lookup,
	 * so a failed lookup is tried again on the next call.
	 */
	private static String CLIENT_DIRECTORY_PATH_WITH_SEPARATOR = null;

	/**
	 * The folder that the current upload or delete works in, with a trailing separator.
	 */
	private String directoryPathWithSeparator;

	public ReloadCrossAppWars(ManagerContext managerContext) {
		super(managerContext);
	}

	@Override
	public String getToolName() {
		return "Reload cross-app WARs, e.g. web services";
	}

	@Override
	public ToolType getToolType() {
		return ToolType.MAIN_TOOLBAR;
	}

	@Override
	public PluginResult run() throws Throwable {
		if (!dataMgmtServer.isEmbeddedClient()) {
			displayInfo(
					"This system does not have embedded tomcat. Please use 'Manage plugins, libraries and wars' option.");
			return new PluginResult(false);
		}
		if (!uploadOrDelete()) {
			return new PluginResult(false);
		}
		// Credentials are asked for only after the files have changed, so cancelling here keeps
		// the uploads or deletions but skips the reload.
		final Map<String, Object> portalCredentials = promptPortalCredentials();
		if (portalCredentials == null) {
			return new PluginResult(false);
		} else {
			displayInfo("Reloading wars.");
		}
		// The callback handler and the portal session are both try-with-resources, so each is
		// closed after the reload, even if login or reload throws.
		try (SessionCallbackHandler sessionCallbackHandler = new SessionCallbackHandler()) {
			SessionBuilder sessionBuilder = dataMgmtServer.getSessionManager().sessionBuilder(sessionCallbackHandler)
					.username((String) portalCredentials.get("Username"))
					.password((String) portalCredentials.get("Password"))
					.ipAddress(InetAddress.getLocalHost().getHostAddress()).portal();

			try (Session portalSession = sessionBuilder.login();) {
				dataMgmtServer.getClientManager().reloadClientApplications(portalSession.getUser());
				displayInfo("Done");
			}
		}
		return new PluginResult(true);
	}

	/**
	 * Asks whether to upload or delete files of {@link #getFileExtension()} in
	 * {@link #getTargetDirectory()} and does it. Returns false when the user cancels.
	 */
	protected boolean uploadOrDelete() throws Throwable {
		String[] choices = new String[] { "Upload", "Delete", "Cancel" };
		final int result = clientCallback.showOptionDialog("Select an Action",
				"Select to either upload or delete a resource.", choices, 0);
		// Index 2 is Cancel and 0 is Upload; any other returned value, including 1, runs
		// removeFiles.
		if (result == 2) {
			return false;
		}
		// here we want to delete or upload files
		if (result == 0) {
			upload();
		} else {
			removeFiles();
		}
		return true;
	}

	/**
	 * The folder that files are uploaded to and deleted from: the embedded client's folder.
	 */
	protected String getTargetDirectory() throws ServerException, RemoteException {
		// Returns null after showing an error when the folder is missing or unreadable; both
		// callers stop on null.
		return getClientDirectory();
	}

	/**
	 * Only names ending in this suffix are uploaded or offered for deletion.
	 */
	protected String getFileExtension() {
		return ".war";
	}

	protected String getFileType() {
		return "War";
	}

	private Map<String, Object> promptPortalCredentials() throws ServerException, RemoteException {
		FormBuilder formBuilder = new FormBuilder();
		formBuilder.addField("Username", VeloxStringFieldDefinition.class);
		formBuilder.addField("Password", VeloxStringFieldDefinition.class);
		TemporaryDataType tempDT = formBuilder.getTemporaryDataType();
		Map<String, Object> portalCredentials = clientCallback.showFieldEntryDialog("Portal Credentials",
				"Enter credentials for a portal user.", tempDT, user);
		if (portalCredentials == null) {
			return null;
		}
		return portalCredentials;
	}

	private String getClientDirectory() throws ServerException, RemoteException {
		if (CLIENT_DIRECTORY_PATH_WITH_SEPARATOR != null) {
			// already computed
			return CLIENT_DIRECTORY_PATH_WITH_SEPARATOR;
		}
		// Worked path: a jar at /srv/app/a/b/plugins/x.jar gives plugin folder
		// /srv/app/a/b/plugins, three steps up from that is /srv/app, so the client folder is
		// /srv/app/client.
		File currentJar = new File(ResourceLoader.getJarPath(getClass()));
		File pluginDir = new File(currentJar.getParent());
		File clientDir = new File(
				pluginDir.getParentFile().getParentFile().getParent() + File.separator + "client");
		if (!clientDir.exists() || !clientDir.canRead()) {
			displayError(
					"Plugin directory either does not exist or Exemplar does not have proper permissions to it.");
			return null;
		}
		// The trailing separator lets file names be appended directly, as upload and
		// deleteWarFileAndFolder do.
		CLIENT_DIRECTORY_PATH_WITH_SEPARATOR = clientDir.getAbsolutePath() + File.separator;
		return CLIENT_DIRECTORY_PATH_WITH_SEPARATOR;
	}

	private void upload() throws IOException, ServerException {
		List<String> uploadedFiles = clientCallback.showMultiFileDialog("Select one or more files to upload.", null);
		if (uploadedFiles == null || uploadedFiles.isEmpty()) {
			return;
		}
		// isWithinClientDirectory and deleteWarFileAndFolder resolve names against this field, so
		// it must be set before either is called.
		directoryPathWithSeparator = getTargetDirectory();
		if (directoryPathWithSeparator == null) {
			return;
		}
		for (String fileName : uploadedFiles) {
			if (!fileName.endsWith(getFileExtension())) {
				displayError("Selected file '" + fileName + "' is not a " + getFileExtension() + " file. Skipping.");
				continue;
			}
			// Checked here as well so a rejected name is skipped before anything is deleted or
			// written.
			if (!isWithinClientDirectory(fileName)) {
				displayError("Selected file '" + fileName + "' is not a valid file name. Skipping.");
				continue;
			}
			deleteWarFileAndFolder(fileName);
			String uploadFileDestinationPath = directoryPathWithSeparator + fileName;
			// A failed write logs, reports and returns, so later files in the selection are not
			// uploaded.
			try {
				Files.write(Paths.get(uploadFileDestinationPath), clientCallback.readBytes(fileName));
			} catch (IOException exception) {
				logError("Failed to upload war file: " + uploadFileDestinationPath, exception);
				displayError("Failed to upload war file: " + uploadFileDestinationPath);
				return;
			}
			displayInfo("Uploaded file: " + uploadFileDestinationPath);
		}
	}

	/**
	 * Resolves the name and its extension-less folder name against the normalized base; both must
	 * stay inside it without being the base itself. For example "api.war" gives base/api.war and
	 * base/api and is accepted, "../api.war" leaves the base, and ".war" yields an empty folder
	 * name that resolves to the base, so both are rejected. A name that can't be parsed as a path
	 * is also rejected.
	 */
	private boolean isWithinClientDirectory(String fileName) {
		try {
			Path base = Paths.get(directoryPathWithSeparator).toAbsolutePath().normalize();
			Path file = base.resolve(fileName).normalize();
			Path folder = base.resolve(StringUtils.substringBeforeLast(fileName, ".")).normalize();
			return file.startsWith(base) && !file.equals(base) && folder.startsWith(base) && !folder.equals(base);
		} catch (InvalidPathException exception) {
			return false;
		}
	}

	private void deleteWarFileAndFolder(String fileName) throws IOException, ServerException {
		if (fileName == null || !isWithinClientDirectory(fileName)) {
			displayError("File '" + fileName + "' is not a valid file name. Skipping.");
			return;
		}
		String uploadFileDestinationPath = directoryPathWithSeparator + fileName;
		String uploadFileDestinationFolderPath = directoryPathWithSeparator
				+ StringUtils.substringBeforeLast(fileName, ".");
		File uploadFileDestinationPathFile = new File(uploadFileDestinationPath);
		File uploadFileDesinationFolderPathFile = new File(uploadFileDestinationFolderPath);
		// Runs only if the WAR file or its folder exists; removes the file, then the folder with
		// all its contents.
		if (uploadFileDestinationPathFile.exists() || uploadFileDesinationFolderPathFile.exists()) {
			displayInfo("Deleting: " + uploadFileDestinationPath);
			uploadFileDestinationPathFile.delete();
			if (uploadFileDesinationFolderPathFile.exists()) {
				FileUtils.deleteDirectory(uploadFileDesinationFolderPathFile);
			}
			// Blocks, checking once a second, until the folder is gone. An interrupt ends the wait
			// with an error.
			do {
				// The check follows the sleep, so the wait lasts at least one second even when
				// only the WAR file existed.
				try {
					Thread.sleep(1000);
				} catch (InterruptedException exception) {
					// The interrupt flag is restored before throwing, so callers can still see it.
					Thread.currentThread().interrupt();
					throw new InterruptedIOException("Interrupted before " + uploadFileDestinationFolderPath + " was removed");
				}
			} while (uploadFileDesinationFolderPathFile.exists());
		}
	}

	private void removeFiles() throws Throwable {
		directoryPathWithSeparator = getTargetDirectory();
		if (directoryPathWithSeparator == null) {
			return;
		}
		// First get list of files and show a list
		List<Map<String, Object>> availableFiles = new ArrayList<>();
		for (String fileName : new File(directoryPathWithSeparator).list()) {
			// Only files of the managed kind are offered for deletion.
			if (fileName.endsWith(getFileExtension())) {
				Map<String, Object> row = new HashMap<>();
				row.put(DELETE, false);
				row.put(FILE_TYPE, getFileType());
				row.put(FILE_NAME, fileName);
				availableFiles.add(row);
			}
		}

		if (availableFiles.isEmpty()) {
			displayInfo("Found no existing " + getFileType() + " files.");
			return;
		}
		// Rows are sorted by file name because File.list promises no order.
		Collections.sort(availableFiles, Comparator.comparing(row -> (String) row.get(FILE_NAME)));
		availableFiles = clientCallback.showTableEntryDialog("Select Files To Delete",
				"Select one or more files to delete.", getDefs(), availableFiles);
		if (availableFiles == null || availableFiles.isEmpty()) {
			// user hit cancel or didn't select one
			return;
		}
		List<String> filesToDelete = new ArrayList<>();
		// Only rows whose Delete value is Boolean.TRUE are taken; a null or false value keeps the
		// file.
		for (Map<String, Object> row : availableFiles) {
			if (Boolean.TRUE.equals(row.get(DELETE))) {
				filesToDelete.add((String) row.get(FILE_NAME));
			}
		}

		if (filesToDelete.isEmpty()) {
			// nothing selected
			return;
		}
		for (String fileName : filesToDelete) {
			deleteWarFileAndFolder(fileName);
		}
	}

	private String DELETE = "Delete";
	private String FILE_TYPE = "FileType";
	private String FILE_NAME = "FileName";

	private DataFieldDefinitions getDefs() throws RemoteException, ServerException {
		// Written out in full because the imported FormBuilder name already refers to the form
		// builder used in promptPortalCredentials.
		com.renlavex.sapioutils.shared.utilities.FormBuilder formBuilder = new com.renlavex.sapioutils.shared.utilities.FormBuilder(
				managerContext);
		Map<String, com.renlavex.sapioutils.shared.utilities.FormBuilder.FieldDefinitionValues> fields = new HashMap<>();
		int order = 0;
		// Fields come in order Delete?, File Type, File Name; the delete box defaults to false,
		// and the name is read-only because the returned name is what gets deleted.
		com.renlavex.sapioutils.shared.utilities.FormBuilder.FieldDefinitionValues deleteField = formBuilder.new FieldDefinitionValues(
				"Delete?");
		deleteField.setDefaultValue(false);
		deleteField.setFieldType("Boolean");
		deleteField.setFormCol(0);
		deleteField.setFormColSpan(4);
		deleteField.setFormOrder(order++);
		deleteField.setRequired(true);
		fields.put(DELETE, deleteField);

		com.renlavex.sapioutils.shared.utilities.FormBuilder.FieldDefinitionValues fileType = formBuilder.new FieldDefinitionValues(
				"File Type");
		fileType.setFieldType("String");
		fileType.setFormCol(0);
		fileType.setFormColSpan(4);
		fileType.setFormOrder(order++);
		fileType.setRequired(true);
		fields.put(FILE_TYPE, fileType);

		com.renlavex.sapioutils.shared.utilities.FormBuilder.FieldDefinitionValues fileNameField = formBuilder.new FieldDefinitionValues(
				"File Name                    ");
		fileNameField.setEditable(false);
		fileNameField.setFieldType("String");
		fileNameField.setFormCol(0);
		fileNameField.setFormColSpan(4);
		fileNameField.setFormOrder(order++);
		fields.put(FILE_NAME, fileNameField);
		formBuilder.addFieldDefinitions(fields, "Files To Delete");
		return formBuilder.getDataFieldDefinitions();
	}

	@Override
	public boolean shouldPromptForConfirmation() {
		return false;
	}

}
