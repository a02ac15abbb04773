// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.sapio.commons.exemplar.process;

import com.renlavex.sapio.commons.exemplar.process.impl.ProcessTrackedSampleRecordImpl;

import java.util.Collection;

/** A record whose progress through processes is tracked: one status per assigned process step. */
public interface ProcessTrackedRecord {

    ProcessTrackedRecordType<ProcessTrackedSampleRecordImpl> SAMPLE = new ProcessTrackedRecordType<>("Sample");

    Collection<ProcessStatusContainer> getStatus();
}
