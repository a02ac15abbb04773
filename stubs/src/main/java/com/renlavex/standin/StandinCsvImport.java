// Part of the stand-in for the LIMS host: record import from a CSV file whose columns are mapped to data fields.
package com.renlavex.standin;

import com.renlavex.api.datamanager.CsvColumnMapping;
import com.renlavex.api.datamanager.CsvImportCriteria;
import com.renlavex.api.datarecord.DataRecord;
import com.renlavex.api.datatype.DataTypeDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxFieldDefinition;

import java.io.IOException;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVRecord;

/**
 * The CSV import: the first non-empty row is the header, each mapping names its column and the
 * data type and field it fills. Each later row gives one record of each mapped data type, in the
 * order the types first appear; a record is the child of the row's record of the type before it
 * where that type has it as a child type. The key columns (file identifiers) of a type name a
 * record: rows with the same keys fill the same record, and with findExistingRecords a record of
 * the system with those keys is updated instead of a new one made. Values take their field's type;
 * a blank cell clears the field (OVERWRITE_NULL). The records made or found come back in order.
 */
final class StandinCsvImport {
    private StandinCsvImport() {
    }

    static List<DataRecord> importCsv(StandinSystem system, byte[] csvBytes, CsvImportCriteria criteria) {
        List<CSVRecord> rows;
        try {
            String text = new String(csvBytes, StandardCharsets.UTF_8).replaceFirst("^\uFEFF", "");
            rows = CSVFormat.DEFAULT.builder().setIgnoreEmptyLines(true).build().parse(new StringReader(text)).getRecords();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        if (rows.isEmpty()) {
            return new ArrayList<>();
        }
        Map<String, Integer> columns = new HashMap<>();
        for (int i = 0; i < rows.get(0).size(); i++) {
            columns.putIfAbsent(rows.get(0).get(i).trim().toLowerCase(), i);
        }
        Map<String, List<CsvColumnMapping>> byType = new LinkedHashMap<>();
        for (CsvColumnMapping mapping : criteria.getColumnDataFieldList()) {
            if (!columns.containsKey(mapping.getColumnName().trim().toLowerCase())) {
                throw new IllegalArgumentException("The file has no column " + mapping.getColumnName());
            }
            if (!system.dataTypes.containsKey(mapping.getDataTypeName())) {
                throw new IllegalArgumentException("No data type " + mapping.getDataTypeName() + " in the system");
            }
            byType.computeIfAbsent(mapping.getDataTypeName(), t -> new ArrayList<>()).add(mapping);
        }
        List<DataRecord> result = new ArrayList<>();
        Map<String, DataRecord> keyed = new HashMap<>();
        for (CSVRecord row : rows.subList(1, rows.size())) {
            DataRecord previous = null;
            for (Map.Entry<String, List<CsvColumnMapping>> type : byType.entrySet()) {
                DataTypeDefinition definition = system.dataTypes.get(type.getKey());
                Map<String, Object> values = new LinkedHashMap<>();
                Map<String, Object> keys = new LinkedHashMap<>();
                for (CsvColumnMapping mapping : type.getValue()) {
                    int column = columns.get(mapping.getColumnName().trim().toLowerCase());
                    Object value = value(definition.getVeloxFieldDefinition(mapping.getDataFieldName(), null),
                            column < row.size() ? row.get(column) : "");
                    values.put(mapping.getDataFieldName(), value);
                    if (mapping.isFileIdentifier()) {
                        keys.put(mapping.getDataFieldName(), mapping.isCaseSensitive() || value == null ? value : value.toString().toLowerCase());
                    }
                }
                String key = keys.isEmpty() ? null : type.getKey() + keys;
                DataRecord record = key == null ? null : keyed.get(key);
                if (record == null && key != null && criteria.isFindExistingRecords()) {
                    record = system.records.values().stream().filter(r -> r.getDataTypeName().equals(type.getKey())
                            && keys.entrySet().stream().allMatch(k -> Objects.equals(k.getValue(), normal(r.getValue(k.getKey(), null),
                                    type.getValue(), k.getKey())))).findFirst().orElse(null);
                }
                if (record == null) {
                    record = system.addRecord(type.getKey(), system.nextId++, null);
                }
                record.setFields(values, null);
                if (key != null) {
                    keyed.put(key, record);
                }
                if (previous != null && system.dataTypes.get(previous.getDataTypeName()).getChildDataTypeHierarchy(type.getKey(), null) != null) {
                    previous.addChildIfNotExists(record, null);
                }
                if (!result.contains(record)) {
                    result.add(record);
                }
                previous = record;
            }
        }
        return result;
    }

    private static Object normal(Object value, List<CsvColumnMapping> mappings, String field) {
        boolean caseSensitive = mappings.stream().anyMatch(m -> m.getDataFieldName().equals(field) && m.isCaseSensitive());
        return caseSensitive || !(value instanceof String) ? value : value.toString().toLowerCase();
    }

    /** The cell's text as a value of the field's type; blank is null. */
    private static Object value(VeloxFieldDefinition<?> field, String text) {
        if (text == null || text.isBlank()) {
            return null;
        }
        String trimmed = text.trim();
        if (field == null) {
            return trimmed;
        }
        return switch (field.getDataFieldType()) {
            case LONG, DATE -> Long.valueOf(trimmed);
            case INTEGER -> Integer.valueOf(trimmed);
            case SHORT -> Short.valueOf(trimmed);
            case DOUBLE -> Double.valueOf(trimmed);
            case BOOLEAN -> Boolean.valueOf(trimmed);
            default -> trimmed;
        };
    }
}
