package com.renlavex.devplugins.tools.maintoolbar;

import com.renlavex.api.datatype.fielddefinition.VeloxFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxStringFieldDefinition;
import com.renlavex.api.exception.recoverability.serverexception.UserRequestedCancelServerException;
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

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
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
 * This tool will attempt to tail various log files of the tenant the user is logged in to. The application and server logs are read
 * from the app and server directories, while the Catalina logs need a Tomcat path when not running in the embedded client, see
 * {@link LogFile} for more information on the available logs.
 */
public class TailLogFile extends DefaultButtonPlugin {
  /**
   * Comparator to sort the given log files from the latest modified to the oldest modified.
   */
  private static final Comparator<File> FILE_COMPARATOR = new Comparator<File>() {
    @Override
    public int compare(File o1, File o2) {
      // o2 is compared to o1 to sort newest first. Long.compare avoids the overflow that
      // subtracting two long timestamps could cause.
      return Long.compare(o2.lastModified(), o1.lastModified());
    }
  };
  
  /** Option index for tailing the latest log file. */
  private static final int LATEST = 0;
  /** Option index for choosing the log file from a list. */
  private static final int CHOOSE = 1;
  /** Option index for loading a different type of log file. */
  private static final int DIFFERENT_LOG = 2;


  /** Unique ID for the Tomcat path field **/
  private static final String FIELD_TOMCAT_PATH = "PpRAmMtazW3bDQHhkwCq";
  /** Name of the Preference used to store the path to Tomcat. **/
  private static final String TOMCAT_PATH_PREF = "TOMCAT PATH NAME K345";

  /** The folder name for the logs directory. */
  private static final String LOGS = "logs";


  /**
   * Path to the Tomcat folder, used to find the Catalina logs when not running in the embedded client. It is read from the system
   * preferences and may be set by the user through this plugin.
   */
  private String tomcatPath;
  /** Flag used when the application is running in an embedded client. */
  private boolean embeddedClient;

  /** The App directory for the tenant the user is currently logged in to. */
  private File appDirectory;
  /** Directory being used by the server. Used for Tomcat and the Data Management Server logs. */
  private File serverDirectory;


