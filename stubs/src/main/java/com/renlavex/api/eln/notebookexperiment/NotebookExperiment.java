// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.eln.notebookexperiment;

import com.renlavex.api.datafielddefinition.EnbFieldSet;
import com.renlavex.api.datarecord.DataRecord;
import com.renlavex.api.datatype.DataTypeDefinition;
import com.renlavex.api.eln.experimententry.ExperimentAttachmentEntry;
import com.renlavex.api.eln.experimententry.ExperimentEntry;
import com.renlavex.api.eln.experimententry.ExperimentEntryCriteria;
import com.renlavex.api.eln.experimententry.ExperimentFormEntry;
import com.renlavex.api.eln.experimententry.ExperimentPluginEntry;
import com.renlavex.api.eln.experimententry.ExperimentTableEntry;
import com.renlavex.api.eln.experimententry.ExperimentTempDataEntry;
import com.renlavex.api.user.User;
import com.renlavex.sapio.commons.exemplar.eln.enums.ElnBaseDataType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.LongSupplier;

/**
 * One notebook experiment in memory: its name, source template, tabs, entries, experiment options,
 * entry options, the records of its entries and the ELN data types of its entries. The user
 * argument of the methods is the user the host would check; this in-memory experiment does not.
 */
public class NotebookExperiment {

    public enum NotebookExperimentStatus {
        Canceled("Canceled"),
        Completed("Completed"),
        CompletedApproved("Completed Approved"),
        LockedAwaitingApproval("Locked Awaiting Approval"),
        LockedRejected("Locked Rejected"),
        New("New"),
        None("None"),
        UnlockedChangesRequired("Unlocked Changes Required"),
        UnlockedElnAdministrator("Unlocked ELN Administrator");

        private final String description;

        NotebookExperimentStatus(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }
    }

    private final Long notebookExperimentId;
    private String notebookExperimentName;
    private final Long sourceTemplateId;
    private final Long titleFormEntryId;
    private final DataRecord experimentDataRecord;
    private final LongSupplier idSource;
    private java.util.function.Consumer<DataTypeDefinition> newEnbDataTypes;
    private final List<ExperimentEntry> experimentEntryList = new ArrayList<>();
    private final List<NotebookExperimentTab> notebookExperimentTabList = new ArrayList<>();
    private Map<String, String> notebookExperimentOptionMap = new LinkedHashMap<>();
    private final Map<Long, Map<String, String>> entryOptionsByEntryId = new HashMap<>();
    private final Map<Long, List<DataRecord>> recordsByEntryId = new HashMap<>();
    private final Map<String, DataTypeDefinition> enbDataTypeDefinitions = new LinkedHashMap<>();
    private java.util.function.LongFunction<DataRecord> recordLookup;
    private java.util.function.Function<String, DataTypeDefinition> dataTypeLookup;

    /**
     * @param idSource gives the ids of new entries, tabs and ELN data types; when null, the next id
     *                 after the largest one in this experiment is used
     */
    public NotebookExperiment(Long notebookExperimentId, String notebookExperimentName, Long sourceTemplateId,
            Long titleFormEntryId, DataRecord experimentDataRecord, LongSupplier idSource) {
        this.notebookExperimentId = notebookExperimentId;
        this.notebookExperimentName = notebookExperimentName;
        this.sourceTemplateId = sourceTemplateId;
        this.titleFormEntryId = titleFormEntryId;
        this.experimentDataRecord = experimentDataRecord;
        this.idSource = idSource;
    }

    public Long getNotebookExperimentId() {
        return notebookExperimentId;
    }

    public String getNotebookExperimentName(User user) {
        return notebookExperimentName;
    }

    public void setNotebookExperimentName(String notebookExperimentName, User user) {
        this.notebookExperimentName = notebookExperimentName;
    }

    public Long getSourceTemplateId() {
        return sourceTemplateId;
    }

    public Long getTitleFormEntryId() {
        return titleFormEntryId;
    }

    public DataRecord getExperimentDataRecord(User user) {
        return experimentDataRecord;
    }

    // ---- options ----

    public Map<String, String> getNotebookExperimentOptionMap(User user) {
        return new LinkedHashMap<>(notebookExperimentOptionMap);
    }

