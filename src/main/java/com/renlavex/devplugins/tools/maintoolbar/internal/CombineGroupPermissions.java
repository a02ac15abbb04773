/*
 * Merges the data type permissions and client-visibility flags of one or more source groups into a
 * target group. The run method asks the user to pick a single target and then one or more sources,
 * and passes their names to the name-based overload. That overload resolves the names to UserGroup
 * objects, calls the group-based overload to apply the grants, and then commits the target. The
 * merge only adds access and turns flags on; nothing on the target is revoked or switched off.
 */
package com.renlavex.devplugins.tools.maintoolbar.internal;

import com.renlavex.api.access.DataTypeAccess;
import com.renlavex.api.datarecord.NotFound;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.user.UserGroup;
import com.renlavex.api.user.UserGroupManager;
import com.renlavex.api.util.ServerException;
import com.renlavex.devplugins.ToolType;
import com.renlavex.devplugins.buttons.DefaultButtonPlugin;
import com.renlavex.sapioutils.shared.exceptions.CancelException;
import com.renlavex.sapioutils.shared.managers.ManagerContext;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This add group permissions from one group to another.
 */
public class CombineGroupPermissions extends DefaultButtonPlugin
{
	public CombineGroupPermissions(ManagerContext managerContext)
	{
		super(managerContext);
	}

	@Override
	public String getToolName()
	{
		return "Combine DataType Permissions";
	}

	@Override
	public ToolType getToolType()
	{
		return ToolType.MAIN_TOOLBAR_FOR_INTERNAL_USERS;
	}

	@Override
	public PluginResult run() throws Exception
	{
		UserGroupManager groupManager = dataMgmtServer.getUserGroupManager(user);
		List<UserGroup> allGroups = groupManager.getUserGroupList(user);
		List<String> groupNames = new ArrayList<String>();
		Map<String, UserGroup> keyedGroups = new HashMap<String, UserGroup>();
		for (UserGroup aGroup : allGroups)
		{
			String groupName = aGroup.getGroupName();
			groupNames.add(groupName);
			keyedGroups.put(groupName, aGroup);
		}

		// Pick target group
		String targetName = "";
		ArrayList<String> targetList = new ArrayList<String>();
		// The dialog is shown again while the selection comes back empty, so the user cannot go on
		// without picking a group. A null result means the dialog was cancelled, and that aborts
		// the tool.
		while (targetList.isEmpty())
		{
			targetList = (ArrayList<String>) clientCallback
					.showListDialog("Please select the target group that will recieve the permissions", groupNames,
							false, user);
			if (targetList == null)
			{
				throw new CancelException();
			}
		}
		// The target dialog is single-select, so only the first entry matters.
		targetName = targetList.get(0);

		// Pick source group/s
		ArrayList<String> sourceNames = new ArrayList<String>();
		while (sourceNames.isEmpty())
		{
			sourceNames = (ArrayList<String>) clientCallback
					.showListDialog("Please select the source group/s that the permissions will be copied from.",
							groupNames, true, user);
			if (sourceNames == null)
			{
				throw new CancelException();
			}
		}

		// The boolean result is ignored here; failures show up as thrown exceptions instead.
		combineGroupPermissions(targetName, sourceNames);

		return new PluginResult(true);
	}

	/**
	 * Reloads the group list so that the names are resolved against the server's current groups.
	 * Throws NotFound if the target or any listed source does not exist, and checks every source
	 * before any grant is made. If two groups share a name, the map keeps the one listed last.
	 */
	public boolean combineGroupPermissions(String targetName, List<String> sourceNames)
			throws RemoteException, ServerException, NotFound
	{
		// Regenerate groups manager etc.
		UserGroupManager groupManager = dataMgmtServer.getUserGroupManager(user);
		List<UserGroup> allGroups = groupManager.getUserGroupList(user);
		List<String> groupNames = new ArrayList<String>();
		Map<String, UserGroup> keyedGroups = new HashMap<String, UserGroup>();
		for (UserGroup aGroup : allGroups)
		{
			String groupName = aGroup.getGroupName();
			groupNames.add(groupName);
			keyedGroups.put(groupName, aGroup);
		}

		UserGroup targetGroup = keyedGroups.get(targetName);
		if (targetGroup == null)
		{
			throw new NotFound();
		}

		List<UserGroup> sources = new ArrayList<UserGroup>();
		for (String sourceName : sourceNames)
		{
			if (keyedGroups.get(sourceName) == null)
			{
				throw new NotFound();
			}
			sources.add(keyedGroups.get(sourceName));
		}

		boolean returnBoolean = combineGroupPermissions(targetGroup, sources);
		// The commit happens only after all grants and flag changes have been applied to
		// targetGroup. The group-based overload never commits on its own.
		groupManager.commitChanges(targetGroup, user);
		return returnBoolean;
	}

