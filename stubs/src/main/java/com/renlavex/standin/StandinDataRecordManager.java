// Part of the stand-in for the LIMS host: the records of the in-memory system.
package com.renlavex.standin;

import com.renlavex.api.access.DataRecordACL;
import com.renlavex.api.datarecord.DataRecord;
import com.renlavex.api.datarecord.DataRecordManager;
import com.renlavex.api.sqlbuilder.Column;
import com.renlavex.api.sqlbuilder.SqlBuilder;
import com.renlavex.api.user.User;
import com.renlavex.api.util.ClientCallbackRMI;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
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

    private static Object fieldValue(DataRecord record, String field) {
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
        // the host's field maps hold the record id too
        return records.stream().map(record -> {
            Map<String, Object> fields = record.getFields(user);
            fields.put("RecordId", record.getRecordId());
            return fields;
        }).collect(Collectors.toList());
    }

    @Override
    public void setFieldsForRecords(List<DataRecord> records, List<Map<String, Object>> fieldMapList, User user) {
        for (int i = 0; i < records.size(); i++) {
            Map<String, Object> fields = new java.util.LinkedHashMap<>(fieldMapList.get(i));
            fields.remove("RecordId");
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
        throw new UnsupportedOperationException("stand-in: removing children is not provided yet");
    }

    @Override
    public List<List<DataRecord>> getParentsOfType(List<DataRecord> records, String parentDataTypeName, User user) {
        return records.stream().map(record -> record.getParentList(user).stream()
                .filter(parent -> parent.getDataTypeName().equalsIgnoreCase(parentDataTypeName)).collect(Collectors.toList()))
                .collect(Collectors.toList());
    }

    @Override
    public List<DataRecordACL> getDataRecordACL(List<DataRecord> records, User user) {
        return records.stream().map(record -> record.getDataRecordACL(user)).collect(Collectors.toList());
    }

    @Override
    public void revertDataRecordACL(List<DataRecord> records, User user) {
        records.forEach(record -> record.revertDataRecordACL(user));
    }

    /** Changes are made on the system's own records, so there is nothing left to write. */
    @Override
    public void storeAndCommit(String reason, ClientCallbackRMI clientCallback, User user) {
        System.out.println("[host] store and commit" + (reason == null ? "" : ": " + reason));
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
