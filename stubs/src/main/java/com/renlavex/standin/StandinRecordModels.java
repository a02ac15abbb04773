// Part of the stand-in for the LIMS host: the record model layer over the in-memory system.
package com.renlavex.standin;

import com.renlavex.api.datarecord.DataRecord;
import com.renlavex.sapio.commons.exemplar.recordmodel.ancestor.RecordModelExemplarAncestorManager;
import com.renlavex.sapio.commons.exemplar.recordmodel.main.RecordModelManager;
import com.renlavex.sapio.commons.exemplar.recordmodel.record.RecordModel;
import com.renlavex.sapio.commons.exemplar.recordmodel.record.RecordModelInstanceManager;
import com.renlavex.sapio.commons.exemplar.recordmodel.relationship.RecordModelRelationshipManager;
import com.renlavex.sapio.commons.exemplar.recordmodel.transaction.RecordModelTransactionManager;
import com.renlavex.sapio.commons.exemplar.recordmodel.util.RecordModelUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * One run's record models: the records it loaded or made, their relations, and the store that
 * writes new records, changed fields and new links into the system.
 */
class StandinRecordModels implements RecordModelManager, RecordModelInstanceManager, RecordModelRelationshipManager,
        RecordModelTransactionManager, RecordModelExemplarAncestorManager {
    private final StandinSystem system;
    /** Loaded models by record id, and new ones in the order they were made. */
    private final Map<Long, RecordModel> loaded = new LinkedHashMap<>();
    private final List<RecordModel> added = new ArrayList<>();

    StandinRecordModels(StandinSystem system) {
        this.system = system;
    }

    @Override
    public RecordModelInstanceManager getInstanceManager() {
        return this;
    }

    @Override
    public RecordModelRelationshipManager getRelationshipManager() {
        return this;
    }

    @Override
    public RecordModelTransactionManager getTransactionManager() {
        return this;
    }

    @Override
    public <M> M getModelManager(Class<M> managerType) {
        return managerType.cast(this);
    }

    @Override
    public <W extends RecordModel> W addNewRecord(Class<W> modelType) {
        return RecordModelUtil.wrap(addNewRecord(RecordModelUtil.getDataTypeName(modelType)), modelType);
    }

    @Override
    public RecordModel addNewRecord(String dataTypeName) {
        RecordModel model = new RecordModel(dataTypeName, null, this);
        added.add(model);
        return model;
    }

    @Override
    public RecordModel addExistingRecord(DataRecord record) {
        return loaded.computeIfAbsent(record.getRecordId(), id -> {
            RecordModel model = new RecordModel(record.getDataTypeName(), id, this);
            model.setDataRecord(record);
            record.getFields(null).forEach(model::loadField);
            model.clearChanges();
            return model;
        });
    }

    @Override
    public List<RecordModel> addExistingRecords(List<DataRecord> records) {
        return records.stream().map(this::addExistingRecord).collect(Collectors.toList());
    }

    @Override
    public <W extends RecordModel> W addExistingRecordOfType(DataRecord record, Class<W> modelType) {
        return RecordModelUtil.wrap(addExistingRecord(record), modelType);
    }

    @Override
    public <W extends RecordModel> List<W> addExistingRecordsOfType(List<DataRecord> records, Class<W> modelType) {
        return records.stream().map(record -> addExistingRecordOfType(record, modelType)).collect(Collectors.toList());
    }

    @Override
    public Collection<RecordModel> getAllKnownRecords() {
        List<RecordModel> all = new ArrayList<>(loaded.values());
        all.addAll(added);
        return all;
    }

    @Override
    public Iterable<RecordModel> getKnownRecordsOfTypeIterable(String dataTypeName) {
        return getAllKnownRecords().stream().filter(model -> model.getDataTypeName().equalsIgnoreCase(dataTypeName))
                .collect(Collectors.toList());
    }

    @Override
    public void loadChildren(RecordModel record, String childDataTypeName) {
        if (record.getDataRecord() != null) {
            for (DataRecord child : record.getDataRecord().getChildrenOfType(childDataTypeName, null)) {
                record.loadChild(addExistingRecord(child));
            }
        }
    }

    @Override
    public void loadParents(RecordModel record, String parentDataTypeName) {
        if (record.getDataRecord() != null) {
            for (DataRecord parent : record.getDataRecord().getParentList(null)) {
                if (parent.getDataTypeName().equalsIgnoreCase(parentDataTypeName)) {
                    addExistingRecord(parent).loadChild(record);
                }
            }
        }
    }

    @Override
    public void loadParents(Collection<? extends RecordModel> records, Class<? extends RecordModel> parentModelType) {
        records.forEach(record -> loadParents(record, RecordModelUtil.getDataTypeName(parentModelType)));
    }

    @Override
    public void loadAllChildren(Collection<? extends RecordModel> records) {
        for (RecordModel record : records) {
            if (record.getDataRecord() != null) {
                for (DataRecord child : record.getDataRecord().getChildren(null)) {
                    record.loadChild(addExistingRecord(child));
                }
            }
        }
    }

    /** Writes new records, changed fields and new child links into the system. */
    @Override
    public void storeChanges() {
        for (RecordModel model : added) {
            DataRecord record = system.addRecord(model.getDataTypeName(), system.nextId++, null);
            model.setDataRecord(record);
            model.setRecordId(record.getRecordId());
            // the values the server gave the new record (its name, ids it fills in)
            record.getFields(null).forEach((name, value) -> {
                if (!model.getFields().containsKey(name)) {
                    model.loadField(name, value);
                }
            });
            loaded.put(record.getRecordId(), model);
        }
        added.clear();
        for (RecordModel model : loaded.values()) {
            Map<String, Object> changed = new LinkedHashMap<>();
            model.getChangedFieldNames().forEach(name -> changed.put(name, model.getFields().get(name)));
            model.getDataRecord().setFields(changed, null);
            model.getAddedChildren().forEach(child -> model.getDataRecord().addChildIfNotExists(child.getDataRecord(), null));
        }
        loaded.values().forEach(RecordModel::clearChanges);
    }
}
