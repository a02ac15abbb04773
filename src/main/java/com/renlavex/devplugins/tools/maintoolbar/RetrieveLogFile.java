/*
 * Lets a user download a server-side log file to the client. run locates the plugin's own jar and
 * walks up from it to find the app directory and the server directory, which it stores in fields.
 * It then hands the app's logs folder to loadLogFile. loadLogFile offers the newest file, a pick
 * list, or a switch to another log kind through getDifferentLog, which picks a folder for each
 * LogFile constant, filters files by name prefix and loops back into loadLogFile. Outside an
 * embedded client, Catalina logs come from a Tomcat path held in a system preference, which
 * getTomcatPath asks for when it is unset.
 */
package com.renlavex.devplugins.tools.maintoolbar;

import com.renlavex.api.datatype.fielddefinition.VeloxFieldDefinition;
import com.renlavex.api.exception.recoverability.serverexception.UserRequestedCancelServerException;
import com.renlavex.api.io.RemoteOutputStream;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.portal.VeloxAppInfo;
import com.renlavex.api.system.SystemManager;
import com.renlavex.api.system.VeloxPrefType;
import com.renlavex.api.util.ShowListDialogCriteria;
import com.renlavex.devplugins.ToolType;
import com.renlavex.devplugins.buttons.DefaultButtonPlugin;
import com.renlavex.sapio.commons.collection.iterable.IterableUtil;
import com.renlavex.sapio.commons.exemplar.definition.form.FormBuilder;
import com.renlavex.sapioutils.shared.managers.ManagerContext;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * Retrieves a client side copy of a log file.
 */
public class RetrieveLogFile extends DefaultButtonPlugin
{
	/**
	 * Orders files by last-modified time, newest first, because o2 and o1 are swapped; index 0 of
	 * a sorted list is therefore the latest log.
	 */
	private static final Comparator<File> FILE_COMPARATOR = new Comparator<File>()
	{
		@Override
		public int compare(File o1, File o2)
		{
			return Long.compare(o2.lastModified(), o1.lastModified());
		}
	};
	/**
	 * Indices of the three buttons in loadLogFile's option dialog, in the order the labels are
	 * passed.
	 */
	private static final int LATEST = 0;
	private static final int CHOOSE = 1;
	private static final int DIFFERENT_LOG = 2;
	/**
	 * Field name used both to define the Tomcat path form field and to read its value back from
	 * the dialog's result map.
	 */
	private static final String FIELD_TOMCAT_PATH = "PpRAmMtazW3bDQHhkwCq";
	private static final String TOMCAT_PATH_PREF = "TOMCAT PATH NAME K345";
	private static final String LOGS = "logs";
	
	/**
	 * Tomcat directory, loaded from system preferences in run when not embedded and changed by
	 * getTomcatPath; blank means unknown.
	 */
	private String tomcatPath;
	private boolean embeddedClient;
	/**
	 * Set by run and read by getDifferentLog, so getDifferentLog relies on run having resolved
	 * them first.
	 */
	private File appDirectory;
	private File serverDirectory;
	
	public RetrieveLogFile(ManagerContext managerContext)
	{
		super(managerContext);
	}

	@Override
	public String getToolName()
	{
		return "Retrieve a Log File for Tenant";
	}

	@Override
	public ToolType getToolType()
	{
		return ToolType.MAIN_TOOLBAR;
	}

	@Override
	public boolean shouldPromptForConfirmation()
	{
		return false;
	}

