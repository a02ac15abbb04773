// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.sapio.commons.exemplar.recordmodel.transaction;

public interface RecordModelTransactionManager {

    /** Writes every pending change of the known record models to the system (not yet committed). */
    void storeChanges();
}
