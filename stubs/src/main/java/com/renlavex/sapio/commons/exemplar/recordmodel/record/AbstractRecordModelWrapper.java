// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.sapio.commons.exemplar.recordmodel.record;

/**
 * Base of the typed record models (classes marked @ExemplarDataTypeModel). A wrapper is a view of
 * its backing RecordModel: every read and write goes to the same record.
 */
public abstract class AbstractRecordModelWrapper extends RecordModel {

    protected AbstractRecordModelWrapper(RecordModel backingModel) {
        super(backingModel);
    }
}
