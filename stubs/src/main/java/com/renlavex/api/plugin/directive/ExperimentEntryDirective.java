// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.plugin.directive;

import com.renlavex.api.eln.experimententry.ExperimentEntry;
import com.renlavex.api.plugin.PluginDirective;

public class ExperimentEntryDirective implements PluginDirective {
    private final ExperimentEntry experimentEntry;

    public ExperimentEntryDirective(ExperimentEntry experimentEntry) {
        this.experimentEntry = experimentEntry;
    }

    public ExperimentEntry getExperimentEntry() {
        return experimentEntry;
    }
}
