// Part of the stand-in for the LIMS host: the records of the in-memory system.
package com.renlavex.standin;

import com.renlavex.api.access.DataRecordACL;
import com.renlavex.api.datarecord.DataRecord;
import com.renlavex.api.datarecord.DataRecordManager;
import com.renlavex.api.datatype.DataTypeDefinition;
import com.renlavex.api.sqlbuilder.Column;
import com.renlavex.api.sqlbuilder.SqlBuilder;
import com.renlavex.api.user.User;
import com.renlavex.api.util.ClientCallbackRMI;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Queries and changes the system's records. A where clause is one or more conditions
 * "[Type.]Field = 'text'" or "[Type.]Field = number" joined by AND, as the plug-ins write them.
 */
class StandinDataRecordManager implements DataRecordManager {
    private static final Pattern CONDITION = Pattern.compile("\\s*(?:\\w+\\.)?(\\w+)\\s*=\\s*('(?:[^']|'')*'|[-\\w.]+)\\s*(?:AND|$)",
            Pattern.CASE_INSENSITIVE);
    private final StandinSystem system;

    StandinDataRecordManager(StandinSystem system) {
        this.system = system;
    }

    @Override
    public List<DataRecord> getAllRecordsOfType(String dataTypeName, User user) {
        return system.records.values().stream().filter(record -> record.getDataTypeName().equalsIgnoreCase(dataTypeName))
                .collect(Collectors.toList());
    }

    @Override
    public List<DataRecord> queryDataRecords(String dataTypeName, String whereClause, User user) {
        List<DataRecord> found = getAllRecordsOfType(dataTypeName, user);
        if (whereClause == null || whereClause.isBlank()) {
            return found;
        }
        Matcher matcher = CONDITION.matcher(whereClause);
        int end = 0;
        while (matcher.find() && matcher.start() == end) {
            String field = matcher.group(1);
            String value = matcher.group(2).startsWith("'")
                    ? matcher.group(2).substring(1, matcher.group(2).length() - 1).replace("''", "'") : matcher.group(2);
            found.removeIf(record -> !valueEquals(fieldValue(record, field), value));
            end = matcher.end();
        }
        if (end != whereClause.length()) {
            throw new IllegalArgumentException("stand-in: cannot read the where clause " + whereClause);
        }
        return found;
    }

    /** A field's value; the field may be named "Type.Field". */
    private static Object fieldValue(DataRecord record, String field) {
        field = field.substring(field.indexOf('.') + 1);
        return "RecordId".equalsIgnoreCase(field) ? record.getRecordId() : record.getValue(field, null);
    }

    private static boolean valueEquals(Object stored, Object wanted) {
        return stored != null && wanted != null && String.valueOf(stored).equals(String.valueOf(wanted));
    }

    @Override
    public List<DataRecord> queryDataRecords(String dataTypeName, String dataFieldName, List<?> values, User user) {
        return getAllRecordsOfType(dataTypeName, user).stream()
                .filter(record -> values.stream().anyMatch(value -> valueEquals(fieldValue(record, dataFieldName), value)))
                .collect(Collectors.toList());
    }

    @Override
    public DataRecord querySystemForRecordId(long recordId, User user) {
        return system.getRecord(recordId);
    }

    @Override
    public DataRecord querySystemForRecord(long recordId, String dataTypeName, User user) {
        DataRecord record = system.getRecord(recordId);
        return record != null && record.getDataTypeName().equalsIgnoreCase(dataTypeName) ? record : null;
    }

    @Override
    public List<Map<Column, Object>> queryDatabase(SqlBuilder sqlBuilder, User user) {
        return StandinSql.query(system, sqlBuilder);
    }

    @Override
    public List<Object> getValueList(List<DataRecord> records, String dataFieldName, User user) {
        return records.stream().map(record -> fieldValue(record, dataFieldName)).collect(Collectors.toList());
    }

    @Override
    public List<Map<String, Object>> getFieldsForRecords(List<DataRecord> records, User user) {
        // as on the host, a record's field map holds its RecordId (a Long) beside its other fields
        return records.stream().map(record -> {
            Map<String, Object> fields = record.getFields(user);
            fields.put("RecordId", record.getRecordId());
            return fields;
        }).collect(Collectors.toList());
    }

    @Override
    public void setFieldsForRecords(List<DataRecord> records, List<Map<String, Object>> fieldMapList, User user) {
        for (int i = 0; i < records.size(); i++) {
            Map<String, Object> fields = new LinkedHashMap<>(fieldMapList.get(i));
            // the system fields the server keeps (not editable) are not set by a caller; the record skips its RecordId itself
            DataTypeDefinition type = system.dataTypes.get(records.get(i).getDataTypeName());
            fields.keySet().removeIf(name -> Optional.ofNullable(type).map(t -> t.getVeloxFieldDefinition(name, user))
                    .filter(field -> field.isSystemField() && !field.isEditable()).isPresent());
            records.get(i).setFields(fields, user);
        }
        pending(user);
    }

    @Override
    public List<DataRecord> addDataRecords(String dataTypeName, List<Map<String, Object>> fieldMapList, User user) {
        List<DataRecord> added = new ArrayList<>();
        for (Map<String, Object> fields : fieldMapList) {
            added.add(system.addRecord(dataTypeName, system.nextId++, fields));
        }
        pending(user);
        return added;
    }

    @Override
    public void addChildren(List<DataRecord> parentList, List<List<DataRecord>> childListList, User user) {
        for (int i = 0; i < parentList.size(); i++) {
            parentList.get(i).addChildren(childListList.get(i), user);
        }
        pending(user);
    }

    @Override
    public void removeChildren(List<DataRecord> parentList, List<List<DataRecord>> childListList, User user) {
        for (int i = 0; i < parentList.size(); i++) {
            for (DataRecord child : childListList.get(i)) {
                parentList.get(i).removeChild(child, user);
            }
        }
    }

    @Override
    public List<List<DataRecord>> getParentsOfType(List<DataRecord> records, String parentDataTypeName, User user) {
        return records.stream().map(record -> record.getParentList(user).stream()
                .filter(parent -> parent.getDataTypeName().equalsIgnoreCase(parentDataTypeName)).collect(Collectors.toList()))
                .collect(Collectors.toList());
    }

    @Override
    public List<DataRecordACL> getDataRecordACL(List<DataRecord> records, User user) {
        // a record under no list of its own or inherited has the default one (id -1, no base record)
        return records.stream().map(record -> Optional.ofNullable(record.getDataRecordACL(user)).orElse(new DataRecordACL(-1L, 0L)))
                .collect(Collectors.toList());
    }

    @Override
    public void revertDataRecordACL(List<DataRecord> records, User user) {
        records.forEach(record -> record.revertDataRecordACL(user));
    }

    /**
     * Changes are made on the system's own records, so what is left is to remove the records marked
     * deleted, with their links.
     */
    @Override
    public void storeAndCommit(String reason, ClientCallbackRMI clientCallback, User user) {
        System.out.println("[host] store and commit" + (reason == null ? "" : ": " + reason));
        for (DataRecord record : new ArrayList<>(system.records.values())) {
            if (record.isDeleted()) {
                record.getParentList(user).forEach(parent -> parent.removeChild(record, user));
                List.of(record.getChildren(user)).forEach(child -> record.removeChild(child, user));
                system.records.remove(record.getRecordId());
            }
        }
        system.notebooks.commitOpen();
        if (user != null) {
            user.setPendingDataRecordChanges(false);
        }
    }

    private static void pending(User user) {
        if (user != null) {
            user.setPendingDataRecordChanges(true);
        }
    }
}
