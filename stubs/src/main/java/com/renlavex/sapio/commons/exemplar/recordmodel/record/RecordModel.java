// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.sapio.commons.exemplar.recordmodel.record;

import com.renlavex.api.datarecord.DataRecord;
import com.renlavex.sapio.commons.exemplar.recordmodel.attachment.AttachmentData;
import com.renlavex.sapio.commons.exemplar.recordmodel.relationship.Child;
import com.renlavex.sapio.commons.exemplar.recordmodel.relationship.Children;
import com.renlavex.sapio.commons.exemplar.recordmodel.relationship.Parent;
import com.renlavex.sapio.commons.exemplar.recordmodel.relationship.Parents;
import com.renlavex.sapio.commons.exemplar.recordmodel.relationship.Relationships;
import com.renlavex.sapio.commons.exemplar.recordmodel.relationship.SideLink;
import com.renlavex.sapio.commons.exemplar.recordmodel.util.RecordModelUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * One record held in memory by a RecordModelInstanceManager: its data type, record id (null until a
 * new record is stored), field values, parents, children, side links and attachment bytes, plus
 * what changed since it was loaded or last stored. A wrapper (AbstractRecordModelWrapper) is a
 * typed view of the same record: it shares this state, so a wrapper and its backing model are
 * equal and see each other's changes.
 */
public class RecordModel {

    private final State state;

    /** A record of the given type; recordId is null for a record that is new in this run. */
    public RecordModel(String dataTypeName, Long recordId, RecordModelInstanceManager instanceManager) {
        this.state = new State(dataTypeName, recordId, instanceManager);
    }

    /** A view that shares the state of the given model. */
    protected RecordModel(RecordModel backingModel) {
        this.state = backingModel.state;
    }

    public String getDataTypeName() {
        return state.dataTypeName;
    }

    public Long getRecordId() {
        return state.recordId;
    }

    /** Set by the store when a new record gets its id. */
    public void setRecordId(Long recordId) {
        state.recordId = recordId;
    }

    public boolean isNew() {
        return state.isNew;
    }

    public RecordModelInstanceManager getInstanceManager() {
        return state.instanceManager;
    }

    /** The stored record behind this model, or null while it is new. */
    public DataRecord getDataRecord() {
        return state.dataRecord;
    }

    public void setDataRecord(DataRecord dataRecord) {
        state.dataRecord = dataRecord;
    }

    /** The field's value, typed as the caller expects it (a wrong type fails where it is used). */
    @SuppressWarnings("unchecked")
    public <T> T getField(String fieldName) {
        return (T) state.fields.get(fieldName);
    }

    public void setField(String fieldName, Object value) {
        state.fields.put(fieldName, value);
        state.changedFields.add(fieldName);
    }

    public void setFields(Map<String, Object> fieldValues) {
        fieldValues.forEach(this::setField);
    }

    /** All field values, keyed by field name (case-insensitive). */
    public Map<String, Object> getFields() {
        return Collections.unmodifiableMap(state.fields);
    }

    /** Sets a value as loaded from the system, without marking it as changed. */
    public void loadField(String fieldName, Object value) {
        state.fields.put(fieldName, value);
    }

    public Set<String> getChangedFieldNames() {
        return Collections.unmodifiableSet(state.changedFields);
    }

    /** Adds a new child of the requested type, or links the referenced record as a child; returns it. */
    public <W extends RecordModel> W add(Child<W> child) {
        if (child.getRef() != null) {
            addChildLink(child.getRef(), true);
            return child.getRef();
        }
        RecordModel added = state.instanceManager.addNewRecord(child.getDataTypeName());
        addChildLink(added, true);
        return RecordModelUtil.wrap(added, child.getModelType());
    }

    /** Links every referenced record as a child; returns them. */
    public <W extends RecordModel> Relationships<W> add(Children<W> children) {
        if (children.getRefs() == null) {
            throw new IllegalArgumentException("Children.ofType cannot be added; use Child.ofType or Children.refs");
        }
        for (W ref : children.getRefs()) {
            addChildLink(ref, true);
        }
        return new Relationships<>(children.getRefs());
    }

    /** The single child of the requested type, or null if there is none. */
    public <W extends RecordModel> W get(Child<W> child) {
        return single(getChildren(child.getDataTypeName()), child.getModelType(), "child");
    }

    public <W extends RecordModel> Relationships<W> get(Children<W> children) {
        return wrapAll(getChildren(children.getDataTypeName()), children.getModelType());
    }

