// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.sapio.commons.exemplar.process.impl;

import com.renlavex.sapio.commons.exemplar.process.ProcessStatusContainer;
import com.renlavex.sapio.commons.exemplar.process.ProcessTrackedRecord;
import com.renlavex.sapio.commons.exemplar.recordmodel.record.RecordModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

/** A tracked Sample: its record model and its process statuses. */
public class ProcessTrackedSampleRecordImpl implements ProcessTrackedRecord {

    /** The Sample field that holds the status as plain text. */
    private static final String PLAIN_TEXT_STATUS_FIELD = "ExemplarSampleStatus";

    private final RecordModel record;
    private final List<ProcessStatusContainer> statuses;

    public ProcessTrackedSampleRecordImpl(RecordModel record, Collection<ProcessStatusContainer> statuses) {
        this.record = record;
        this.statuses = new ArrayList<>(statuses);
    }

    public RecordModel getRecord() {
        return record;
    }

    @Override
    public Collection<ProcessStatusContainer> getStatus() {
        return new ArrayList<>(statuses);
    }

    /** Sets the status for the container's process step, replacing the one held for that step. */
    public void setStatus(ProcessStatusContainer status) {
        statuses.removeIf(held -> sameStep(held, status));
        statuses.add(status);
    }

    public void setPlainTextStatus(String status) {
        record.setField(PLAIN_TEXT_STATUS_FIELD, status);
    }

    /** Moves the status from this record to the other record. */
    public void moveStatusTo(ProcessStatusContainer status, ProcessTrackedSampleRecordImpl other) {
        statuses.removeIf(held -> sameStep(held, status));
        other.setStatus(status);
    }

    private static boolean sameStep(ProcessStatusContainer a, ProcessStatusContainer b) {
        return Objects.equals(a.process == null ? null : a.process.getName(), b.process == null ? null : b.process.getName())
                && Objects.equals(a.step == null ? null : a.step.getName(), b.step == null ? null : b.step.getName());
    }
}