	@Override
	public PluginResult run() throws Throwable
	{
		// Kept so getDifferentLog can choose which log kinds to list and where Catalina logs live.
		embeddedClient = dataMgmtServer.isEmbeddedClient();
		
		if (!embeddedClient)
		{
			Map<String, String> systemPrefs = getManager(SystemManager.class).getPreferences(VeloxPrefType.System, "0", user);
			tomcatPath = systemPrefs.get(TOMCAT_PATH_PREF);
		}
		
		// Resolves the jar this class was loaded from; its parent is taken as the plugins
		// directory.
		Path jarPath = Paths.get(getClass().getProtectionDomain().getCodeSource().getLocation().toURI());
		File jarFile = new File(jarPath.toString());
		File pluginsDir = jarFile.getParentFile();
		
		if (!pluginsDir.exists() || !pluginsDir.canRead())
		{
			displayError("Plugins directory either does not exist or Sapio does not have proper permissions to it.");
			throw new UserRequestedCancelServerException();
		}
		
		File addonsOrAppDir = pluginsDir.getParentFile();
		
		if (!addonsOrAppDir.exists() || !addonsOrAppDir.canRead())
		{
			displayError("Addons or App directory either does not exist or Sapio does not have proper permissions to it.");
			throw new UserRequestedCancelServerException();
		}
		
		// Two layouts are handled. With server/addons/plugins/x.jar, the server is the parent of
		// addons and the app directory is server/account/app from the app info. With
		// server/acct/app/plugins/x.jar, the app directory is the parent of plugins and the server
		// is two levels above it.
		if ("addons".equalsIgnoreCase(addonsOrAppDir.getName()))
		{
			this.serverDirectory = addonsOrAppDir.getParentFile();
			
			if (this.serverDirectory.exists() && this.serverDirectory.canRead())
			{
				VeloxAppInfo appInfo = dataMgmtServer.getVeloxAppInfo(user);
				String app = appInfo.getAppName();
				String account = appInfo.getAccountName();
				
				this.appDirectory = new File(this.serverDirectory.getPath() + File.separator + account + File.separator + app);
			}
		}
		else
		{
			this.appDirectory = addonsOrAppDir;
			this.serverDirectory = appDirectory.getParentFile().getParentFile();
		}
		
		// Null here when the addons layout was found but its parent could not be read, so the app
		// directory was never set.
		if (appDirectory == null || !appDirectory.exists() || !appDirectory.canRead())
		{
			displayError("App directory either does not exist or Sapio does not have proper permissions to it.");
			throw new UserRequestedCancelServerException();
		}
		
		if (serverDirectory == null || !serverDirectory.exists() || !serverDirectory.canRead())
		{
			displayError("Server directory either does not exist or Sapio does not have proper permissions to it.");
			throw new UserRequestedCancelServerException();
		}
		
		// listFiles returns null when the logs folder is missing or unreadable; that is mapped to
		// an empty list, so the latest option warns instead of failing.
		File[] appLogFiles = new File(appDirectory, LOGS).listFiles(File::isFile);
		return loadLogFile(LogFile.APPLICATION, appLogFiles == null ? new ArrayList<File>() : Arrays.asList(appLogFiles));
	}

	/**
	 * Shows the latest/choose/different dialog for one log kind, then copies the chosen file to
	 * the client. The list is sorted in place before either the latest or the choose branch reads
	 * it.
	 */
	private PluginResult loadLogFile(LogFile logType, List<File> logFiles) throws Throwable
	{
		Integer optionSelection = clientCallback.showOptionDialog("Select An Option for " + logType.toString() + " Logs",
			 "Select an option to retrieve the " + logType.toString() + " log file, or load a different log file.",
			 new String[] {"Get Latest Log", "Choose From List", "Different Log File"}, 0, true);
		
		// A null selection means the dialog was closed without a choice.
		if (optionSelection == null) return new PluginResult();
		
		Collections.sort(logFiles, FILE_COMPARATOR);
		InputStream fileStream;
		String fileName;
		
		switch (optionSelection)
		{
		case LATEST:
			if (logFiles.isEmpty())
			{
				displayWarning("The logs directory does not contain any '" + logType.toString() + "' log files!");
				return new PluginResult();
			}
			fileName = logFiles.get(0).getName();
			fileStream = retrieveLogData(logFiles.get(0));
			break;
		case CHOOSE:
			// Names are built from the sorted list, so a name's index matches the File at the same
			// index; files from one folder have distinct names, which keeps indexOf unambiguous.
			List<String> logFileNames = logFiles.stream().map((file) -> file.getName()).collect(Collectors.toList());
			ShowListDialogCriteria<String> criteria = ShowListDialogCriteria.<String>builder()
				.itemList(logFileNames)
				.multiSelect(false)
				.build();
			List<String> userLogSelection = clientCallback.showListDialog("Make Your Selection", criteria, user);
			// An empty or null selection means the user cancelled.
			if (IterableUtil.isBlank(userLogSelection)) return new PluginResult();
			fileName = userLogSelection.get(0);
			fileStream = retrieveLogData(logFiles.get(logFileNames.indexOf(userLogSelection.get(0))));
			break;
		case DIFFERENT_LOG:
			return getDifferentLog();
		default:
			return new PluginResult();
		}
		
		// Both the file stream and the client stream are closed when the copy ends or throws.
		try (InputStream stream = fileStream; RemoteOutputStream remoteOutputStream = clientCallback.openFileOutputStream(fileName))
		{
			// 15 * 1024 * 1024 = 15,728,640 bytes read per chunk.
			byte[] buffer = new byte[15 * 1024 * 1024]; 
			int length;
			// Copies until read reports no more bytes; each write sends only the bytes actually
			// read.
			while ((length = fileStream.read(buffer)) > 0)
			{
				remoteOutputStream.write(buffer, 0, length);
			}
		}
		
		return new PluginResult();
	}

