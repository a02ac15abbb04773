// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.sapio.commons.exemplar.process.impl;

import com.renlavex.sapio.commons.exemplar.process.ProcessStatus;
import com.renlavex.sapio.commons.exemplar.process.ProcessStatusContainer;
import com.renlavex.sapio.commons.exemplar.process.ProcessTrackedRecord;
import com.renlavex.sapio.commons.exemplar.process.TrackedProcess;
import com.renlavex.sapio.commons.exemplar.process.TrackedProcessStep;
import com.renlavex.sapio.commons.exemplar.recordmodel.record.RecordModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * A tracked Sample: its record model and its process statuses, held in the record's field
 * "ProcessTracking" as one line "process|step|STATUS" per assigned process step. Every change is
 * written to the record model, so the store keeps it.
 */
public class ProcessTrackedSampleRecordImpl implements ProcessTrackedRecord {

    /** The Sample field that holds the status as plain text. */
    private static final String PLAIN_TEXT_STATUS_FIELD = "ExemplarSampleStatus";
    private static final String TRACKING_FIELD = "ProcessTracking";

    private final RecordModel record;

    public ProcessTrackedSampleRecordImpl(RecordModel record) {
        this.record = record;
    }

    public RecordModel getRecord() {
        return record;
    }

    @Override
    public Collection<ProcessStatusContainer> getStatus() {
        List<ProcessStatusContainer> statuses = new ArrayList<>();
        String stored = record.getField(TRACKING_FIELD);
        for (String line : stored == null ? new String[0] : stored.split("\n")) {
            String[] parts = line.split("\\|");
            if (parts.length == 3) {
                statuses.add(new ProcessStatusContainer(new TrackedProcess(parts[0]), new TrackedProcessStep(parts[1]),
                        ProcessStatus.valueOf(parts[2])));
            }
        }
        return statuses;
    }

    /** Sets the status for the container's process step, replacing the one held for that step. */
    public void setStatus(ProcessStatusContainer status) {
        List<ProcessStatusContainer> statuses = new ArrayList<>(getStatus());
        statuses.removeIf(held -> sameStep(held, status));
        statuses.add(status);
        store(statuses);
    }

    public void setPlainTextStatus(String status) {
        record.setField(PLAIN_TEXT_STATUS_FIELD, status);
    }

    /** Moves the status from this record to the other record. */
    public void moveStatusTo(ProcessStatusContainer status, ProcessTrackedSampleRecordImpl other) {
        List<ProcessStatusContainer> statuses = new ArrayList<>(getStatus());
        statuses.removeIf(held -> sameStep(held, status));
        store(statuses);
        other.setStatus(status);
    }

    private void store(List<ProcessStatusContainer> statuses) {
        record.setField(TRACKING_FIELD, statuses.stream().map(held -> held.process.getName() + "|" + held.step.getName() + "|" + held.status)
                .collect(Collectors.joining("\n")));
    }

    private static boolean sameStep(ProcessStatusContainer a, ProcessStatusContainer b) {
        return Objects.equals(a.process == null ? null : a.process.getName(), b.process == null ? null : b.process.getName())
                && Objects.equals(a.step == null ? null : a.step.getName(), b.step == null ? null : b.step.getName());
    }
}