    public void setNotebookExperimentOptionMap(Map<String, String> optionMap, User user) {
        this.notebookExperimentOptionMap = optionMap == null ? new LinkedHashMap<>() : new LinkedHashMap<>(optionMap);
    }

    public Map<String, String> getEntryOptions(ExperimentEntry entry, User user) {
        Map<String, String> options = entryOptionsByEntryId.get(entry.getExperimentEntryId());
        return options == null ? new LinkedHashMap<>() : new LinkedHashMap<>(options);
    }

    /** Replaces the options of the entry. */
    public void setEntryOptions(ExperimentEntry entry, Map<String, String> options, User user) {
        entryOptionsByEntryId.put(entry.getExperimentEntryId(),
                options == null ? new LinkedHashMap<>() : new LinkedHashMap<>(options));
    }

    /** Adds the options to those of the entry, replacing the values of keys it already has. */
    public void addEntryOptions(ExperimentEntry entry, Map<String, String> options, User user) {
        Map<String, String> current = entryOptionsByEntryId.computeIfAbsent(entry.getExperimentEntryId(),
                id -> new LinkedHashMap<>());
        if (options != null) {
            current.putAll(options);
        }
    }

    public void removeEntryOptions(ExperimentEntry entry, List<String> optionKeys, User user) {
        Map<String, String> current = entryOptionsByEntryId.get(entry.getExperimentEntryId());
        if (current != null && optionKeys != null) {
            optionKeys.forEach(current::remove);
        }
    }

    // ---- tabs ----

    public List<NotebookExperimentTab> getNotebookExperimentTabList(User user) {
        return new ArrayList<>(notebookExperimentTabList);
    }

    /** Adds a tab after the existing ones and moves the given entries onto it. */
    public NotebookExperimentTab addNotebookExperimentTab(String tabName, List<ExperimentEntry> entries, User user) {
        NotebookExperimentTab tab = new NotebookExperimentTab(nextId(), tabName);
        tab.setTabOrder(notebookExperimentTabList.size());
        notebookExperimentTabList.add(tab);
        if (entries != null) {
            for (ExperimentEntry entry : entries) {
                entry.setNotebookExperimentTabId(tab.getNotebookExperimentTabId());
                setExperimentEntry(entry, user);
            }
        }
        return tab;
    }

    /** Replaces the tab with the same id, or adds it if the experiment has none. */
    public void setNotebookExperimentTab(NotebookExperimentTab tab, User user) {
        for (int i = 0; i < notebookExperimentTabList.size(); i++) {
            if (Objects.equals(notebookExperimentTabList.get(i).getNotebookExperimentTabId(),
                    tab.getNotebookExperimentTabId())) {
                notebookExperimentTabList.set(i, tab);
                return;
            }
        }
        notebookExperimentTabList.add(tab);
    }

    /** Removes the tab and the entries on it. */
    public void removeNotebookExperimentTab(NotebookExperimentTab tab, User user) {
        Long tabId = tab.getNotebookExperimentTabId();
        notebookExperimentTabList.removeIf(t -> Objects.equals(t.getNotebookExperimentTabId(), tabId));
        for (ExperimentEntry entry : new ArrayList<>(experimentEntryList)) {
            if (Objects.equals(entry.getNotebookExperimentTabId(), tabId)) {
                removeExperimentEntry(entry, user);
            }
        }
    }

    public List<ExperimentEntry> getNotebookExperimentTabEntryList(NotebookExperimentTab tab, User user) {
        List<ExperimentEntry> entries = new ArrayList<>();
        for (ExperimentEntry entry : experimentEntryList) {
            if (Objects.equals(entry.getNotebookExperimentTabId(), tab.getNotebookExperimentTabId())) {
                entries.add(entry);
            }
        }
        return entries;
    }

    // ---- entries ----

    public List<ExperimentEntry> getExperimentEntryList(User user) {
        return new ArrayList<>(experimentEntryList);
    }

    /** The entry with the given id, or null. */
    public ExperimentEntry getExperimentEntry(Long experimentEntryId, User user) {
        for (ExperimentEntry entry : experimentEntryList) {
            if (Objects.equals(entry.getExperimentEntryId(), experimentEntryId)) {
                return entry;
            }
        }
        return null;
    }

