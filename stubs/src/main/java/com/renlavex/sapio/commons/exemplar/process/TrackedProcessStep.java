// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.sapio.commons.exemplar.process;

/** A step of a process. */
public class TrackedProcessStep {

    private final String name;

    public TrackedProcessStep(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