	/**
	 * Lets the user pick a log kind, resolves its folder, keeps files whose names start with that
	 * kind's prefix, and reopens loadLogFile for them. Embedded clients see only kinds whose
	 * embedded flag is null or true. Otherwise every kind is listed, except the reset entry when
	 * no Tomcat path is known.
	 */
	private PluginResult getDifferentLog() throws Throwable
	{
		List<String> logsToShow = embeddedClient ?
			LogFile.embeddedLogs().stream().map((log) -> log.toString()).collect(Collectors.toList()) :
				LogFile.nonEmbeddedLogs().stream().filter((log) -> StringUtils.isBlank(tomcatPath) ? !LogFile.RESET_TOMCAT.equals(log) : true).map((log) -> log.toString()).collect(Collectors.toList());
		
		ShowListDialogCriteria<String> criteria = ShowListDialogCriteria.<String>builder()
			.itemList(logsToShow)
			.multiSelect(false)
			.build();
		
		List<String> logFileSelections = clientCallback.showListDialog("Choose Log File", criteria, user);
		if (IterableUtil.isBlank(logFileSelections)) return new PluginResult();
		// The list holds toString values, so logFile maps the choice back to its constant by
		// display name.
		LogFile logToShow = LogFile.logFile(logFileSelections.get(0));
		File logsDir = null;
		
		switch (logToShow)
		{
		case APPLICATION:
			logsDir = new File(this.appDirectory, LOGS);
			break;
		case ACCESS:
		case SWAGGER:
		case WEBSERVICE:
		case STANDARD_ERROR:
		case DATA_MANAGEMENT_SERVER:
			logsDir = new File(this.serverDirectory, LOGS);
			break;
		case CATALINA:
			if (embeddedClient)
			{
				logsDir = new File(this.serverDirectory, LOGS);
			}
			else
			{
				// logsDir is still null here and is passed in as the fallback.
				logsDir = getTomcatDirectory(logsDir);
			}
			break;
		// Asks for a new path even when one is set, then shows the kind list again so the reset
		// entry appears or hides based on the new value.
		case RESET_TOMCAT:
			getTomcatPath(true);
			return getDifferentLog();
		}
		
		// Null only when the Tomcat folder could not be found; getTomcatDirectory has already
		// warned.
		if (logsDir == null)
		{
			return new PluginResult();
		}
		
		if (!logsDir.exists())
		{
			displayWarning("Unable to locate the directory for " + logToShow.toString() + " logs!");
			return new PluginResult();
		}
		
		List<File> logFiles = new ArrayList<File>();
		
		for (File logFile : logsDir.listFiles(File::isFile))
		{
			// A blank prefix accepts every file, which is how Application takes the whole app logs
			// folder. Otherwise, for example, Catalina keeps catalina.out but drops
			// access_log.txt.
			if (!StringUtils.isNotBlank(logToShow.logName) || logFile.getName().startsWith(logToShow.logName))
			{
				logFiles.add(logFile);
			}
		}
		
		if (logFiles.isEmpty())
		{
			displayWarning("The logs directory does not contain any '" + logToShow.toString() + "' log files!");
			return new PluginResult();
		}
		
		return loadLogFile(logToShow, logFiles);
	}