	/**
	 * Builds four sets, one per access index from 0 to 3, holding the data type names that any
	 * source can access at that index. It subtracts what the target already has and grants only
	 * the rest. For example, if source A has Sample at indices 0 and 2 and the target already has
	 * Sample at 0, the only grant is Sample at index 2. It always returns true.
	 */
	public boolean combineGroupPermissions(UserGroup targetGroup, List<UserGroup> sources)
			throws RemoteException, ServerException
	{
		List<Set<String>> dtAccessToAdd = new ArrayList<Set<String>>();
		for (int iPerm = 0; iPerm < 4; iPerm++ )
		{
			dtAccessToAdd.add(new HashSet<String>());
		}
		boolean isShowFullClient = false;
		boolean isShowLiveFeed = false;
		boolean isShowQuickSearch = false;
		boolean isShowCustomInterface = false;
		for (UserGroup source : sources)
		{
			List<DataTypeAccess> dtAccesses = source.getDataTypeAccessList();
			for (DataTypeAccess dtAccess : dtAccesses)
			{
				String dtName = dtAccess.getDataTypeName();
				// The index passed to hasAccess is the same number later passed as the access type
				// id to grantDataTypeAccess. That is why the list position must match the access
				// type.
				for (int iAccess = 0; iAccess < 4; iAccess++ )
				{
					if (dtAccess.hasAccess(iAccess))
					{
						dtAccessToAdd.get(iAccess).add(dtName);
					}
				}
			}
			if (source.isShowFullClient())
			{
				isShowFullClient = true;
			}
			if (source.isShowLiveFeed())
			{
				isShowLiveFeed = true;
			}
			if (source.isShowQuickSearch())
			{
				isShowQuickSearch = true;
			}
		}

		// Get the current target dt access. Remove any in the to add that are already present.
		List<Set<String>> dtAccessExisting = new ArrayList<Set<String>>();
		for (int iPerm = 0; iPerm < 4; iPerm++ )
		{
			dtAccessExisting.add(new HashSet<String>());
		}
		List<DataTypeAccess> targetDtAccesses = targetGroup.getDataTypeAccessList();
		for (DataTypeAccess targetDtAccess : targetDtAccesses)
		{
			String dtNameExisting = targetDtAccess.getDataTypeName();
			for (int iAccess = 0; iAccess < 4; iAccess++ )
			{
				if (targetDtAccess.hasAccess(iAccess))
				{
					dtAccessExisting.get(iAccess).add(dtNameExisting);
				}
			}
		}
		// Removing names the target already holds avoids granting the same access twice.
		for (int i = 0; i < 4; i++ )
		{
			dtAccessToAdd.get(i).removeAll(dtAccessExisting.get(i));
		}

		// Add required permissions
		int accessTypeId = 0;
		// accessTypeId counts up with the list position, so set i is granted with access type id
		// i.
		for (Set<String> perAccessTypeId : dtAccessToAdd)
		{
			for (String perDt : perAccessTypeId)
			{
				targetGroup.grantDataTypeAccess(user, perDt, accessTypeId);
			}
			accessTypeId++ ;
		}
		// Each flag is set only when some source has it and the target lacks it. A flag the target
		// already has is left untouched.
		if (!targetGroup.isShowFullClient() && isShowFullClient)
		{
			targetGroup.setShowFullClient(true, user);
		}
		if (!targetGroup.isShowLiveFeed() && isShowLiveFeed)
		{
			targetGroup.setShowLiveFeed(true, user);
		}
		if (!targetGroup.isShowQuickSearch() && isShowQuickSearch)
		{
			targetGroup.setShowQuickSearch(true, user);
		}
		return true;
	}

	@Override
	public boolean shouldPromptForConfirmation()
	{
		return true;
	}

}
