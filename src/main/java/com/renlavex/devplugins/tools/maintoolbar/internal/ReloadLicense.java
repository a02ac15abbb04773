/*
 * Reloads the server license for a portal admin. A portal session is opened with a login prompt,
 * and the license is reloaded using that session's portal user. Non-admins get an error message.
 * Any failure is caught and shown to the user, so the tool always returns a success result.
 */
package com.renlavex.devplugins.tools.maintoolbar.internal;

import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.user.User;
import com.renlavex.api.util.PopupType;
import com.renlavex.devplugins.ToolType;
import com.renlavex.devplugins.buttons.DefaultButtonPlugin;
import com.renlavex.devplugins.utils.PortalSessionManager;
import com.renlavex.sapioutils.shared.managers.ManagerContext;

/**
 * Simply prompts the user to run the reload license method on the data mgmt server
 */
public class ReloadLicense extends DefaultButtonPlugin
{

	public ReloadLicense(ManagerContext managerContext)
	{
		super(managerContext);
	}

	@Override
	public String getToolName()
	{
		return "Reload License";
	}

	@Override
	public ToolType getToolType()
	{
		return ToolType.MAIN_TOOLBAR_FOR_INTERNAL_USERS;
	}

	@Override
	public PluginResult run() throws Exception
	{
		// Try-with-resources closes the portal session whether or not the reload succeeds.
		try (PortalSessionManager portalSession = managerContext.getManager(PortalSessionManager.class)
				.connectWithLoginPrompt())
		{
			User portalUser = portalSession.getPortalUser();
			if(!portalUser.isPortalAdmin())
			{
				clientCallback.displayError("User is not a Portal Admin");
			}
			else
			{
				// The reload is done as the portal user, not as the user running the tool.
				dataMgmtServer.reloadLicense(portalUser);
				clientCallback.displayPopup("License Reloaded", "License has been reloaded", PopupType.Success);
			}
		}
		catch(Throwable t)
		{
			displayError("Failed to reload license: ", t);
		}
		return new PluginResult(true);
	}

	@Override
	public boolean shouldPromptForConfirmation()
	{
		return true;
	}

}
