// Part of the stand-in for the LIMS host: the notebook experiments and templates of the in-memory system.
package com.renlavex.standin;

import com.renlavex.api.datarecord.DataRecord;
import com.renlavex.api.datatype.DataTypeDefinition;
import com.renlavex.api.eln.experimententry.EnbEntry;
import com.renlavex.api.eln.experimententry.EnbEntry.EnbEntryType;
import com.renlavex.api.eln.experimententry.ExperimentEntry;
import com.renlavex.api.eln.experimententry.TemplateEntry;
import com.renlavex.api.eln.notebookexperiment.NotebookExperiment;
import com.renlavex.api.eln.notebookexperiment.NotebookExperiment.NotebookExperimentStatus;
import com.renlavex.api.eln.notebookexperiment.NotebookExperimentInfo;
import com.renlavex.api.eln.notebookexperiment.NotebookExperimentTab;
import com.renlavex.api.eln.notebookexperiment.TemplateExperiment;
import com.renlavex.api.eln.notebookexperiment.TemplateExperimentInfo;
import com.renlavex.api.eln.notebookmanager.NotebookExperimentManager;
import com.renlavex.api.user.User;
import com.renlavex.api.util.ClientCallbackRMI;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * The system's notebook experiments and templates. An experiment is handed out as a copy: its
 * changes are kept when it is stored, which also makes the ELN data types of its entries data types
 * of the system. Templates are the system's own objects. The stand-in licenses no notebook.
 */
class StandinNotebookExperimentManager implements NotebookExperimentManager {
    private final StandinSystem system;
    private final StandinNotebooks notebooks;
    private final User user;

    StandinNotebookExperimentManager(StandinSystem system, User user) {
        this.system = system;
        this.notebooks = system.notebooks;
        this.user = user;
    }

    @Override
    public boolean isENotebookLicensed() {
        return false;
    }

    @Override
    public List<NotebookExperimentInfo> getNotebookExperimentInfoList(User user) {
        return notebooks.experiments.values().stream().map(e -> new NotebookExperimentInfo(e.getNotebookExperimentId(),
                e.getNotebookExperimentName(user), e.getSourceTemplateId(), notebooks.statuses.get(e.getNotebookExperimentId()),
                null, null, null, null, null, null)).collect(Collectors.toList());
    }

    @Override
    public NotebookExperiment getNotebookExperiment(Long notebookExperimentId, User user) {
        NotebookExperiment experiment = notebooks.experiments.get(notebookExperimentId);
        return experiment == null ? null : notebooks.copy(experiment);
    }

    @Override
    public NotebookExperiment getNotebookExperimentByRecordId(Long recordId, User user) {
        return notebooks.experiments.values().stream().filter(e -> e.getExperimentDataRecord(user) != null
                && Objects.equals(e.getExperimentDataRecord(user).getRecordId(), recordId)).findFirst().map(notebooks::copy).orElse(null);
    }

    @Override
    public NotebookExperiment createNotebookExperiment(String name, TemplateExperiment template, DataRecord parentRecord, User user) {
        long id = notebooks.nextId();
        DataRecord record = system.addRecord("ELNExperiment", system.nextId++, Map.of("DataRecordName", name));
        if (parentRecord != null) {
            parentRecord.addChildIfNotExists(record, user);
        }
        NotebookExperiment experiment = new NotebookExperiment(id, name, template == null ? null : template.getTemplateId(), null,
                record, notebooks::nextId);
        if (template != null) {
            experiment.setNotebookExperimentOptionMap(template.getTemplateExperimentOptionMap(user), user);
            template.getNotebookExperimentTabList(user).forEach(tab -> experiment.setNotebookExperimentTab(copy(tab), user));
            for (TemplateEntry templateEntry : template.getTemplateEntryList()) {
                EnbEntryType type = EnbEntryType.valueOf(templateEntry.getEnbEntryType().name().replaceFirst("^Template", ""));
                ExperimentEntry entry = StandinNotebooks.newExperimentEntry(type, notebooks.nextId(), id,
                        templateEntry.getExperimentEntryName(), templateEntry.getDataTypeName());
                StandinNotebooks.copyProperties(templateEntry, entry);
                experiment.setExperimentEntry(entry, user);
                experiment.setEntryOptions(entry, template.getEntryOptions(templateEntry, user), user);
            }
        } else {
            experiment.addNotebookExperimentTab("Tab 1", null, user);
        }
        notebooks.experiments.put(id, experiment);
        notebooks.statuses.put(id, NotebookExperimentStatus.New);
        return notebooks.copy(experiment);
    }

