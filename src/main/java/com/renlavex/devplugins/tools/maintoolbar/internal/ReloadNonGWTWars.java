/*
 * Toolbar button for internal users that makes the client manager reload the server's client
 * applications as the current user. It passes no files and returns a successful result.
 */
package com.renlavex.devplugins.tools.maintoolbar.internal;

import com.renlavex.api.plugin.PluginResult;
import com.renlavex.devplugins.ToolType;
import com.renlavex.devplugins.buttons.DefaultButtonPlugin;
import com.renlavex.sapioutils.shared.managers.ManagerContext;

/**
 * Reloads all client applications on the server without uploading anything.
 */
public class ReloadNonGWTWars extends DefaultButtonPlugin{

  public ReloadNonGWTWars(ManagerContext managerContext) {
    super(managerContext);
  }

  @Override
  public String getToolName() {
    return "Reload All Non-GWT Wars without upload.";
  }

  @Override
  public ToolType getToolType() {
    return ToolType.MAIN_TOOLBAR_FOR_INTERNAL_USERS;
  }

  @Override
  public PluginResult run() throws Throwable {
    // The reload runs as the plugin's user and returns nothing to check. Any exception it throws
    // propagates out of run rather than becoming a failed PluginResult.
    dataMgmtServer.getClientManager().reloadClientApplications(user);
    return new PluginResult(true); 
  }


  @Override
  public boolean shouldPromptForConfirmation() {
    return false;
  }

}
