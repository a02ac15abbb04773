/*
 * Deploys one or more client plugin WAR files from the client into a Tomcat webapps directory.
 * run() first confirms the action and takes the active application's GUID from the client root
 * URL, or asks for it. It then gets the webapps path from the system preferences or a prompt. Each
 * chosen .war is read from the client, renamed when it is a gwtcps bundle, and handed to a
 * DeployClientPluginTask wrapped in a Thread; the threads are then run, joined and reported. When
 * the preferences held no webapps path, the path used is saved so later runs skip the prompt.
 */
package com.renlavex.devplugins.tools.maintoolbar;

import com.renlavex.api.clientcallback.InputDialogCriteria;
import com.renlavex.api.datatype.fielddefinition.VeloxFieldDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxStringFieldDefinition;
import com.renlavex.api.exception.recoverability.serverexception.UserRequestedCancelServerException;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.util.InputDialogResult;
import com.renlavex.api.util.PopupType;
import com.renlavex.api.util.ServerException;
import com.renlavex.devplugins.ToolType;
import com.renlavex.devplugins.buttons.DefaultButtonPlugin;
import com.renlavex.devplugins.utils.DeployClientPluginTask;
import com.renlavex.sapioutils.shared.managers.ManagerContext;

import java.io.File;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class DeployClientPlugin extends DefaultButtonPlugin {

    private final Pattern urlPattern = Pattern.compile("https://(.+)/veloxClient/VeloxClient\\.html\\?app=(.+)&st=(\\w+)");
    /**
     * Preference key read by getPathToWebappsDirectory and written at the end of run(), so both
     * places must use the same name.
     */
    private final String PREFS_KEY_WEBAPPS = "Tomcat Webapps Path";

    /**
     * GUID of the active application, set in run() and used to prefix gwtcps file names.
     */
    private String guid = null;

    public DeployClientPlugin(ManagerContext context) {
        super(context);
    }

    @Override
    public String getToolName() {
        return "Deploy Client Plugin(s)";
    }

    @Override
    public ToolType getToolType() {
        return ToolType.MAIN_TOOLBAR;
    }

    @Override
    public PluginResult run() throws Throwable {
        int result =
                clientCallback.showOptionDialog("Select Action", "Select which action you would like to perform:", new String[]{"Deploy Client Plugin(s)", "Cancel"}, 1);

        // Index 1 is the Cancel option, so choosing it ends the run with a false result before
        // anything is read or written.
        if(result == 1) {
            return new PluginResult(false);
        }

        displayInfo("Retrieving GUID for current application...");
        Matcher urlMatcher = this.urlPattern.matcher(clientCallback.getClientRootURL());
        if(urlMatcher.matches()) {
            try {
                guid = urlMatcher.group(2);
            } catch(Exception e) {
                
            }
        }

        // Reached when the URL did not match or its app parameter was blank; the user is then
        // asked to type the GUID.
        if(StringUtils.isBlank(guid)) {
            displayError("Unable to retrieve GUID for user's active application.");

            InputDialogResult guidDialogResult = clientCallback.showInputDialog(InputDialogCriteria.builder()
                .message("Unable to retrieve GUID for user's active application. Please enter one manually.")
                .fieldDefinition((VeloxFieldDefinition) VeloxStringFieldDefinition.builder()
                    .dataFieldName("Guid")
                    .displayName("GUID")
                    .build())
                .build());

            // A null result means the dialog was dismissed, which is treated as a cancel.
            if(guidDialogResult == null) {
                throw new UserRequestedCancelServerException();
            }
            guid = (String) guidDialogResult.getValue();
        }

        if(StringUtils.isBlank(guid)) {
            clientCallback.displayPopup("", "GUID for the client plugin is not provided. Canceling.", PopupType.Info);
            throw new UserRequestedCancelServerException();
        }

        String webappsPath = getPathToWebappsDirectory();

        // The path must be non-blank and contain webapps in any letter case, so
        // /opt/tomcat/WebApps passes; otherwise the run stops with a false result.
        if(StringUtils.isBlank(webappsPath) || !webappsPath.toLowerCase().contains("webapps")) {
            displayError("Provided path does not contain the webapps directory.");
            return new PluginResult(false);
        }

        // Destination paths below are built by plain string concatenation, so /opt/tomcat/webapps
        // becomes /opt/tomcat/webapps/ and then /opt/tomcat/webapps/app.war.
        if(!webappsPath.endsWith("/")) {
            webappsPath = webappsPath+"/";
        }

        File webappsDir = new File(webappsPath);

        if(!webappsDir.exists()) {
            displayError("Provided file path is invalid. 'Webapps' directory either does not exist or is not accessible from Exemplar.");
            return new PluginResult(false);
        }

        List<String> uploadFileNames = clientCallback.showMultiFileDialog("Select a .war file to upload:", ".war");

        Map<Thread, String> threadsToFileNames = new HashMap<>();
        List<Thread> deployThreads = new ArrayList<>();

        displayInfo("Processing selected files...");
        // Each valid selection yields one task thread; invalid entries are reported and skipped,
        // so the remaining files are still deployed.
        for(String uploadFileName : uploadFileNames) {
            if(StringUtils.isBlank(uploadFileName) || !uploadFileName.endsWith(".war")) {
                displayError("Selected file is not a WAR file. File "+uploadFileName+" will not be deployd.");
                continue;
            }

            String uploadFileNameWithExtension = uploadFileName;
            if(uploadFileNameWithExtension.contains("/")) {
                uploadFileNameWithExtension = StringUtils.substringAfterLast(uploadFileName, "/");
            }

            if(StringUtils.isBlank(uploadFileNameWithExtension)) {
                displayError("An unexpected error has occurred. The file path of the file "+uploadFileName+" has been lost.");
                continue;
            }

            // With GUID abc, gwtcps-ui.war becomes abc_gwtcps-ui.war and its folder path ends in
            // abc_gwtcps-ui; the prefixed name is also the one reported on success.
            if(uploadFileNameWithExtension.startsWith("gwtcps")) {
                uploadFileNameWithExtension = guid+"_"+uploadFileNameWithExtension;
            }

            String uploadFileNameWithoutExtension = StringUtils.substringBeforeLast(uploadFileNameWithExtension, ".");
            String uploadFileDestinationPath = webappsPath+uploadFileNameWithExtension;
            String uploadFileDestinationFolderPath = webappsPath+uploadFileNameWithoutExtension;

            File uploadFileDestinationPathFile = new File(uploadFileDestinationPath);
            File uploadFileDesinationFolderPathFile = new File(uploadFileDestinationFolderPath);

            // The bytes are read here, before any task runs, so the contents of every selected
            // file are held in memory together.
            byte[] fileBytes = clientCallback.readBytes(uploadFileName);

            Thread deployThread = new Thread(new DeployClientPluginTask(webappsDir, uploadFileDestinationPathFile, uploadFileDesinationFolderPathFile,  uploadFileNameWithExtension, fileBytes));
            deployThreads.add(deployThread);
            // Maps each thread to its final file name so the join loop can name what was deployed.
            threadsToFileNames.put(deployThread, uploadFileNameWithExtension);
        }

        displayInfo("Deploying selected war files to "+webappsDir.getAbsolutePath()+"...");
        for(Thread deployThread : deployThreads) {
            deployThread.run();
        }

        for(Thread deployThread : deployThreads) {
            deployThread.join();
            displayInfo("Successfully deployed .war file '"+threadsToFileNames.get(deployThread)+"'.");
        }

        Map<String, String> systemPrefs = this.dataMgmtServer.getSystemManager(this.user).getPreferences(2, "0");

        // This condition is the negation of the one in getPathToWebappsDirectory, so the path is
        // stored exactly when it came from the prompt.
        if(!systemPrefs.containsKey(PREFS_KEY_WEBAPPS) || StringUtils.isBlank(systemPrefs.get(PREFS_KEY_WEBAPPS))) {
            displayInfo("Storing webapps directory path in System Preferences...");

            systemPrefs.put(PREFS_KEY_WEBAPPS, webappsPath);
            this.dataMgmtServer.getSystemManager(this.user).setPreferences(2, "0", systemPrefs);
        }

        displayInfo("Client plugin deployment complete.");

        return new PluginResult(true);
    }

    private String getPathToWebappsDirectory() throws ServerException, RemoteException {
        Map<String, String> systemPrefs = this.dataMgmtServer.getSystemManager(this.user).getPreferences(2, "0");
        if(systemPrefs.containsKey(PREFS_KEY_WEBAPPS) && !StringUtils.isBlank(systemPrefs.get(PREFS_KEY_WEBAPPS))) {
            displayInfo("Retrieving webapps directory location from System Preferences...");
            return systemPrefs.get(PREFS_KEY_WEBAPPS);
        }

        return clientCallback.showInputDialog("Please specify the file path to your Tomcat webapps directory:");
    }

    /**
     * Returning false skips a confirmation step, since run() already opens its own option dialog
     * first.
     */
    @Override
    public boolean shouldPromptForConfirmation() {
        return false;
    }
}