	/**
	 * Asks for the path first if none is known, then returns tomcatPath/logs. It returns null
	 * after a warning when no path is set or the folder is missing.
	 */
	private File getTomcatDirectory(File logsDir) throws Throwable
	{
		getTomcatPath(false);
		
		if (StringUtils.isNotBlank(tomcatPath))
		{
			logsDir = new File(tomcatPath + "/" + LOGS);
		}
		
		if (logsDir == null || !logsDir.exists())
		{
			displayWarning("Unable to locate the Tomcat folder");
			logsDir = null;
		}
		return logsDir;
	}
	
	/**
	 * Prompts for the Tomcat folder unless a path is already known and reset is false; the form is
	 * prefilled with the current path. A null or empty result leaves tomcatPath unchanged, and a
	 * blank entry clears it to "" without saving. Any other entry is written back to system
	 * preferences.
	 */
	private void getTomcatPath(boolean reset) throws Throwable
	{
		if (StringUtils.isNotBlank(tomcatPath) && !reset) return;
		
		Map<String, String> systemPrefs = getManager(SystemManager.class).getPreferences(VeloxPrefType.System, "0", user);
		FormBuilder fb = new FormBuilder();
		fb.addField(VeloxFieldDefinition.stringFieldBuilder()
				.dataFieldName(FIELD_TOMCAT_PATH)
				.displayName("Tomcat Directory")
				.description("Tomcat directory to set.")
				.defaultValue(tomcatPath)
				.build());
		fb.completeForm("Tomcat Directory", 3);
		
		Map<String, Object> userValues = clientCallback.showFieldEntryDialog("Tomcat Directory",
			 "Enter the COMPLETE path to your Tomcat folder.",
			 fb.getTemporaryDataType(), user);
		
		if (userValues == null || userValues.isEmpty()) return;
		
		tomcatPath = Objects.toString(userValues.get(FIELD_TOMCAT_PATH), "");
		
		if (StringUtils.isBlank(tomcatPath))
		{
			tomcatPath = "";
		}
		else
		{
			systemPrefs.put(TOMCAT_PATH_PREF, tomcatPath);
			getManager(SystemManager.class).setPreferences(VeloxPrefType.System, "0", systemPrefs, user);
		}
	}
	
	private InputStream retrieveLogData(File logFile) throws Throwable
	{
		return Files.newInputStream(logFile.toPath());
	}

	/**
	 * Each constant carries a display name shown in dialogs, a file name prefix used to filter a
	 * logs folder (null meaning no filter), and an embedded flag. A null flag puts the kind in
	 * both lists and false puts it only in the non-embedded list; no constant uses true.
	 */
	private enum LogFile
	{
		ACCESS("Access", "access_log", null),
		APPLICATION("Application", null, null),
		CATALINA("Catalina", "catalina", null),
		DATA_MANAGEMENT_SERVER("DataMgmtServer", "DataMgmtServer", null),
		STANDARD_ERROR("Standard Error", "stderr", false),
		SWAGGER("Swagger", "swagger", false),
		WEBSERVICE("Webservice", "webservice", false),
		RESET_TOMCAT("~~~~~~~~Reset Tomcat Path~~~~~~~~", null, false);
		
		private String name;
		private String logName;
		private Boolean embedded;
		
		private LogFile(String name, String logName, Boolean embedded)
		{
			this.name = name;
			this.logName = logName;
			this.embedded = embedded;
		}
		
		public static List<LogFile> embeddedLogs()
		{
			return Arrays.asList(values()).stream()
				.filter((log) -> log.embedded == null || Boolean.TRUE.equals(log.embedded))
				.collect(Collectors.toList());
		}
		
		public static List<LogFile> nonEmbeddedLogs()
		{
			return Arrays.asList(values()).stream()
				.filter((log) -> log.embedded == null || Boolean.FALSE.equals(log.embedded))
				.collect(Collectors.toList());
		}
		
		/**
		 * Matches display names case-insensitively; throws IllegalArgumentException when nothing
		 * matches.
		 */
		public static LogFile logFile(String name)
		{
			LogFile logFile = Arrays.asList(values()).stream()
				.filter((log) -> log.toString().equalsIgnoreCase(name))
				.findFirst().orElse(null);
			if (logFile == null)
			{
				throw new IllegalArgumentException("The specified LogFile name '" + name + "' does not represent a LogFile enum.");
			}
			return logFile;
		}
		
		@Override
		public String toString()
		{
			return name;
		}
	}
	
}
