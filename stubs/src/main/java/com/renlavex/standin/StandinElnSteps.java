// Part of the stand-in for the LIMS host: the open notebook experiment as a protocol of steps, and its entry manager.
package com.renlavex.standin;

import com.renlavex.api.datarecord.DataRecord;
import com.renlavex.api.eln.experimententry.ExperimentEntry;
import com.renlavex.api.eln.experimententry.ExperimentFormEntry;
import com.renlavex.api.eln.experimententry.ExperimentAttachmentEntry;
import com.renlavex.api.eln.notebookexperiment.NotebookExperiment;
import com.renlavex.api.eln.notebookexperiment.NotebookExperimentTab;
import com.renlavex.sapio.commons.exemplar.procedural.elements.Protocol;
import com.renlavex.sapio.commons.exemplar.procedural.elements.Step;
import com.renlavex.sapio.commons.exemplar.procedural.elements.StepType;
import com.renlavex.sapio.commons.exemplar.procedural.elements.eln.EntryTypeImpl;
import com.renlavex.sapio.commons.exemplar.recordmodel.main.RecordModelManager;
import com.renlavex.sapio.commons.exemplar.recordmodel.record.RecordModel;
import com.renlavex.sapioelnutils.manager.ElnEntryManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * What the host gives a plug-in started in a notebook experiment: the experiment as the active
 * Protocol (one Step per entry, in tab and entry order), the entry it was started on as the active
 * Step, and the ElnEntryManager acting on the experiment.
 */
final class StandinElnSteps implements Protocol, ElnEntryManager {
    private final StandinContext context;
    private final NotebookExperiment experiment;
    private final Map<Long, EntryStep> steps = new HashMap<>();

    private StandinElnSteps(StandinContext context, NotebookExperiment experiment) {
        this.context = context;
        this.experiment = experiment;
    }

    /** Opens the experiment (and the entry, if given) in the context, as the launcher's --experiment and --entry do. */
    static void open(StandinContext context, long experimentId, Long entryId) {
        NotebookExperiment experiment = context.server.getNotebookExperimentManager(context.user).getNotebookExperiment(experimentId, context.user);
        if (experiment == null) {
            throw new IllegalArgumentException("No notebook experiment " + experimentId + " in the system");
        }
        context.notebookExperiment = experiment;
        context.system.notebooks.open = experiment;
        StandinElnSteps protocol = new StandinElnSteps(context, experiment);
        context.setInstance(Protocol.class, protocol);
        context.setInstance(ElnEntryManager.class, protocol);
        if (entryId != null) {
            ExperimentEntry entry = experiment.getExperimentEntry(entryId, context.user);
            if (entry == null) {
                throw new IllegalArgumentException("No entry " + entryId + " in notebook experiment " + experimentId);
            }
            context.experimentEntry = entry;
            context.setInstance(Step.class, protocol.step(entry));
        }
    }

    private EntryStep step(ExperimentEntry entry) {
        return steps.computeIfAbsent(entry.getExperimentEntryId(), id -> new EntryStep(id));
    }

    private List<ExperimentEntry> entriesInOrder() {
        Map<Long, Integer> tabOrder = new HashMap<>();
        for (NotebookExperimentTab tab : experiment.getNotebookExperimentTabList(context.user)) {
            tabOrder.put(tab.getNotebookExperimentTabId(), tab.getTabOrder() == null ? 0 : tab.getTabOrder());
        }
        return experiment.getExperimentEntryList(context.user).stream()
                .sorted(Comparator.comparing((ExperimentEntry e) -> tabOrder.getOrDefault(e.getNotebookExperimentTabId(), 0))
                        .thenComparingInt(ExperimentEntry::getOrder))
                .collect(Collectors.toList());
    }

    @Override
    public String getName() {
        return experiment.getNotebookExperimentName(context.user);
    }

    @Override
    public Object getSource() {
        return experiment;
    }

    @Override
    public List<Step> getStepList() {
        return entriesInOrder().stream().map(this::step).collect(Collectors.toList());
    }

    @Override
    public List<Step> getStepDependencies(Step step) {
        ExperimentEntry entry = (ExperimentEntry) step.getSource();
        return entriesInOrder().stream().filter(e -> entry.getDependencySet().contains(e.getExperimentEntryId()))
                .map(this::step).collect(Collectors.toList());
    }

    @Override
    public List<Step> getDependentSteps(Step step) {
        return entriesInOrder().stream().filter(e -> e.getDependencySet().contains(step.getActiveId()))
                .map(this::step).collect(Collectors.toList());
    }

