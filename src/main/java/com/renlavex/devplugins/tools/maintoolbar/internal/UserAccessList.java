/*
 * Adds a toolbar tool for internal users that keeps a comma-separated file of usernames next to
 * the plugin JAR and lets the operator create, view, extend or trim it through client dialogs. run
 * first fixes the file location with initFilePath, then fetches every username on the server, then
 * branches on the chosen action. Reads go through parseAccessFile, and every change ends in
 * writeFile, which replaces the whole file. The returned result is successful only when the chosen
 * action finished and, for changes, the write worked.
 */
package com.renlavex.devplugins.tools.maintoolbar.internal;

import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.util.ServerException;
import com.renlavex.devplugins.ToolType;
import com.renlavex.devplugins.buttons.DefaultButtonPlugin;
import com.renlavex.sapioutils.shared.managers.ManagerContext;
import com.renlavex.sapioutils.shared.utilities.ResourceLoader;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

/*
 * Manages the dev tool access list: a comma-separated list of usernames kept in
 * DevToolAccess.csv, in the same folder as this plugin's JAR. The list can be
 * created, viewed, added to or removed from.
 */
public class UserAccessList extends DefaultButtonPlugin
{

	public UserAccessList(ManagerContext mgrContext)
	{
		super(mgrContext);
	}

	/**
	 * Both fields are set by initFilePath at the start of each run, and every other method reads
	 * devToolAccessFile, so initFilePath must run before anything touches the file.
	 */
	private String FILEPATH;
	private File devToolAccessFile;


	@Override
	public String getToolName()
	{
		return "View/Manage Dev Tool Access";
	}

	@Override
	public ToolType getToolType()
	{
		return ToolType.MAIN_TOOLBAR_FOR_INTERNAL_USERS;
	}
	





	@Override
	public boolean shouldHideTool()
	{
		return true;
	}

	@Override
	public PluginResult run() throws Throwable
	{

		initFilePath();

		// If the fetch fails, the error is logged and the list stays null. Create and Add check
		// for null and stop; View and Delete do not need this list.
		List<String> usersInSystem = null;
		try
		{
			usersInSystem = dataMgmtServer.
					getUserManager().
					getUserNameList(user);
		} catch (RemoteException | ServerException e)
		{
			logError(e);
		}

		List<String> usersInList = null;
		boolean success = true;

		// The returned index follows the option array: 0 Create, 1 View, 2 Add Users, 3 Delete
		// Users, 4 Cancel. Any other value matches no case, so success keeps its initial true.
		int choice = clientCallback.showOptionDialog
				("Select an Action", "Select to either create, view, or modify the access list", new String[]{"Create", "View", "Add Users", "Delete Users", "Cancel"}, 0);

		switch (choice)
		{
			case 0: // Create

				// Create is allowed when the file is missing or has zero bytes, so an empty file
				// can be replaced. A file with content is never overwritten here.
				if (!devToolAccessFile.exists() || devToolAccessFile.length() == 0) {
					if (usersInSystem != null) {
						success = promptCreateAccessFile(usersInSystem);
					} else {
						clientCallback.displayError("There was an error fetching the users in the system.");
						success = false;
						break;
					}
				}
				else {
					clientCallback.displayWarning("The access file already exists, cannot create a new one.");
					success = false;
					break;
				}
				break;

			case 1: // View

				// View, Add and Delete all need a non-empty file. A read failure is logged and
				// shown, and it ends the action with success false.
				if (devToolAccessFile.exists() && devToolAccessFile.length() != 0) {
					try {
						usersInList = parseAccessFile();
					} catch (Exception e) {
						logError(e);
						clientCallback.displayError("There was an error reading the file.");
						success = false;
						break;
					}
					clientCallback.showListDialog("Users currently in access list:", usersInList, false, user);
				} else {
					clientCallback.displayError("List does not exist or is empty; cancelling.");
					success = false;
					break;
				}
				break;
				
			case 2: // Add

				if (devToolAccessFile.exists() && devToolAccessFile.length() != 0) {
					try {
						usersInList = parseAccessFile();
					} catch (Exception e) {
						logError(e);
						clientCallback.displayError("There was an error reading the file.");
						success = false;
						break;
					}
					if (usersInSystem != null)
						success = promptAddUsersToAccessFile(usersInList, usersInSystem);
					else {
						clientCallback.displayError("There was an error fetching the users in the system.");
						success = false;
						break;
					}
				} else {
					clientCallback.displayError("List does not exist or is empty; cancelling.");
					success = false;
					break;
				}
				break;

			case 3: // Delete

				if (devToolAccessFile.exists() && devToolAccessFile.length() != 0) {
					try {
						usersInList = parseAccessFile();
					} catch (Exception e) {
						logError(e);
						clientCallback.displayError("There was an error reading the file.");
						success = false;
						break;
					}
					success = promptDeleteUsersFromAccessFile(usersInList);
				} else {
					clientCallback.displayError("List does not exist or is empty; cancelling.");
					success = false;
					break;
				}
				break;

			case 4:
				success = false;
				break;
		}
		return new PluginResult(success);
	}

