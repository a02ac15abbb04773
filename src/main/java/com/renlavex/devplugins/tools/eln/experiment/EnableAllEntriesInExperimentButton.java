/*
 * Sets every eligible entry of the open experiment to Enabled and saves the experiment once. run
 * walks the experiment's entries, skips those isEntrySupported rejects, and marks, sets and
 * collects the rest. If none changed, it shows an info popup and stores nothing. Otherwise it
 * stores the experiment, reports the count and returns the changed entries.
 */
package com.renlavex.devplugins.tools.eln.experiment;

import com.renlavex.api.eln.experimententry.EnbEntry;
import com.renlavex.api.eln.experimententry.ExperimentEntry;
import com.renlavex.api.eln.experimententry.ExperimentEntryStatus;
import com.renlavex.api.plugin.EnbPluginResult;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.util.PopupType;
import com.renlavex.devplugins.ToolType;
import com.renlavex.devplugins.buttons.DefaultButtonPlugin;
import com.renlavex.sapioutils.shared.managers.ManagerContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EnableAllEntriesInExperimentButton extends DefaultButtonPlugin {

    public EnableAllEntriesInExperimentButton(ManagerContext managerContext) {
        super(managerContext);
    }

    @Override
    public String getToolName() {
        return "Enable all entries";
    }

    @Override
    public ToolType getToolType() {
        return ToolType.ELN_EXPERIMENT_TOOLBAR;
    }

    @Override
    public boolean shouldPromptForConfirmation() {
        return false;
    }

    @Override
    public PluginResult run() throws Throwable {
        List<ExperimentEntry> entries = notebookExperiment.getExperimentEntryList(user);
        List<ExperimentEntry> updatedEntries = new ArrayList<>();

        for (ExperimentEntry entry : entries) {
            // With five entries of which two are Text and one is already Enabled, two are updated
            // and the popup reads "Enabled 2 entries."
            if (!isEntrySupported(entry)) {
                continue;
            }

            entry.setEntryStatus(ExperimentEntryStatus.Enabled);
            // Each entry is written back to the experiment, which is stored below; the result
            // carries only the entries that were changed.
            notebookExperiment.setExperimentEntry(entry, user);
            updatedEntries.add(entry);
        }

        if (updatedEntries.isEmpty()) {
            clientCallback.displayPopup("Nothing To Update", "None of the entries can be set to Enabled.",
                    PopupType.Info);
            // Nothing was changed, so the experiment is not stored.
            return new PluginResult();
        }

        dataMgmtServer.getNotebookExperimentManager(user).storeNotebookExperiment(notebookExperiment, clientCallback.getClientCallbackRMI(), user);
        clientCallback.displayPopup("Updated", "Enabled " + updatedEntries.size() + " entries.", PopupType.Success);
        return new EnbPluginResult(true, updatedEntries.toArray(new ExperimentEntry[0]));
    }

    /**
     * Entries of these two types are never switched by this tool.
     */
    private static final Set<EnbEntry.EnbEntryType> UNSUPPORTED_ENTRY_TYPES =
            new HashSet<>(Arrays.asList(EnbEntry.EnbEntryType.Text, EnbEntry.EnbEntryType.TemplateText));

    /**
     * Rejects unsupported types, static-view entries and entries already Enabled, so an
     * already-enabled entry is neither counted nor returned.
     */
    private boolean isEntrySupported(ExperimentEntry entry) {
        if (UNSUPPORTED_ENTRY_TYPES.contains(entry.getEnbEntryType())) {
            return false;
        }

        if (entry.isStaticView()) {
            return false;
        }

        if (entry.getEntryStatus() == ExperimentEntryStatus.Enabled) {
            return false;
        }

        return true;
    }

}