    /** Replaces the entry with the same id, or adds it if the experiment has none. */
    public void setExperimentEntry(ExperimentEntry entry, User user) {
        for (int i = 0; i < experimentEntryList.size(); i++) {
            if (Objects.equals(experimentEntryList.get(i).getExperimentEntryId(), entry.getExperimentEntryId())) {
                experimentEntryList.set(i, entry);
                return;
            }
        }
        experimentEntryList.add(entry);
    }

    /** Sets each of the given entries as setExperimentEntry does. */
    public void setExperimentEntryList(List<ExperimentEntry> entries, User user) {
        for (ExperimentEntry entry : entries) {
            setExperimentEntry(entry, user);
        }
    }

    /** Removes the entry, its options and its record links. */
    public void removeExperimentEntry(ExperimentEntry entry, User user) {
        Long entryId = entry.getExperimentEntryId();
        experimentEntryList.removeIf(e -> Objects.equals(e.getExperimentEntryId(), entryId));
        entryOptionsByEntryId.remove(entryId);
        recordsByEntryId.remove(entryId);
    }

    public ExperimentFormEntry addExperimentFormEntry(ExperimentEntryCriteria criteria, User user) {
        long id = nextId();
        return addEntry(new ExperimentFormEntry(id, notebookExperimentId, criteria.getExperimentEntryName(),
                entryDataTypeName(criteria, user)), criteria);
    }

    public ExperimentTableEntry addExperimentTableEntry(ExperimentEntryCriteria criteria, User user) {
        long id = nextId();
        return addEntry(new ExperimentTableEntry(id, notebookExperimentId, criteria.getExperimentEntryName(),
                entryDataTypeName(criteria, user)), criteria);
    }

    public ExperimentPluginEntry addExperimentPluginEntry(ExperimentEntryCriteria criteria, User user) {
        long id = nextId();
        return addEntry(new ExperimentPluginEntry(id, notebookExperimentId, criteria.getExperimentEntryName(),
                entryDataTypeName(criteria, user)), criteria);
    }

    public ExperimentAttachmentEntry addExperimentAttachmentEntry(ExperimentEntryCriteria criteria, User user) {
        long id = nextId();
        return addEntry(new ExperimentAttachmentEntry(id, notebookExperimentId, criteria.getExperimentEntryName(),
                entryDataTypeName(criteria, user)), criteria);
    }

    public ExperimentTempDataEntry addExperimentTempDataEntry(ExperimentEntryCriteria criteria, User user) {
        long id = nextId();
        return addEntry(new ExperimentTempDataEntry(id, notebookExperimentId, criteria.getExperimentEntryName(),
                entryDataTypeName(criteria, user)), criteria);
    }

    private <E extends ExperimentEntry> E addEntry(E entry, ExperimentEntryCriteria criteria) {
        entry.setNotebookExperimentTabId(criteria.getNotebookExperimentTabId());
        entry.setOrder(criteria.getOrder());
        entry.setColumnOrder(criteria.getColumnOrder());
        entry.setColumnSpan(criteria.getColumnSpan());
        entry.setShownInTemplate(criteria.isShownInTemplate());
        entry.setStaticView(criteria.isStaticView());
        experimentEntryList.add(entry);
        return entry;
    }

    /**
     * The data type of a new entry. A criteria naming an ELN base type (e.g. "ELNExperimentDetail")
     * gets a new data type of its own, with the fields of the criteria's field set if it has one.
     */
    private String entryDataTypeName(ExperimentEntryCriteria criteria, User user) {
        String dataTypeName = criteria.getDataTypeName();
        ElnBaseDataType baseType = ElnBaseDataType.getBaseDataTypeEnum(dataTypeName);
        if (baseType == null || !baseType.getDataType().equalsIgnoreCase(dataTypeName)) {
            return dataTypeName;
        }
        long typeId = nextId();
        DataTypeDefinition definition = new DataTypeDefinition(typeId, baseType.getDataType() + "_" + typeId);
        definition.setEnbDataType(true, baseType.getDataType());
        EnbFieldSet fieldSet = criteria.getEnbFieldSet();
        if (fieldSet != null) {
            for (com.renlavex.api.datatype.fielddefinition.VeloxFieldDefinition<?> field : fieldSet.getVeloxFieldDefinitionList()) {
                com.renlavex.api.datatype.fielddefinition.VeloxFieldDefinition<?> copy = org.apache.commons.lang3.SerializationUtils.clone(field);
                copy.setDataTypeName(definition.getDataTypeName());
                definition.setVeloxFieldDefinition(copy, user);
            }
        }
        storeEnbDataTypeDefinition(definition, user);
        if (newEnbDataTypes != null) {
            newEnbDataTypes.accept(definition);
        }
        return definition.getDataTypeName();
    }

