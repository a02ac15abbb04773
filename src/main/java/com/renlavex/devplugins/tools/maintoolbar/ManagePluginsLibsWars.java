package com.renlavex.devplugins.tools.maintoolbar;

import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.util.ServerException;
import com.renlavex.devplugins.ToolType;
import com.renlavex.sapioutils.shared.managers.ManagerContext;
import com.renlavex.sapioutils.shared.utilities.ResourceLoader;

import java.io.File;
import java.rmi.RemoteException;

/**
 * Uploads or deletes plug-in jars (the folder of this plug-in's jar), library jars (the "lib"
 * folder beside it) or WAR files (the client folder), through the upload, list and delete flow of
 * {@link ReloadCrossAppWars}. It works on systems without an embedded Tomcat, and reloads nothing.
 */
public class ManagePluginsLibsWars extends ReloadCrossAppWars {
	private static final String[] KINDS = new String[] { "Plugins", "Libraries", "Wars", "Cancel" };

	private int kind;

	public ManagePluginsLibsWars(ManagerContext managerContext) {
		super(managerContext);
	}

	@Override
	public String getToolName() {
		return "Manage plugins, libraries and wars";
	}

	@Override
	public ToolType getToolType() {
		return ToolType.MAIN_TOOLBAR;
	}

	@Override
	public PluginResult run() throws Throwable {
		kind = clientCallback.showOptionDialog("Select a File Type", "Select the kind of file to manage.", KINDS, 0);
		if (kind < 0 || kind >= KINDS.length - 1) {
			return new PluginResult(false);
		}
		return new PluginResult(uploadOrDelete());
	}

	@Override
	protected String getTargetDirectory() throws ServerException, RemoteException {
		if (kind == 2) {
			return super.getTargetDirectory();
		}
		File pluginDir = new File(ResourceLoader.getJarPath(getClass())).getParentFile();
		File dir = kind == 0 ? pluginDir : new File(pluginDir.getParentFile(), "lib");
		if (!dir.isDirectory() || !dir.canWrite()) {
			displayError("The folder '" + dir.getAbsolutePath() + "' does not exist or cannot be written to.");
			return null;
		}
		return dir.getAbsolutePath() + File.separator;
	}

	@Override
	protected String getFileExtension() {
		return kind == 2 ? super.getFileExtension() : ".jar";
	}

	@Override
	protected String getFileType() {
		return kind == 0 ? "Plugin" : kind == 1 ? "Library" : super.getFileType();
	}
}
