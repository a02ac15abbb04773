// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.sapio.commons.exemplar.process;

/** The status of a record in one step of one assigned process. */
public class ProcessStatusContainer {

    public TrackedProcess process;
    public TrackedProcessStep step;
    public ProcessStatus status;

    public ProcessStatusContainer(TrackedProcess process, TrackedProcessStep step, ProcessStatus status) {
        this.process = process;
        this.step = step;
        this.status = status;
    }
}
