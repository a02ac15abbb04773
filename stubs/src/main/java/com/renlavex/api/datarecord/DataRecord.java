// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.datarecord;

import com.renlavex.api.access.DataRecordACL;
import com.renlavex.api.datatype.DataTypeDefinition;
import com.renlavex.api.user.User;
import com.renlavex.api.util.ClientCallbackRMI;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;

/**
 * One record: its data type, record id, field values, parents, children and access control list.
 * Two records are equal when they have the same data type and record id.
 */
public class DataRecord {
    private static final String NAME_FIELD = "DataRecordName";

    private final String dataTypeName;
    private final long recordId;
    private final Map<String, Object> fields = new LinkedHashMap<>();
    private final List<DataRecord> parents = new ArrayList<>();
    private final List<DataRecord> children = new ArrayList<>();
    private DataRecordACL dataRecordACL;
    private boolean deleted;
    /** Finds the record's data type definition; set by the in-memory system. */
    private Function<String, DataTypeDefinition> dataTypeLookup = name -> null;

    public DataRecord(String dataTypeName, long recordId) {
        this.dataTypeName = dataTypeName;
        this.recordId = recordId;
    }

    public String getDataTypeName() {
        return dataTypeName;
    }

    public long getRecordId() {
        return recordId;
    }

    public void setDataTypeLookup(Function<String, DataTypeDefinition> dataTypeLookup) {
        this.dataTypeLookup = dataTypeLookup;
    }

    /** The value of the DataRecordName field, or null when it has none. */
    public String getName(User user) {
        Object name = fields.get(NAME_FIELD);
        return name == null ? null : name.toString();
    }

    /** Every field of the record's type (null where it holds no value), its other values, and its RecordId. */
    public Map<String, Object> getFields(User user) {
        Map<String, Object> all = new LinkedHashMap<>();
        DataTypeDefinition type = dataTypeLookup.apply(dataTypeName);
        if (type != null) {
            type.getVeloxFieldDefinitionMap(user).keySet().forEach(name -> all.put(name, null));
        }
        all.putAll(fields);
        all.put("RecordId", recordId);
        return all;
    }

    /** The values the record holds, without the RecordId. */
    public Map<String, Object> getStoredFields() {
        return new LinkedHashMap<>(fields);
    }

    public Object getValue(String dataFieldName, User user) {
        return fields.get(dataFieldName);
    }

    public Object getDataField(String dataFieldName, User user) {
        return getValue(dataFieldName, user);
    }

    /** Sets the values; the RecordId a field map carries is the record's own, not a value to set. */
    public void setFields(Map<String, Object> fieldMap, User user) {
        fieldMap.forEach((name, value) -> {
            if (!"RecordId".equals(name)) {
                fields.put(name, value);
            }
        });
    }

    public DataRecord[] getChildren(User user) {
        return children.toArray(new DataRecord[0]);
    }

    public DataRecord[] getChildrenOfType(String childDataTypeName, User user) {
        return children.stream()
                .filter(child -> child.getDataTypeName().equalsIgnoreCase(childDataTypeName))
                .toArray(DataRecord[]::new);
    }

    public List<DataRecord> getParentList(User user) {
        return new ArrayList<>(parents);
    }

    /** Makes the record a child of this one, unless it already is. */
    public void addChildIfNotExists(DataRecord child, User user) {
        if (!children.contains(child)) {
            children.add(child);
        }
        if (!child.parents.contains(this)) {
            child.parents.add(this);
        }
    }

    /** Makes the records children of this one, skipping those that already are. */
    public void addChildren(List<DataRecord> newChildren, User user) {
        for (DataRecord child : newChildren) {
            addChildIfNotExists(child, user);
        }
    }

    /** The record's own access control list, or null when it inherits its access. */
    public DataRecordACL getDataRecordACL(User user) {
        return dataRecordACL == null ? null
                : new DataRecordACL(dataRecordACL.getAclId(), dataRecordACL.getBaseRecordId(), dataRecordACL);
    }

    /**
     * Stores a copy of the access control list as this record's own (based on this record; a list
     * that is not this record's own yet gets this record's id as its id). The descendants that
     * inherit it get the new list, and with recurse all descendants do.
     */
    public void setDataRecordACL(DataRecordACL dataRecordACL, boolean recurse, User user) {
        boolean own = dataRecordACL.getAclId() > 0 && dataRecordACL.getBaseRecordId() == recordId;
        dataRecordACL = new DataRecordACL(own ? dataRecordACL.getAclId() : recordId, recordId, dataRecordACL);
        this.dataRecordACL = dataRecordACL;
        handDown(dataRecordACL, recurse);
    }

    /** Gives the list to the descendants that inherit this record's list, or with recurse to all. */
    private void handDown(DataRecordACL dataRecordACL, boolean recurse) {
        Set<DataRecord> visited = new HashSet<>();
        visited.add(this);
        Deque<DataRecord> toVisit = new ArrayDeque<>(children);
        while (!toVisit.isEmpty()) {
            DataRecord descendant = toVisit.pop();
            boolean inherits = descendant.dataRecordACL != null && descendant.dataRecordACL.getBaseRecordId() == recordId;
            if (visited.add(descendant) && (recurse || inherits)) {
                descendant.dataRecordACL = dataRecordACL;
                toVisit.addAll(descendant.children);
            }
        }
    }

    /**
     * Drops the record's own access control list, so it (and the descendants that inherit from it)
     * inherits the list of its first parent that has one again, or has none. A list it inherits
     * already stays.
     */
    public void revertDataRecordACL(User user) {
        if (dataRecordACL != null && dataRecordACL.getBaseRecordId() == recordId) {
            this.dataRecordACL = parents.stream().map(parent -> parent.dataRecordACL).filter(Objects::nonNull).findFirst().orElse(null);
            handDown(this.dataRecordACL, false);
        }
    }

    /** Marks the record (and, with recurse, its descendants) deleted; the commit removes them. */
    public void delete(ClientCallbackRMI clientCallback, User user, boolean recurse) {
        deleted = true;
        if (recurse) {
            for (DataRecord child : children) {
                if (!child.deleted) {
                    child.delete(clientCallback, user, true);
                }
            }
        }
    }

    public boolean isDeleted() {
        return deleted;
    }

    /** Removes the link between this record and the child. */
    public void removeChild(DataRecord child, User user) {
        children.remove(child);
        child.parents.remove(this);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof DataRecord)) {
            return false;
        }
        DataRecord record = (DataRecord) other;
        return recordId == record.recordId && Objects.equals(dataTypeName, record.dataTypeName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(dataTypeName, recordId);
    }

    @Override
    public String toString() {
        return dataTypeName + " " + recordId;
    }
}