    // ---- records ----

    /** The records shown by the entry: its table rows, or the record of a form or attachment entry. */
    public List<DataRecord> getDataRecordsForExperimentEntry(ExperimentEntry entry, User user) {
        List<DataRecord> records = recordsByEntryId.get(entry.getExperimentEntryId());
        List<DataRecord> shown = records == null ? new ArrayList<>() : new ArrayList<>(records);
        Long recordId = entry instanceof ExperimentFormEntry ? ((ExperimentFormEntry) entry).getRecordId()
                : entry instanceof ExperimentAttachmentEntry ? ((ExperimentAttachmentEntry) entry).getRecordId() : null;
        DataRecord record = recordId == null || recordLookup == null ? null : recordLookup.apply(recordId);
        if (record != null && !shown.contains(record)) {
            shown.add(record);
        }
        return shown;
    }

    /** How the record of a form or attachment entry is found from its record id (the records of the server). */
    public void setRecordLookup(java.util.function.LongFunction<DataRecord> recordLookup) {
        this.recordLookup = recordLookup;
    }

    /** Adds the records to the rows of the table entry (a record already there is not added twice). */
    public void addRecordsToTableEntry(ExperimentTableEntry entry, List<DataRecord> records, User user) {
        List<DataRecord> current = recordsByEntryId.computeIfAbsent(entry.getExperimentEntryId(),
                id -> new ArrayList<>());
        for (DataRecord record : records) {
            if (!current.contains(record)) {
                current.add(record);
            }
        }
    }

    // ---- ELN data types ----

    /** The ELN data type of the entry, or null if this experiment has none of that name. */
    public DataTypeDefinition getDataTypeDefinitionForEntry(ExperimentEntry entry, User user) {
        return enbDataTypeDefinitions.get(entry.getDataTypeName());
    }

    /**
     * The ELN data type of the entry, to be changed and given back to storeEnbDataTypeDefinition;
     * for an entry of another data type, that type's definition (not an ELN type).
     */
    public DataTypeDefinition getEditableEnbDataTypeDefinition(ExperimentEntry entry, User user) {
        DataTypeDefinition type = enbDataTypeDefinitions.get(entry.getDataTypeName());
        return type != null || dataTypeLookup == null || entry.getDataTypeName() == null ? type : dataTypeLookup.apply(entry.getDataTypeName());
    }

    /** How a data type that is not one of this experiment's ELN types is found by name (the data types of the server). */
    public void setDataTypeLookup(java.util.function.Function<String, DataTypeDefinition> dataTypeLookup) {
        this.dataTypeLookup = dataTypeLookup;
    }

    /** Keeps the ELN data type under its data type name, replacing the one of that name. */
    public void storeEnbDataTypeDefinition(DataTypeDefinition dataTypeDefinition, User user) {
        enbDataTypeDefinitions.put(dataTypeDefinition.getDataTypeName(), dataTypeDefinition);
    }

    /** Where the server keeps a data type made for a new entry (it exists as soon as the entry does). */
    public void setNewEnbDataTypes(java.util.function.Consumer<DataTypeDefinition> newEnbDataTypes) {
        this.newEnbDataTypes = newEnbDataTypes;
    }

    private long nextId() {
        if (idSource != null) {
            return idSource.getAsLong();
        }
        long max = 0;
        for (ExperimentEntry entry : experimentEntryList) {
            max = Math.max(max, entry.getExperimentEntryId() == null ? 0 : entry.getExperimentEntryId());
        }
        for (NotebookExperimentTab tab : notebookExperimentTabList) {
            max = Math.max(max, tab.getNotebookExperimentTabId() == null ? 0 : tab.getNotebookExperimentTabId());
        }
        for (DataTypeDefinition definition : enbDataTypeDefinitions.values()) {
            max = Math.max(max, definition.getDataTypeId());
        }
        return max + 1;
    }
}
