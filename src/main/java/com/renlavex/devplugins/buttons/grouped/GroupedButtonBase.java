/*
 * Offers a group of development tools behind one toolbar or menu button. Each class in
 * AllToolClasses is built with the shared manager context, and only those whose tool type matches
 * this button's and that are not hidden are kept, keyed by tool name. The names are shown in a
 * single-select list dialog, with the user's earlier picks first. Those picks are read from and
 * written back to user preferences under a key made from the username and tool type. A tool that
 * asks for it is run only after a yes/no confirmation. Subclasses supply the labels, order offset
 * and tool type, and may narrow the match.
 */
package com.renlavex.devplugins.buttons.grouped;

import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.system.SystemManager;
import com.renlavex.api.system.VeloxPrefType;
import com.renlavex.api.util.ServerException;
import com.renlavex.api.util.ShowListDialogCriteria;
import com.renlavex.devplugins.AllToolClasses;
import com.renlavex.devplugins.ToolType;
import com.renlavex.devplugins.buttons.DefaultButtonPlugin;
import com.renlavex.devplugins.staticstrings.DevToolsStaticStrings;
import com.renlavex.sapio.commons.comparator.AlphaIntegerStringComparator;
import com.renlavex.sapio.commons.exemplar.exception.ExemplarCancelException;
import com.renlavex.sapioutils.server.plugin.DefaultGenericPlugin;
import com.renlavex.sapioutils.shared.enums.PluginOrder;
import com.renlavex.sapioutils.shared.managers.ManagerContext;

