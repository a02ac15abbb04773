// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.sapio.commons.exemplar.context.plugin;

import com.renlavex.api.eln.notebookexperiment.NotebookExperiment;

public interface ExemplarPluginContext {

    NotebookExperiment getNotebookExperiment();
}
