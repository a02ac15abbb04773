// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.sapio.commons.exemplar.recordmodel.main;

import com.renlavex.sapio.commons.exemplar.recordmodel.record.RecordModelInstanceManager;
import com.renlavex.sapio.commons.exemplar.recordmodel.relationship.RecordModelRelationshipManager;
import com.renlavex.sapio.commons.exemplar.recordmodel.transaction.RecordModelTransactionManager;

public interface RecordModelManager {

    RecordModelInstanceManager getInstanceManager();

    RecordModelRelationshipManager getRelationshipManager();

    RecordModelTransactionManager getTransactionManager();

    /** A further model manager of this context, e.g. RecordModelExemplarAncestorManager. */
    <M> M getModelManager(Class<M> managerType);

    /** Writes every pending change of the known record models to the system (not yet committed). */
    void storeChanges();
}
