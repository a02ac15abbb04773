// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.sapio.commons.exemplar.procedural.elements;

import com.renlavex.sapio.commons.exemplar.context.ContextProperty;

import java.util.List;

/** An ordered set of steps. For a notebook experiment the source is the NotebookExperiment. */
public interface Protocol {

    /** The protocol the plug-in was started in, as the context provides it. */
    ContextProperty<Protocol> ACTIVE_PROTOCOL = context -> context.getInstance(Protocol.class);

    String getName();

    /** The object behind this protocol, e.g. the NotebookExperiment. */
    Object getSource();

    List<Step> getStepList();

    /** The steps the given step depends on. */
    List<Step> getStepDependencies(Step step);

    /** The steps that depend on the given step. */
    List<Step> getDependentSteps(Step step);

    void storeChanges();
}