  public TailLogFile(ManagerContext pluginApi) {
    super(pluginApi);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getToolName() {
    return "Tail a Log File for Tenant";
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public ToolType getToolType() {
    return ToolType.MAIN_TOOLBAR;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public PluginResult run() throws Throwable {
    // This must be set before getDifferentLog runs, because it picks which log types are listed
    // and where Catalina logs are read from.
    embeddedClient = dataMgmtServer.isEmbeddedClient();

    if (!embeddedClient) {
      Map<String, String> systemPrefs = this.<SystemManager>getManager(SystemManager.class)
          .getPreferences(VeloxPrefType.System, "0", user);

      // This is null when the preference was never stored. The StringUtils checks later treat null
      // and blank alike.
      tomcatPath = systemPrefs.get(TOMCAT_PATH_PREF);
    }

    // This is the location of the jar holding this class. Going through toURI turns escaped
    // characters in the location into a plain path.
    Path jarPath = Paths.get(this.getClass().getProtectionDomain().getCodeSource().getLocation().toURI());
    // This creates a /apps/<accountName>/<appName>/plugins/<jar>.jar
    File jarFile = new File(jarPath.toString());

    // This file will get you to the plugins directory.
    File pluginsDir = jarFile.getParentFile();
    // Make sure the plugins directory exists and Velox has access to it.
    if (pluginsDir.exists() && pluginsDir.canRead()) {
      // Get the parent directory of the plugins directory, this should either be the addons folder or the apps folder.
      File addonsOrAppDir = pluginsDir.getParentFile();
      // Make sure you have access to either the addons folder or the apps folder.
      if (addonsOrAppDir.exists() && addonsOrAppDir.canRead()) {
        // If the addon folder does actually exist then there is some handling to be done to work out the app directory and the server
        // directory.
        if ("addons".equalsIgnoreCase(addonsOrAppDir.getName())) {
          // With the addon folder the server directory is the parent of the addons directory.
          serverDirectory = addonsOrAppDir.getParentFile();
          // No need to get the app directory if we don't have access to the server directory.
          if (serverDirectory.exists() && serverDirectory.canRead()) {
            VeloxAppInfo appInfo = dataMgmtServer.getVeloxAppInfo(user);
            
            // This is used to create the path <serverDirectory>/<accountName>/<appName>
            String app = appInfo.getAppName();
            String account = appInfo.getAccountName();
            
            // In the addons layout the app directory is <serverDirectory>/<account>/<app>. It is
            // checked for existence further down.
            appDirectory = new File(serverDirectory.getPath() + File.separator + account + File.separator + app);
          }
        }
        // This block works when the plugin is in the plugins folder & that app folder is in the apps folder.
        else {
          // If we are here then we DO have access to the app directory.
          appDirectory = addonsOrAppDir;
          // To get to the server directory you have to go up 2 folders.
          serverDirectory = appDirectory.getParentFile().getParentFile();
        }

        // Make sure you have access to the app directory no matter which way you got there.
        if (appDirectory != null && appDirectory.exists() && appDirectory.canRead()) {
          // Lastly make sure you have access to the server directory and load the dialog, if you don't have access or the server or
          // app directory do not exist then you will never be able to get the Velox logs.
          if (serverDirectory != null && serverDirectory.exists() && serverDirectory.canRead()) {
            // Let the user choose which log to tail.
            File[] appLogs = new File(appDirectory, LOGS).listFiles(File::isFile);
            if (appLogs == null) {
              displayWarning("Unable to locate the directory for " + LogFile.APPLICATION.toString() + " logs!");
              return new PluginResult();
            }
            return loadLogFile(LogFile.APPLICATION, Arrays.asList(appLogs));
          }
          // If we don't have access to the serverDirectory put up an error and fail the plugin.
          else {
            displayError("Server directory either does not exist or Sapio does not have proper permissions to it.");
            // Throwing after the error dialog ends the plugin without any further prompts. The
            // same pattern is used for each missing directory below.
            throw new UserRequestedCancelServerException();
          }
        }
        // If we don't have access to the appDirectory put up an error and fail the plugin.
        else {
          displayError("App directory either does not exist or Sapio does not have proper permissions to it.");
          throw new UserRequestedCancelServerException();
        }
      }
      // If we don't have access to the addons or app folders, put up an error and fail the plugin.
      else {
        displayError("Addons or App directory either does not exist or Sapio does not have proper permissions to it.");
        throw new UserRequestedCancelServerException();
      }
    }
    // If we don't have access to the plugins folder, put up an error and fail the plugin.
    else {
      displayError("Plugins directory either does not exist or Sapio does not have proper permissions to it.");
      throw new UserRequestedCancelServerException();
    }
  }

  /**
   * Shows the user a dialog with the name of the log that they selected, the option to either get the latest log file of that log
   * type or to choose to load it from a list.
   */
  private PluginResult loadLogFile(LogFile logType, List<File> logFiles) throws Throwable {
    String[] options = {"Get Latest Log", "Choose From List", "Different Log File"};
    Integer optionSelection = clientCallback.showOptionDialog("Select An Option for " + logType.toString() + " Logs",
        "Select an option to tail the " + logType.toString() + " log file, or load a different log file.", options, LATEST, true);

    // Null means the option dialog was dismissed. This check also guards the unboxing in the
    // switch below.
    if (optionSelection == null) {
      return new PluginResult();
    }
    // Sorts in descending order so that the latest logs are at the top.
    Collections.sort(logFiles, FILE_COMPARATOR);

    switch (optionSelection) {
      // Present the latest log
      case LATEST:
        if (logFiles.isEmpty()) {
          displayWarning("The logs directory does not contain any '" + logType.toString() + "' log files!");
          return new PluginResult();
        }
        // LATEST doubles as the list index, because after the descending sort index 0 is the
        // newest file.
        return tailLogData(logFiles.get(LATEST));
        // Choose from a list of log names
      case CHOOSE:
        // Save the names to map back to the files below.
        List<String> logFileNames = logFiles.stream().map(file -> file.getName()).collect(Collectors.toList());
        // With multiSelect off, at most one name comes back.
        ShowListDialogCriteria<String> criteria =
            ShowListDialogCriteria.builder().itemList(logFileNames).multiSelect(false).build();
        List<String> userLogSelection = clientCallback.showListDialog("Make Your Selection", criteria, user);

        // An empty or missing selection means the user cancelled.
        if (IterableUtil.isBlank(userLogSelection)) {
          return new PluginResult();
        }
        // Map the selected log to its associated file in the initial list and tail its data.
        return tailLogData(logFiles.get(logFileNames.indexOf(userLogSelection.get(0))));
        // Choose from a different type of log file
      case DIFFERENT_LOG:
        return getDifferentLog();
      default:
        return new PluginResult();
    }
  }

  /**
   * This should only be called when you are loading a different type of log file then what the tool initially opens up to. In this
   * tool that initial tail will always be the Application logs. Get all of the log files available and then have the user select
   * which one to tail. Depending on their selection we access different paths on the file system to load the {@link LogFile} that they
   * selected.
   */
  private PluginResult getDifferentLog() throws Throwable {
    
    // Gather the list of log types that the server has access to.
    List<String> logsToShow = embeddedClient
        ? LogFile.embeddedLogs().stream().map(log -> log.toString()).collect(Collectors.toList())
        : LogFile.nonEmbeddedLogs().stream().filter(log -> StringUtils.isBlank(tomcatPath) ? !LogFile.RESET_TOMCAT.equals(log) : true)
            .map(log -> log.toString()).collect(Collectors.toList());
    
    // The reset entry is offered only once a Tomcat path is known. Outside the embedded client,
    // STANDARD_ERROR, SWAGGER and WEBSERVICE are also listed.
    ShowListDialogCriteria<String> criteria = ShowListDialogCriteria.builder().itemList(logsToShow).multiSelect(false).build();
    List<String> logFileSelections = clientCallback.showListDialog("Choose Log File", criteria, user);
    
    if (IterableUtil.isBlank(logFileSelections)) {
      return new PluginResult();
    }

    // This maps the display name back to its enum. It cannot fail here, because every listed name
    // came from LogFile.toString.
    LogFile logToShow = LogFile.logFile(logFileSelections.get(0));
    File logsDir = null;

    // Depending on the log that we need to find we need to look either under the app or server directory. If loading the Catalina log
    // outside of the embedded client, the Tomcat path has to be known, so the user may be asked for it.
    switch (logToShow) {
      case APPLICATION:
        logsDir = new File(appDirectory, LOGS);
        break;
      case ACCESS:
      case SWAGGER:
      case WEBSERVICE:
      case STANDARD_ERROR:
      case DATA_MANAGEMENT_SERVER:
        logsDir = new File(serverDirectory, LOGS);
        break;
        // Unsupported logs
      case CATALINA:
        if (embeddedClient) {
          logsDir = new File(serverDirectory, LOGS);
        } else {
          // This returns null when no usable Tomcat logs folder is found. The null check below
          // then ends the plugin quietly, since the warning was already shown.
          logsDir = getTomcatDirectory(logsDir);
        }
        break;
      case RESET_TOMCAT:
        // Passing true forces the prompt even when a path is already set.
        getTomcatPath(true);

        // This reopens the log list so the user can pick a log with the new path. Each reset adds
        // one level of recursion.
        return getDifferentLog();
      default:
        break;
    }
    // The logsDir may be null if the Tomcat log was desired and you don't have a proper path to Tomcat's logs.
    if (logsDir == null) {
      return new PluginResult();
    }
    // Make sure the logs directory exists before moving any further.
    else if (!logsDir.exists()) {
      displayWarning("Unable to locate the directory for " + logToShow.toString() + " logs!");
      return new PluginResult();
    }

    List<File> logFiles = new ArrayList<>();

    // Now go through each file in the list and store the log file that were looking for, if it exists.
    // If its name is blank then we will just grab everything in this directory, this is typical when you are at the server directory
    // level and have no idea which logs you are looking for.
    for (File logFile : logsDir.listFiles(File::isFile)) {
      // A blank logName (APPLICATION) takes every file in the directory. Otherwise the name is
      // matched as a prefix, so rotated files such as "catalina" plus a date suffix are all
      // included.
      if (!StringUtils.isNotBlank(logToShow.logName) || logFile.getName().startsWith(logToShow.logName)) {
        logFiles.add(logFile);
      }
    }
    // If the /logs directory does not have any of the log file that we are looking for let the user know.
    if (logFiles.isEmpty()) {
      displayWarning("The logs directory does not contain any '" + logToShow.toString() + "' log files!");
      return new PluginResult();
    }

    return loadLogFile(logToShow, logFiles);
  }

  /**
   * Get the path to the logs directory for Tomcat. Prompt the user if necessary for the path.
   */
  private File getTomcatDirectory(File logsDir) throws Throwable {
    getTomcatPath(false);

    if (StringUtils.isNotBlank(tomcatPath)) {
      // The Catalina logs are expected directly under <tomcatPath>/logs.
      logsDir = new File(tomcatPath + "/logs");
    }

    // Without an existing logs folder under the Tomcat path the Tomcat logs cannot be loaded.
    if (logsDir == null || !logsDir.exists()) {
      displayWarning("Unable to locate the Tomcat folder");
      // Null tells the caller to stop without reading any logs.
      logsDir = null;
    }

    return logsDir;
  }

  /**
   * This method handles the user entering the path to Tomcat. The path is kept in the tomcatPath field and stored in the system
   * preferences, so the user is only prompted when no path is set or when a reset is requested.
   */
  private void getTomcatPath(boolean reset) throws Throwable {
    // Only load the prompt if this value is blank or a reset was requested.
    if (!StringUtils.isNotBlank(tomcatPath) || reset) {
      // Load the system preferences so the new path can be stored in them.
      Map<String, String> systemPrefs = this.<SystemManager>getManager(SystemManager.class).getPreferences(VeloxPrefType.System,
          "0", user);

      FormBuilder fb = new FormBuilder();
      // The current path, if any, is pre-filled so a reset can start from the stored value.
      fb.addField(VeloxFieldDefinition.stringFieldBuilder().dataFieldName(FIELD_TOMCAT_PATH).displayName("Tomcat Directory")
          .description("Tomcat directory to set.").defaultValue(tomcatPath).build());
      fb.completeForm("Tomcat Directory", 3);

      Map<String, Object> userValues = clientCallback.showFieldEntryDialog("Tomcat Directory",
          "Enter the COMPLETE path to your Tomcat folder.", fb.getTemporaryDataType(), user);

      // A null or empty result means the dialog was cancelled, and tomcatPath is left as it was.
      if (userValues != null && !userValues.isEmpty()) {
        tomcatPath = Objects.toString(userValues.get(FIELD_TOMCAT_PATH), "");

        if (StringUtils.isBlank(tomcatPath)) {
          // Blank input clears the path for this run only. It is not written back, so the stored
          // preference keeps its previous value.
          tomcatPath = "";
        } else {
          // The path is persisted so later runs read it at startup instead of prompting again.
          systemPrefs.put(TOMCAT_PATH_PREF, tomcatPath);

          this.<SystemManager>getManager(SystemManager.class).setPreferences(VeloxPrefType.System, "0", systemPrefs, user);
        }
      }
    }
  }

  /**
   * Skips to the last 2048 bytes of the log file and then keeps displaying new lines until the user aborts, logs out or the thread
   * is interrupted.
   */
  private PluginResult tailLogData(File logFile) throws Throwable {
    Path fileToDownload = logFile.toPath();
    long fileSize = Files.size(fileToDownload);
    // This clamps to 0, so files under 2048 bytes are read whole. For example, a 10,000-byte file
    // skips 7,952. The skip is done on the byte stream before the reader decodes anything.
    long skipLength = Math.max(fileSize - 2048, 0);
    try (InputStream in = Files.newInputStream(fileToDownload);
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
      clientCallback.displayInfo("Skipping " + skipLength + " bytes of log");
      // This caps the skip loop at 100,000 passes, so it ends even if skip keeps returning 0. The
      // abort check runs on every pass.
      int i = 100000;
      while (skipLength > 0 && i > 0) {
        if (clientCallback.isAborted()) {
          return new PluginResult(true);
        } else {
          long skipped = in.skip(skipLength);
          skipLength -= skipped;
        }
        i--;
      }
      // readLine returns null at the current end of the file. The loop then waits a second and
      // tries again, which picks up lines appended since. It exits only on abort, logout or
      // interruption. An interrupt during sleep throws InterruptedException out of this method.
      while (true) {
        String line = reader.readLine();
        if (line != null) {
          clientCallback.displayInfo(line);
        } else {
          Thread.sleep(1000);
          if (clientCallback.isAborted()) {
            return new PluginResult(true);
          }
          if (!user.isLoggedIn()) {
            // The client disconnected from the server
            return new PluginResult(true);
          }
          // Thread.interrupted also clears the interrupt flag.
          if (Thread.interrupted()) {
            return new PluginResult(true);
          }
        }
      }
    }
  }

  /**
   * Enum representing the various log files that this tool supports. Logs with an embedded value of TRUE are only offered within the
   * embedded client, logs with FALSE only outside of it, and logs with no value in both cases.
   */
  private static enum LogFile {
    /**
     * The first argument is the display name, the second is the file-name prefix (null matches
     * every file), and the third is the embedded flag. RESET_TOMCAT is a menu action, not a log
     * file.
     */
    ACCESS("Access", "access_log", null), APPLICATION("Application", null, null), CATALINA("Catalina", "catalina",
        null), DATA_MANAGEMENT_SERVER("DataMgmtServer", "DataMgmtServer", null), STANDARD_ERROR("Standard Error", "stderr",
            false), SWAGGER("Swagger", "swagger", false), WEBSERVICE("Webservice", "webservice", false), RESET_TOMCAT(
                "~~~~~~~~Reset Tomcat Path~~~~~~~~", null, false);

    private String name;
    private String logName;
    private Boolean embedded;

    private LogFile(String name, String logName, Boolean embedded) {
      this.name = name;
      this.logName = logName;
      this.embedded = embedded;
    }


    /**
     * Get all of the Logs that are available in the embedded context.
     */
    public static List<LogFile> embeddedLogs() {
      // A null embedded flag puts a log in both lists.
      return Arrays.asList(LogFile.values()).stream().filter(log -> log.embedded == null || Boolean.TRUE.equals(log.embedded))
          .collect(Collectors.toList());
    }

    /**
     * Get all of the Logs that are available when NOT in the embedded context.
     */
    public static List<LogFile> nonEmbeddedLogs() {
      return Arrays.asList(LogFile.values()).stream().filter(log -> log.embedded == null || Boolean.FALSE.equals(log.embedded))
          .collect(Collectors.toList());
    }

    /**
     * Return the LogFile that matches the given name value, used for converting a users' display selection to a file location within
     * the file system.
     */
    public static LogFile logFile(String name) {
      // Display names are distinct, so findFirst picks the only match. Matching ignores case.
      LogFile logFile = Arrays.asList(LogFile.values()).stream().filter(log -> log.toString().equalsIgnoreCase(name)).findFirst()
          .orElse(null);

      if (logFile == null) {
        throw new IllegalArgumentException("The specified LogFile name '" + name + "' does not represent a LogFile enum.");
      }

      return logFile;
    }

    /**
     * Returns the name field for this log file so that it can be displayed to the user in the UI.
     */
    @Override
    public String toString() {
      // The display name is used both in the dialogs and for lookup in logFile, so renaming an
      // entry changes both together.
      return name;
    }
  }

  /**
   * No confirmation prompt is shown before running this tool.
   */
  @Override
  public boolean shouldPromptForConfirmation() {
    // Returning false lets the tool start immediately when clicked.
    return false;
  }
}
