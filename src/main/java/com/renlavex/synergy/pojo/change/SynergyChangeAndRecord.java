/*
 * Pairs a parsed change with the stored record it came from, or with no record when built from a
 * change directly, so changes can be sorted, compared and deduplicated. A record's change is
 * parsed from its JSON text; equality and hashing go through toString.
 */
package com.renlavex.synergy.pojo.change;

import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.renlavex.synergy.recmodel.SynergyChangeModel;

import java.util.Collection;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public class SynergyChangeAndRecord implements Comparable<SynergyChangeAndRecord> {
    private SynergyChange synergyChange;
    private SynergyChangeModel record;

    private SynergyChangeAndRecord() {
    }

    /**
     * Creator, field and getter auto-detection are turned off, so binding comes from the explicit
     * property annotations and setters; any parse failure is rethrown as
     * UnsupportedOperationException naming the record id.
     */
    public static SynergyChangeAndRecord from(SynergyChangeModel record) {
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.disable(MapperFeature.AUTO_DETECT_CREATORS, MapperFeature.AUTO_DETECT_FIELDS, MapperFeature.AUTO_DETECT_GETTERS, MapperFeature.AUTO_DETECT_IS_GETTERS);

            SynergyChangeAndRecord synergyChangeAndRecord = new SynergyChangeAndRecord();
            synergyChangeAndRecord.record = record;
            synergyChangeAndRecord.synergyChange = objectMapper.readValue(record.getJSON(), SynergyChange.class);
            return synergyChangeAndRecord;
        } catch (Exception err) {
            throw new UnsupportedOperationException("Failed to parse a SynergyChange out of a synergy change record " + record.getRecordId(), err);
        }
    }

    public static Collection<SynergyChangeAndRecord> from(Collection<SynergyChangeModel> records) {
        return records.stream().map(SynergyChangeAndRecord::from).collect(Collectors.toList());
    }

    public static SynergyChangeAndRecord from(SynergyChange change) {
        SynergyChangeAndRecord synergyChangeAndRecord = new SynergyChangeAndRecord();
        synergyChangeAndRecord.synergyChange = change;
        synergyChangeAndRecord.record = null;
        return synergyChangeAndRecord;
    }

    @Override
    public int compareTo(@NotNull SynergyChangeAndRecord o) {
        if (this.getRecord() != null && o.getRecord() != null) {
            return Long.compare(this.getRecord().getRecordId(), o.getRecord().getRecordId());
        } else {
            return 0;
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // changes wrapped without a record have no record id
        sb.append(synergyChange.getChangedObjectName()).append(" [").append(synergyChange.getChangeType()).append("] (").append(record != null ? record.getRecordId() : null).append(")");
        return sb.toString();
    }

    @Override
    public int hashCode() {
        return this.toString().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return obj != null && this.getClass() == obj.getClass() && this.toString().equals(obj.toString());
    }

    public SynergyChange getSynergyChange() {
        return synergyChange;
    }

    public SynergyChangeModel getRecord() {
        return record;
    }
}
