/*
 * Lets a user holding the checked system privilege pick users by name and sets each one's password
 * expiry to the current time. Without the privilege it shows an error and changes nothing; a
 * dismissed selection also changes nothing.
 */
package com.renlavex.devplugins.tools.maintoolbar;

import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.user.User;
import com.renlavex.api.user.UserInfo;
import com.renlavex.api.user.UserManager;
import com.renlavex.devplugins.ToolType;
import com.renlavex.devplugins.buttons.DefaultButtonPlugin;
import com.renlavex.sapioutils.shared.managers.ManagerContext;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class ExpireUserPassword extends DefaultButtonPlugin 
{

	public ExpireUserPassword(ManagerContext context) {
		super(context);
	}

	@Override
	public String getToolName() 
	{
		return "Expire User Password";
	}

	@Override
	public ToolType getToolType() 
	{
		return ToolType.MAIN_TOOLBAR;
	}

	@Override
	public PluginResult run() throws Throwable 
	{
		if (!user.getSystemPrivileges().hasPrivilege(1)) 
		{
			displayError("User does not have User Administration privileges.");
			return new PluginResult(true);
		}

		UserManager userMan = (UserManager)getManager(UserManager.class);

		List<UserInfo> users = userMan.getUserInfoList(user);
		// Usernames feed the list dialog, and each chosen name is looked up again below to get an
		// editable User.
		List<String> usernames = users.stream().map(userInfo -> userInfo.getUsername()).collect(Collectors.toCollection(ArrayList::new));
		List<String> userSelection = clientCallback.showListDialog("Select User to have password expired", usernames, true, user);

		if (userSelection == null)
		{
			return new PluginResult(true);
		}

		for (String username: userSelection) {
			// This local user is the account being changed and shadows the field; this.user is the
			// acting user passed to the lookup and the commit.
			User user = userMan.getUser(this.user, username);
			user.setPasswordExpireDate(System.currentTimeMillis());
			// Each user is committed on its own, so if one commit throws, the users handled before
			// it keep their new expiry.
			user.commitChanges(this.user);
		}

		return new PluginResult(true);
	}

	@Override
	public boolean shouldPromptForConfirmation() 
	{
		return false;
	}

}
