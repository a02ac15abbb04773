// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.sapio.commons.exemplar.process;

/** A process a record can be assigned to. */
public class TrackedProcess {

    private final String name;

    public TrackedProcess(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
