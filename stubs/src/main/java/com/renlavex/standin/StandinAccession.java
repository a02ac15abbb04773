// Part of the stand-in for the LIMS host: accession sequences and the ids the server fills on a new record.
package com.renlavex.standin;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.renlavex.api.datarecord.DataRecord;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The last value of each accession sequence ("accessionSequences": {key: last}) and the fields the
 * server fills on a new record ("accessionFields": {"Type.Field": prefix}, numbered by the sequence of that key).
 */
final class StandinAccession {
    /** The last value of each accession sequence, by its key. */
    final Map<String, Long> sequences = new LinkedHashMap<>();
    /** Fields the server fills on a new record, "Type.Field" to the prefix of the id it gives. */
    final Map<String, String> fields = new LinkedHashMap<>();

    void read(ObjectNode root) {
        root.path("accessionSequences").fields().forEachRemaining(e -> sequences.put(e.getKey(), e.getValue().asLong()));
        root.path("accessionFields").fields().forEachRemaining(e -> fields.put(e.getKey(), e.getValue().asText()));
    }

    /** Gives a new record the ids the server fills in, where the record has none yet. */
    void assignIds(DataRecord record) {
        fields.forEach((key, prefix) -> {
            String field = key.substring(key.indexOf('.') + 1);
            Object value = record.getValue(field, null);
            if (key.startsWith(record.getDataTypeName() + ".") && (value == null || value.toString().isBlank())) {
                record.setFields(Map.of(field, prefix + String.format("%05d", sequences.merge(key, 1L, (last, one) -> last + 1))), null);
            }
        });
    }

    void dump(ObjectNode root) {
        root.putPOJO("accessionSequences", sequences);
    }
}