    @Override
    public NotebookExperiment createNotebookExperiment(String name, TemplateExperiment template, User user) {
        return createNotebookExperiment(name, template, null, user);
    }

    private static NotebookExperimentTab copy(NotebookExperimentTab tab) {
        NotebookExperimentTab copy = new NotebookExperimentTab(tab.getNotebookExperimentTabId(), tab.getNotebookExperimentTabName());
        copy.setTabOrder(tab.getTabOrder());
        copy.setMaxColumns(tab.getMaxColumns());
        return copy;
    }

    /** Keeps (a copy of) the experiment; the ELN data types of its entries become data types of the system. */
    @Override
    public void storeNotebookExperiment(NotebookExperiment experiment, ClientCallbackRMI clientCallback, User user) {
        notebooks.experiments.put(experiment.getNotebookExperimentId(), notebooks.copy(experiment));
        notebooks.statuses.putIfAbsent(experiment.getNotebookExperimentId(), NotebookExperimentStatus.New);
        for (ExperimentEntry entry : experiment.getExperimentEntryList(user)) {
            DataTypeDefinition type = experiment.getDataTypeDefinitionForEntry(entry, user);
            if (type != null) {
                system.dataTypes.put(type.getDataTypeName(), type);
            }
        }
        System.out.println("[host] store notebook experiment " + experiment.getNotebookExperimentId() + " \""
                + experiment.getNotebookExperimentName(user) + "\"");
    }

    @Override
    public void storeNotebookExperimentAndRecords(NotebookExperiment experiment, String reason, ClientCallbackRMI clientCallback, User user) {
        storeNotebookExperiment(experiment, clientCallback, user);
        System.out.println("[host] store and commit" + (reason == null ? "" : ": " + reason));
    }

    @Override
    public void deleteNotebookExperiment(NotebookExperiment experiment, User user) {
        notebooks.experiments.remove(experiment.getNotebookExperimentId());
        notebooks.statuses.remove(experiment.getNotebookExperimentId());
        // the experiment's own record goes with it, unlinked from its parents
        DataRecord record = experiment.getExperimentDataRecord(user);
        if (record != null && system.records.remove(record.getRecordId()) != null) {
            record.getParentList(user).forEach(parent -> parent.removeChild(record, user));
        }
    }

    @Override
    public List<TemplateExperimentInfo> getTemplateExperimentInfoList(User user) {
        return notebooks.templates.values().stream().map(TemplateExperimentInfo::new).collect(Collectors.toList());
    }

    @Override
    public List<TemplateExperimentInfo> getLatestTemplateExperimentInfoList(User user) {
        Map<String, TemplateExperiment> latest = new LinkedHashMap<>();
        notebooks.templates.values().forEach(t -> latest.merge(t.getTemplateName(), t,
                (a, b) -> a.getTemplateVersion() >= b.getTemplateVersion() ? a : b));
        return latest.values().stream().map(TemplateExperimentInfo::new).collect(Collectors.toList());
    }

    @Override
    public List<TemplateExperimentInfo> getActiveTemplateExperimentInfo(User user) {
        return notebooks.templates.values().stream().filter(TemplateExperiment::isActive).map(TemplateExperimentInfo::new)
                .collect(Collectors.toList());
    }

    @Override
    public TemplateExperiment getTemplateExperiment(Long templateId, User user) {
        return notebooks.templates.get(templateId);
    }

    @Override
    public TemplateExperiment createTemplateExperiment(String templateName, String templateDescription, NotebookExperiment experiment,
            User user) {
        TemplateExperiment template = newTemplate(templateName, 1);
        template.setTemplateDescription(templateDescription, user);
        fill(template, experiment);
        return template;
    }