    /** The single parent of the requested type, or null if there is none. */
    public <W extends RecordModel> W get(Parent<W> parent) {
        return single(getParents(parent.getDataTypeName()), parent.getModelType(), "parent");
    }

    public <W extends RecordModel> Relationships<W> get(Parents<W> parents) {
        return wrapAll(getParents(parents.getDataTypeName()), parents.getModelType());
    }

    /** Points the side-link field at the referenced record (the field takes its record id). */
    public void set(SideLink<?> sideLink) {
        state.sideLinks.put(sideLink.getFieldName(), sideLink.getRef());
        setField(sideLink.getFieldName(), sideLink.getRef() == null ? null : sideLink.getRef().getRecordId());
    }

    /** Sets the attachment content of this (attachment) record. */
    public void set(AttachmentData attachmentData) {
        state.attachmentData = attachmentData.getBytes();
        state.attachmentChanged = true;
    }

    public byte[] getAttachmentData() {
        return state.attachmentData;
    }

    public boolean isAttachmentChanged() {
        return state.attachmentChanged;
    }

    /** The known children of the given type, in the order they were linked. */
    public List<RecordModel> getChildren(String dataTypeName) {
        return Collections.unmodifiableList(state.children.getOrDefault(dataTypeName, Collections.emptyList()));
    }

    /** The known parents of the given type, in the order they were linked. */
    public List<RecordModel> getParents(String dataTypeName) {
        return Collections.unmodifiableList(state.parents.getOrDefault(dataTypeName, Collections.emptyList()));
    }

    /** Children linked during this run and not yet stored. */
    public List<RecordModel> getAddedChildren() {
        return Collections.unmodifiableList(state.addedChildren);
    }

    /** Side links set during this run, by field name. */
    public Map<String, RecordModel> getSideLinks() {
        return Collections.unmodifiableMap(state.sideLinks);
    }

    /** Records a parent-child link that already exists in the system, without marking a change. */
    public void loadChild(RecordModel child) {
        addChildLink(child, false);
    }

    /** After a store: the record is no longer new and nothing is pending. */
    public void clearChanges() {
        state.isNew = false;
        state.changedFields.clear();
        state.addedChildren.clear();
        state.sideLinks.clear();
        state.attachmentChanged = false;
    }

    private void addChildLink(RecordModel child, boolean added) {
        List<RecordModel> known = state.children.computeIfAbsent(child.getDataTypeName(), k -> new ArrayList<>());
        if (known.contains(child)) {
            return;
        }
        known.add(child);
        child.state.parents.computeIfAbsent(getDataTypeName(), k -> new ArrayList<>()).add(this);
        if (added) {
            state.addedChildren.add(child);
        }
    }

    private static <W extends RecordModel> W single(List<RecordModel> models, Class<W> type, String what) {
        if (models.isEmpty()) {
            return null;
        }
        if (models.size() > 1) {
            throw new IllegalStateException("Expected one " + what + " of type " + models.get(0).getDataTypeName()
                    + " but found " + models.size());
        }
        return RecordModelUtil.wrap(models.get(0), type);
    }

    private static <W extends RecordModel> Relationships<W> wrapAll(List<RecordModel> models, Class<W> type) {
        List<W> wrapped = new ArrayList<>(models.size());
        for (RecordModel model : models) {
            wrapped.add(RecordModelUtil.wrap(model, type));
        }
        return new Relationships<>(wrapped);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof RecordModel && ((RecordModel) other).state == state;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(state);
    }

    @Override
    public String toString() {
        return getDataTypeName() + ":" + (getRecordId() == null ? "new" : getRecordId());
    }

    private static final class State {
        private final String dataTypeName;
        private final RecordModelInstanceManager instanceManager;
        private Long recordId;
        private boolean isNew;
        private DataRecord dataRecord;
        private final Map<String, Object> fields = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        private final Set<String> changedFields = new LinkedHashSet<>();
        private final Map<String, List<RecordModel>> children = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        private final Map<String, List<RecordModel>> parents = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        private final List<RecordModel> addedChildren = new ArrayList<>();
        private final Map<String, RecordModel> sideLinks = new LinkedHashMap<>();
        private byte[] attachmentData;
        private boolean attachmentChanged;

        private State(String dataTypeName, Long recordId, RecordModelInstanceManager instanceManager) {
            this.dataTypeName = dataTypeName;
            this.recordId = recordId;
            this.isNew = recordId == null;
            this.instanceManager = instanceManager;
        }
    }
}