    @Override
    public void storeChanges() {
        context.server.getNotebookExperimentManager(context.user).storeNotebookExperiment(experiment, null, context.user);
    }

    // ---- ElnEntryManager ----

    /** The tab of the entry the plug-in was started on, else the experiment's first tab. */
    @Override
    public CurrentExperimentTab getCurrentExperimentTab() {
        List<NotebookExperimentTab> tabs = experiment.getNotebookExperimentTabList(context.user);
        Long tabId = context.experimentEntry == null ? null : context.experimentEntry.getNotebookExperimentTabId();
        return new CurrentExperimentTab(tabs.stream().filter(t -> Objects.equals(t.getNotebookExperimentTabId(), tabId))
                .findFirst().orElse(tabs.isEmpty() ? null : tabs.get(0)));
    }

    @Override
    public void deleteEntry(ExperimentEntry entry) {
        experiment.removeExperimentEntry(entry, context.user);
        steps.remove(entry.getExperimentEntryId());
    }

    /** One entry of the experiment as a step. */
    private final class EntryStep implements Step {
        private final Long entryId;

        private EntryStep(Long entryId) {
            this.entryId = entryId;
        }

        private ExperimentEntry entry() {
            ExperimentEntry entry = experiment.getExperimentEntry(entryId, context.user);
            if (entry == null) {
                throw new IllegalStateException("Entry " + entryId + " is no longer in the experiment");
            }
            return entry;
        }

        @Override
        public String getName() {
            return entry().getExperimentEntryName();
        }

        @Override
        public String getTemplateName() {
            return entry().getExperimentEntryName();
        }

        @Override
        public Long getActiveId() {
            return entryId;
        }

        @Override
        public Long getTemplateId() {
            return experiment.getSourceTemplateId();
        }

        @Override
        public StepType getStepType() {
            return switch (entry().getEnbEntryType()) {
                case Form -> EntryTypeImpl.FORM;
                case Table -> EntryTypeImpl.TABLE;
                case Attachment -> EntryTypeImpl.ATTACHMENT;
                case Dashboard -> EntryTypeImpl.DASHBOARD;
                case Plugin -> EntryTypeImpl.PLUGIN;
                case TempData -> EntryTypeImpl.TEMP_DATA;
                default -> EntryTypeImpl.TEXT;
            };
        }

        @Override
        public List<String> getDataTypeNames() {
            return entry().getDataTypeName() == null ? new ArrayList<>() : new ArrayList<>(List.of(entry().getDataTypeName()));
        }

        @Override
        public String getDataTypeName() {
            return entry().getDataTypeName();
        }

        @Override
        public String getStatus() {
            return entry().getEntryStatus().getDescription();
        }

        @Override
        public Integer getStepNumber() {
            return entriesInOrder().indexOf(entry()) + 1;
        }

        @Override
        public Map<String, String> getOptions() {
            return experiment.getEntryOptions(entry(), context.user);
        }

        @Override
        public Protocol getProtocol() {
            return StandinElnSteps.this;
        }

        @Override
        public Object getSource() {
            return entry();
        }

        /** The entry's records: its table rows, or the record of a form or attachment entry. */
        private List<DataRecord> dataRecords() {
            List<DataRecord> records = experiment.getDataRecordsForExperimentEntry(entry(), context.user);
            Long recordId = entry() instanceof ExperimentFormEntry ? ((ExperimentFormEntry) entry()).getRecordId()
                    : entry() instanceof ExperimentAttachmentEntry ? ((ExperimentAttachmentEntry) entry()).getRecordId() : null;
            if (recordId != null && context.system.getRecord(recordId) != null && !records.contains(context.system.getRecord(recordId))) {
                records.add(context.system.getRecord(recordId));
            }
            return records;
        }

        @Override
        public List<RecordModel> getRecords() {
            return context.getInstance(RecordModelManager.class).getInstanceManager().addExistingRecords(dataRecords());
        }

        /** The records selected in the entry when the plug-in was started (the launcher's --records). */
        @Override
        public List<RecordModel> getSelectedRecords() {
            List<DataRecord> selected = dataRecords();
            selected.retainAll(context.dataRecordList);
            return context.getInstance(RecordModelManager.class).getInstanceManager().addExistingRecords(selected);
        }

        @Override
        public void storeChanges() {
            context.getInstance(RecordModelManager.class).getTransactionManager().storeChanges();
        }

        @Override
        public String toString() {
            return "step " + entryId + " " + getName();
        }
    }
}
