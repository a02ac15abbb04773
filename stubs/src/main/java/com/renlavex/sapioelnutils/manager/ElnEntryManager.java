// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.sapioelnutils.manager;

import com.renlavex.api.eln.experimententry.ExperimentEntry;
import com.renlavex.api.eln.notebookexperiment.NotebookExperimentTab;

/** Entry operations on the experiment the plug-in runs in. */
public interface ElnEntryManager {

    /** The tab the user is on. */
    CurrentExperimentTab getCurrentExperimentTab();

    /** Removes the entry from its experiment. */
    void deleteEntry(ExperimentEntry entry);

    /** The tab the user is on, identified by its id within the experiment. */
    final class CurrentExperimentTab {

        private final NotebookExperimentTab tab;

        public CurrentExperimentTab(NotebookExperimentTab tab) {
            this.tab = tab;
        }

        public int getNotebookExperimentTabId() {
            return Math.toIntExact(tab.getNotebookExperimentTabId());
        }
    }
}
