// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.plugin;

import com.renlavex.api.eln.experimententry.ExperimentEntry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The result of a notebook plug-in: whether it succeeded, whether the experiment must be reloaded,
 * and the entries the client must refresh.
 */
public class EnbPluginResult extends PluginResult {
    private final boolean reloadExperiment;
    private final List<ExperimentEntry> entriesToRefresh;

    /** A result without arguments counts as a successful run. */
    public EnbPluginResult() {
        this(true);
    }

    public EnbPluginResult(boolean success) {
        this(success, false);
    }

    public EnbPluginResult(boolean success, boolean reloadExperiment) {
        super(success);
        this.reloadExperiment = reloadExperiment;
        this.entriesToRefresh = new ArrayList<>();
    }

    public EnbPluginResult(boolean success, ExperimentEntry... entriesToRefresh) {
        super(success);
        this.reloadExperiment = false;
        this.entriesToRefresh = new ArrayList<>(Arrays.asList(entriesToRefresh));
    }

    public boolean isReloadExperiment() {
        return reloadExperiment;
    }

    public List<ExperimentEntry> getEntriesToRefresh() {
        return entriesToRefresh;
    }
}
