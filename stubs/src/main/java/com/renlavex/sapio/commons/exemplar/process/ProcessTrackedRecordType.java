// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.sapio.commons.exemplar.process;

import com.renlavex.sapio.commons.exemplar.context.ExemplarContext;
import com.renlavex.sapio.commons.exemplar.recordmodel.record.RecordModel;

import com.renlavex.sapio.commons.exemplar.process.impl.ProcessTrackedSampleRecordImpl;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.stream.Collectors;

/** The kind of a tracked record (e.g. ProcessTrackedRecord.SAMPLE): loads and hands out tracked records of one data type. */
public final class ProcessTrackedRecordType<R extends ProcessTrackedRecord> {

    private final String dataTypeName;
    private final Set<RecordModel> loaded = Collections.newSetFromMap(new WeakHashMap<>());

    ProcessTrackedRecordType(String dataTypeName) {
        this.dataTypeName = dataTypeName;
    }

    public String getDataTypeName() {
        return dataTypeName;
    }

    /** Loads the process statuses of the given records (records of another data type are refused). */
    public void load(Iterable<? extends RecordModel> records, ExemplarContext context) {
        for (RecordModel record : records) {
            if (!dataTypeName.equalsIgnoreCase(record.getDataTypeName())) {
                throw new IllegalArgumentException(record + " is not a " + dataTypeName + " record");
            }
            loaded.add(record);
        }
    }

    /** The tracked record of a loaded record; its statuses are read from and written to the record. */
    @SuppressWarnings("unchecked")
    public R get(RecordModel record, ExemplarContext context) {
        if (!loaded.contains(record)) {
            throw new IllegalStateException("The process tracking of " + record + " is not loaded");
        }
        return (R) new ProcessTrackedSampleRecordImpl(record);
    }

    public List<R> get(Collection<? extends RecordModel> records, ExemplarContext context) {
        return records.stream().map(record -> get(record, context)).collect(Collectors.toList());
    }
}