    @Override
    public TemplateExperiment createNewTemplateVersion(TemplateExperiment old, User user) {
        int version = notebooks.templates.values().stream().filter(t -> t.getTemplateName().equals(old.getTemplateName()))
                .map(TemplateExperiment::getTemplateVersion).max(Comparator.naturalOrder()).orElse(0) + 1;
        TemplateExperiment template = newTemplate(old.getTemplateName(), version);
        StandinNotebooks.copyProperties(old, template);
        template.setTemplateExperimentOptionMap(old.getTemplateExperimentOptionMap(user), user);
        old.getNotebookExperimentTabList(user).forEach(tab -> template.setNotebookExperimentTab(copy(tab), user));
        for (TemplateEntry entry : old.getTemplateEntryList()) {
            TemplateEntry copy = templateEntry(entry.getEnbEntryType(), entry);
            template.setTemplateEntry(copy, user);
            template.setEntryOptions(copy, old.getEntryOptions(entry, user), user);
            DataTypeDefinition type = old.getEditableEnbDataTypeDefinition(entry, user);
            if (type != null) {
                DataTypeDefinition own = org.apache.commons.lang3.SerializationUtils.clone(type);
                own.setDataTypeLookup(system.dataTypes::get);
                template.storeEnbDataTypeDefinition(own, user);
            }
        }
        notebooks.templates.put(template.getTemplateId(), template);
        return template;
    }

    @Override
    public TemplateExperiment updateTemplateExperiment(NotebookExperiment experiment, User user) {
        TemplateExperiment template = notebooks.templates.get(experiment.getSourceTemplateId());
        if (template == null) {
            throw new IllegalArgumentException("Experiment " + experiment.getNotebookExperimentId() + " has no source template");
        }
        new ArrayList<>(template.getTemplateEntryList()).forEach(entry -> template.removeTemplateEntry(entry, user));
        fill(template, experiment);
        return template;
    }

    private TemplateExperiment newTemplate(String name, int version) {
        TemplateExperiment template = new TemplateExperiment(notebooks.nextId(), name, version, user.getUsername(), new Date(),
                notebooks::nextId);
        template.setUserGroupLookup(id -> system.groups.values().stream().filter(g -> {
            try {
                return g.getGroupId() == id;
            } catch (java.rmi.RemoteException e) {
                return false;
            }
        }).findFirst().orElse(null));
        return template;
    }

    /** Puts the experiment's options, tabs, entries and their ELN data types on the template. */
    private void fill(TemplateExperiment template, NotebookExperiment experiment) {
        template.setTemplateExperimentOptionMap(experiment.getNotebookExperimentOptionMap(user), user);
        experiment.getNotebookExperimentTabList(user).forEach(tab -> template.setNotebookExperimentTab(copy(tab), user));
        for (ExperimentEntry entry : experiment.getExperimentEntryList(user)) {
            TemplateEntry copy = templateEntry(entry.getEnbEntryType(), entry);
            template.setTemplateEntry(copy, user);
            template.setEntryOptions(copy, experiment.getEntryOptions(entry, user), user);
            DataTypeDefinition type = experiment.getDataTypeDefinitionForEntry(entry, user);
            if (type != null) {
                template.storeEnbDataTypeDefinition(type, user);
            }
        }
        notebooks.templates.put(template.getTemplateId(), template);
    }

    /** A template entry copied from an experiment or template entry; a "Form" entry becomes a "TemplateForm" one. */
    private TemplateEntry templateEntry(EnbEntryType type, EnbEntry from) {
        String templateType = "Template" + type.name().replaceFirst("^Template", "");
        for (EnbEntryType candidate : EnbEntryType.values()) {
            type = candidate.name().equals(templateType) ? candidate : type;
        }
        TemplateEntry copy = StandinNotebooks.newTemplateEntry(type, notebooks.nextId(), from.getExperimentEntryName(), from.getDataTypeName());
        StandinNotebooks.copyProperties(from, copy);
        return copy;
    }

    @Override
    public void storeTemplateExperiment(TemplateExperiment template, User user) {
        template.setLastModified(user.getUsername(), new Date());
        notebooks.templates.put(template.getTemplateId(), template);
        System.out.println("[host] store template " + template.getTemplateId() + " \"" + template.getTemplateName() + "\"");
    }

    @Override
    public void deleteTemplateExperiment(TemplateExperiment template, User user) {
        notebooks.templates.remove(template.getTemplateId());
    }
}