import java.lang.reflect.Constructor;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public abstract class GroupedButtonBase extends DefaultGenericPlugin
{

    protected GroupedButtonBase()
    {
        super();

        // The abstract getters below run inside this constructor, before any subclass fields are
        // set, so each shown implementation returns a constant; a button order of 0 gives exactly
        // the order of PluginOrder.LAST.
        this.setOrder(PluginOrder.LAST.getOrder() + getButtonOrder());

        setLine1Text(getLine1());
        setLine2Text(getLine2());
        setDescription(getButtonDescription());

        setUserGroupList(DevToolsStaticStrings.GROUP_ARRAY);
        setIconPath("com/renlavex/devplugins/resources/toolkit_24.gif");
    }

    protected abstract int getButtonOrder();

    protected abstract String getLine1();

    protected abstract String getLine2();

    protected abstract String getButtonDescription();

    protected abstract ToolType getToolType();

    protected PluginResult run() throws Throwable
    {
        // Names are sorted with the alpha-integer comparator, and this list is edited in place
        // below to move earlier picks to the front.
        Map<String, DefaultButtonPlugin> toolOptions = getToolOptions();
        List<String> sortedToolNames = toolOptions.keySet()
                .stream()
                .sorted(AlphaIntegerStringComparator.ALPHA_INTEGER)
                .collect(Collectors.toList());

        SystemManager sysMan = dataMgmtServer.getSystemManager(user);
        Map<String, String> systemPrefs = sysMan.getPreferences(VeloxPrefType.User, "0", user);

        List<String> preSelections = new ArrayList<>();

        // One history per user and tool type, for example "user1-SystemDevTools-" followed by the
        // tool type's string form.
        String prefKey = user.getUsername() + "-SystemDevTools-" + getToolType();

        // previously used tools are stored in the user preferences and listed first, followed by a reset option
        if (StringUtils.isNotBlank(systemPrefs.get(prefKey)))
        {
            String value = systemPrefs.get(prefKey);
            // The stored value joins names with the literal "--+--"; the plus is escaped because
            // split takes a regex, so "B--+--A" gives [B, A].
            String[] selections = value.split("--\\+--");
            for (String selection : selections)
            {
                // Stored names that no longer match a current tool are dropped, and matching ones
                // are taken out of the sorted list so they are not shown twice.
                if (sortedToolNames.contains(selection))
                {
                    preSelections.add(selection);
                    sortedToolNames.remove(selection);
                }
            }

            // The reset entry appears only when some history was stored, so a blank or cleared
            // preference shows just the sorted names.
            preSelections.add("*********** RESET ****************");

            // With history [B, A] and tools A, B, C the dialog shows B, A, the reset entry, then
            // C.
            sortedToolNames.addAll(0, preSelections);
        }

        ShowListDialogCriteria<String> criteria = ShowListDialogCriteria
                .<String>builder()
                .itemList(sortedToolNames)
                .multiSelect(false)
                .build();

        List<String> userSelectionList = clientCallback.showListDialog("Select a System Development Tool to Execute", criteria, user);

        // A dismissed dialog or an empty selection ends without running any tool.
        if (userSelectionList == null || userSelectionList.isEmpty())
        {
            return new PluginResult(false);
        }
        else
        {
            String userSelection = userSelectionList.get(0);

            if (StringUtils.isBlank(userSelection))
            {
                return new PluginResult(false);
            }

            if ("*********** RESET ****************".equals(userSelection))
            {
                // Clearing the value to an empty string makes the next run treat the history as
                // blank, and no tool runs on this pick.
                systemPrefs.put(prefKey, "");
                sysMan.setPreferences(VeloxPrefType.User, "0", systemPrefs, user);
                return new PluginResult();
            }
            else
            {
                // The pick moves to the front and the reset marker is dropped before saving:
                // history [B, A] and pick A saves "A--+--B", while a new pick C saves
                // "C--+--B--+--A". This is saved before confirmation, so a declined tool still
                // moves up.
                preSelections.remove(userSelection);
                preSelections.remove("*********** RESET ****************");

                preSelections.add(0, userSelection);

                String join = StringUtils.join(preSelections, "--+--");
                systemPrefs.put(prefKey, join);
                sysMan.setPreferences(VeloxPrefType.User, "0", systemPrefs, user);
            }

            DefaultButtonPlugin plugin = toolOptions.get(userSelection);

            if (plugin.shouldPromptForConfirmation())
            {
                if (!displayConfirmation())
                {
                    return new PluginResult();
                }
                else
                {
                    logInfo("User '" + user.getUsername() + "' has confirmed that the database is backed up and agreed to perform irreversable changes to the system via a development tool option of: " + userSelection);
                }
            }

            try
            {
                // A cancel exception from the tool ends with a default result; any other throwable
                // propagates to the caller.
                return plugin.run();
            }
            catch (ExemplarCancelException e)
            {
                return new PluginResult();
            }

        }
    }

    private boolean displayConfirmation() throws ServerException, RemoteException
    {
        String msg = "THE SELECTED OPTION WILL PERFORM IRREVERSABLE CHANGES TO YOUR SYSTEM!\n" +
                "\n" +
                "Prior to performing these changes, ensure that your database is backed up and that there are no other users logged into the system.\n" +
                "\n" +
                "Are you certain that you would like to proceed?";

        // Returns true only when the user answers yes.
        return clientCallback.showYesNoDialog("CAUTION!", msg, false);
    }

    /**
     * Every listed class is instantiated, even the ones filtered out, and each must declare a
     * constructor taking a ManagerContext or getDeclaredConstructor throws; two tools with the
     * same name leave only the later one in the map.
     */
    private Map<String, DefaultButtonPlugin> getToolOptions() throws Exception
    {
        Map<String, DefaultButtonPlugin> toolOptions = new HashMap<>();

        for (Class<? extends DefaultButtonPlugin> toolClass : AllToolClasses.TOOL_CLASSES)
        {
            Constructor<? extends DefaultButtonPlugin> constructor = toolClass.getDeclaredConstructor(ManagerContext.class);
            DefaultButtonPlugin plugin = constructor.newInstance(managerContext);

            if (pluginMatchesInvocation(plugin))
            {
                toolOptions.put(plugin.getToolName(), plugin);
            }
        }

        return toolOptions;
    }

    /**
     * A tool matches when its tool type equals this button's and it does not ask to be hidden.
     */
    protected boolean pluginMatchesInvocation(DefaultButtonPlugin plugin)
    {
        return getToolType().equals(plugin.getToolType()) && !plugin.shouldHideTool();
    }

}