	/**
	 * A null result from the multi-select dialog means nothing was chosen. Otherwise the selection
	 * becomes the entire file content.
	 */
	private boolean promptCreateAccessFile(List<String> usersInSystem) throws ServerException, RemoteException
	{
		List<String> namesToAdd = clientCallback.showListDialog(
				"Select users to add to access file:",
				usersInSystem, true, user);

		if (namesToAdd == null)
		{
			clientCallback.displayWarning("No users selected, aborting creation.");
			return false;
		}
	
		return writeFile(namesToAdd);
	}

	private boolean promptAddUsersToAccessFile(List<String> currentNamesInFile, List<String> usersInSystem)
			throws ServerException, RemoteException
	{

		// Drops names already in the file so the dialog offers only new users. This changes the
		// list fetched in run in place.
		usersInSystem.removeAll(currentNamesInFile);

		List<String> namesToAdd = clientCallback.showListDialog(
				"Select users to add to access file:",
				usersInSystem, true, user);

		if (namesToAdd == null) // "null" indicates that user cancelled
		{
			clientCallback.displayInfo("Changes Cancelled.");
			return false;
		}

		// The parsed list is extended in place and written back whole, so existing entries are
		// kept ahead of the new ones.
		currentNamesInFile.addAll(namesToAdd);
		return writeFile(currentNamesInFile);

	}

	private boolean promptDeleteUsersFromAccessFile(List<String> currentNames) throws ServerException, RemoteException
	{

		List<String> namesToRemove = clientCallback.showListDialog
				("Select Users to remove from access file:", currentNames, true, user);

		// Works on a copy so the list given to the dialog is not changed. removeAll drops every
		// occurrence of each selected name.
		List<String> tempNames = new ArrayList<String>(currentNames);

		if (namesToRemove == null) { // "null" indicates that user cancelled
			clientCallback.displayInfo("Changes Cancelled.");
			return false;
		}

		tempNames.removeAll(namesToRemove);

		return writeFile(tempNames);
	}

	/*
	 * Overwrites the access file with the given names, comma-separated.
	 */

	private boolean writeFile(List<String> usernames) throws ServerException, RemoteException
	{

		String namesCSVString = "";
		// Each name is followed by a comma, so [u1, u2] becomes "u1,u2,". An empty list writes an
		// empty file, which run later treats the same as a missing one.
		for (String name : usernames) {
			namesCSVString += name + ",";
		}

		// getBytes here and new String in parseAccessFile both use the platform default charset,
		// so both sides decode the same way on one machine.
		byte[] dataToWrite = namesCSVString.getBytes();

		try {
			// Files.write with no options creates the file or truncates it first, so the old
			// content is fully replaced.
			Files.write(Paths.get(devToolAccessFile.getAbsolutePath()), dataToWrite);
		} catch (IOException e) {
			logError(e);
			clientCallback.displayError("An error occured while writing the file.");
			return false;
		}

		clientCallback.displayInfo("Access file successfully updated.");
		return true;
	}

	/*
	 * Parses the access file and returns a list of names in the file.
	 */

	private List<String> parseAccessFile() throws ServerException, IOException
	{
		List<String> namesInFile = new ArrayList<String>();
		byte[] rawFile = Files.readAllBytes(Paths.get(devToolAccessFile.getAbsolutePath()));

		if (rawFile == null || rawFile.length == 0) {
			clientCallback.displayInfo("File was empty or couldn't be read.");
			return namesInFile;
		}

		String fileString = new String(rawFile);
		// String.split drops trailing empty strings, so the trailing comma written by writeFile
		// adds no blank name: "u1,u2," gives [u1, u2]. Names are not trimmed, so a space or
		// newline added by hand stays part of a name.
		String[] splitFileString = fileString.split(",");

		for (String name : splitFileString)
		{
			namesInFile.add(name);
		}

		return namesInFile;
	}

	// The access file is kept in the same folder as this plugin's JAR.

	private void initFilePath()
	{
		// The file sits in the parent directory of the JAR that holds this class, as reported by
		// ResourceLoader.getJarPath.
		final File currentJar = new File(
				ResourceLoader.getJarPath(this.getClass()));

		String targetDirectory = currentJar.getParent();
		File parentDirectory = new File(targetDirectory);

		this.FILEPATH = parentDirectory.getAbsolutePath() + File.separator + "DevToolAccess.csv";
		devToolAccessFile = new File(FILEPATH);
	}

	@Override
	public boolean shouldPromptForConfirmation()
	{
		return false;
	}
}
