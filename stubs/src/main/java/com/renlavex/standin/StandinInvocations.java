// Part of the stand-in for the LIMS host: how the host offers and runs action-menu, form-toolbar and grabber plug-ins.
package com.renlavex.standin;

import com.renlavex.api.eln.notebookexperiment.NotebookExperimentTab;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.plugin.invocation.ActionMenuPlugin;
import com.renlavex.api.plugin.invocation.FormToolbarPlugin;
import com.renlavex.api.plugin.invocation.context.ActionMenuContext;
import com.renlavex.api.plugin.invocation.context.FormToolbarContext;
import com.renlavex.api.plugin.invocation.context.OnActionMenuContext;
import com.renlavex.api.user.User;
import com.renlavex.sapio.commons.exemplar.plugin.ExemplarGenericPlugin;
import com.renlavex.sapio.commons.exemplar.plugin.ExperimentEntryPosition;
import com.renlavex.sapio.commons.exemplar.plugin.veloxplugin.ExemplarVeloxServerPlugin;

import java.io.PrintStream;
import java.util.List;
import java.util.Set;

/**
 * The host's part for plug-ins that are not tool classes: an action-menu or form-toolbar plug-in
 * is handed the context, offered if its group whitelist and onActionMenu / onFormToolbar take the
 * user, then run; a notebook grabber is handed the open experiment and the place after the last
 * entry of its first tab, offered if onGrabberToolbar takes the user, then run.
 */
final class StandinInvocations {
    private StandinInvocations() {
    }

    static boolean handles(Object plugin) {
        return plugin instanceof ActionMenuPlugin || plugin instanceof FormToolbarPlugin || plugin instanceof ExemplarGenericPlugin;
    }

    static PluginResult start(Object plugin, StandinContext context, PrintStream out) throws Throwable {
        if (plugin instanceof ExemplarVeloxServerPlugin) {
            ((ExemplarVeloxServerPlugin<?>) plugin).setExemplarContext(context);
        }
        if (plugin instanceof ActionMenuPlugin) {
            ActionMenuPlugin action = (ActionMenuPlugin) plugin;
            out.println("== offered: action menu \"" + action.getLine1Text() + " / " + action.getLine2Text() + "\""
                    + (action.getUserGroupWhitelist() == null ? "" : " to " + action.getUserGroupWhitelist()));
            if (!inGroups(context.user, action.getUserGroupWhitelist()) || !action.onActionMenu(() -> context.user)) {
                out.println("== not offered: the action menu does not show it to " + context.user.getUsername());
                return null;
            }
            return action.runPlugin(context);
        }
        if (plugin instanceof FormToolbarPlugin) {
            FormToolbarPlugin form = (FormToolbarPlugin) plugin;
            out.println("== offered: form toolbar \"" + form.getLine1Text() + " / " + form.getLine2Text() + "\"");
            if (!form.onFormToolbar(context)) {
                out.println("== not offered: the form toolbar of " + context.dataTypeName + " does not show it to " + context.user.getUsername());
                return null;
            }
            return form.runPlugin(context);
        }
        ExemplarGenericPlugin generic = (ExemplarGenericPlugin) plugin;
        generic.setExemplarContext(context);
        generic.setInvocation(context.notebookExperiment, context.experimentEntry, position(context), null, null);
        if (generic.isNotebookExperimentGrabber()) {
            out.println("== offered: notebook grabber \"" + generic.getLine1Text() + "\" (" + generic.getGrabberCategory() + ")");
            if (context.notebookExperiment == null || !generic.onGrabberToolbar()) {
                out.println("== not offered: the Entries tab shows it only on an open experiment, to users it accepts");
                return null;
            }
        }
        return generic.runPlugin();
    }

    /** After the last entry of the open experiment's first tab. */
    private static ExperimentEntryPosition position(StandinContext context) throws Exception {
        if (context.notebookExperiment == null) {
            return null;
        }
        List<NotebookExperimentTab> tabs = context.notebookExperiment.getNotebookExperimentTabList(context.user);
        if (tabs.isEmpty()) {
            return new ExperimentEntryPosition(null, context.notebookExperiment.getExperimentEntryList(context.user).size());
        }
        NotebookExperimentTab tab = tabs.get(0);
        return new ExperimentEntryPosition(tab.getNotebookExperimentTabId(),
                context.notebookExperiment.getNotebookExperimentTabEntryList(tab, context.user).size());
    }

    private static boolean inGroups(User user, Set<String> groups) throws Exception {
        return groups == null || (user.getUserGroup() != null && groups.contains(user.getUserGroup().getGroupName()));
    }
}
