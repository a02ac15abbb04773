// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.sapio.commons.exemplar.process;

import com.renlavex.sapio.commons.exemplar.context.ExemplarContext;
import com.renlavex.sapio.commons.exemplar.recordmodel.record.RecordModel;

import java.util.Collection;
import java.util.List;

/** The kind of a tracked record (e.g. ProcessTrackedRecord.SAMPLE): loads and hands out tracked records of one data type. */
public final class ProcessTrackedRecordType<R extends ProcessTrackedRecord> {

    private final String dataTypeName;

    ProcessTrackedRecordType(String dataTypeName) {
        this.dataTypeName = dataTypeName;
    }

    public String getDataTypeName() {
        return dataTypeName;
    }

    /** Loads the process statuses of the given records. */
    public void load(Iterable<? extends RecordModel> records, ExemplarContext context) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }

    public R get(RecordModel record, ExemplarContext context) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }

    public List<R> get(Collection<? extends RecordModel> records, ExemplarContext context) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
