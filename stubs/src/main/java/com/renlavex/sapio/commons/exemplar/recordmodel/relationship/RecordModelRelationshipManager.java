// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.sapio.commons.exemplar.recordmodel.relationship;

import com.renlavex.sapio.commons.exemplar.recordmodel.record.RecordModel;

import java.util.Collection;

/** Loads the stored parents and children of record models into memory. */
public interface RecordModelRelationshipManager {

    void loadChildren(RecordModel record, String childDataTypeName);

    void loadParents(RecordModel record, String parentDataTypeName);

    void loadParents(Collection<? extends RecordModel> records, Class<? extends RecordModel> parentModelType);

    void loadAllChildren(Collection<? extends RecordModel> records);
}
