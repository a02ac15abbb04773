// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.sapio.commons.exemplar.recordmodel.record;

import com.renlavex.api.datarecord.DataRecord;

import java.util.Collection;
import java.util.List;

/** Holds the record models of one context: new ones and existing records brought in from the system. */
public interface RecordModelInstanceManager {

    /** A new record of the wrapper's data type (from its @ExemplarDataTypeModel). */
    <W extends RecordModel> W addNewRecord(Class<W> modelType);

    /** A new record of the given data type. */
    RecordModel addNewRecord(String dataTypeName);

    RecordModel addExistingRecord(DataRecord record);

    List<RecordModel> addExistingRecords(List<DataRecord> records);

    <W extends RecordModel> W addExistingRecordOfType(DataRecord record, Class<W> modelType);

    <W extends RecordModel> List<W> addExistingRecordsOfType(List<DataRecord> records, Class<W> modelType);

    Collection<RecordModel> getAllKnownRecords();

    Iterable<RecordModel> getKnownRecordsOfTypeIterable(String dataTypeName);
}
