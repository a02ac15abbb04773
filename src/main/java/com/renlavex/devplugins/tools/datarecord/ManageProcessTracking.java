/*
 * Offers two bulk actions on the selected samples through a list dialog: cancelling their process
 * tracking, or moving their process assignments to their single parent sample. run maps the picked
 * display text back to an Option and dispatches to the matching action. Each action wraps the
 * selection as SampleModel records and loads their process-tracking data before reading statuses.
 * After changing statuses, it stores the transaction manager's changes and then commits through
 * the data record manager. getUniqueStatusesForStatusUpdate collapses status entries that repeat
 * the same process, step and status.
 */
package com.renlavex.devplugins.tools.datarecord;

import com.renlavex.api.plugin.PluginResult;
import com.renlavex.devplugins.ToolType;
import com.renlavex.devplugins.buttons.DefaultButtonPluginForDataRecords;
import com.renlavex.devplugins.manager.Manager;
import com.renlavex.sapio.commons.exemplar.process.ProcessStatus;
import com.renlavex.sapio.commons.exemplar.process.ProcessStatusContainer;
import com.renlavex.sapio.commons.exemplar.process.ProcessTrackedRecord;
import com.renlavex.sapio.commons.exemplar.process.impl.ProcessTrackedSampleRecordImpl;
import com.renlavex.sapio.commons.exemplar.recordmodel.record.RecordModel;
import com.renlavex.sapio.commons.exemplar.recordmodel.relationship.Parents;
import com.renlavex.sapio.commons.recordmodels.ngs.SampleModel;
import com.renlavex.sapioutils.shared.managers.ManagerContext;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * Provides options for managing process tracking.
 */
public class ManageProcessTracking extends DefaultButtonPluginForDataRecords {

  public ManageProcessTracking(ManagerContext managerContext) {
    super(managerContext);
  }

  @Override
  public String getToolName() {
    return "Manage process tracking";
  }

  @Override
  public ToolType getToolType() {
    return ToolType.DATARECORD_TOOLBAR;
  }

  @Override
  public boolean shouldShowOnFormToolbar() {
    return true;
  }

  @Override
  public boolean shouldShowOnTableToolbar() {
    return true;
  }

  @Override
  public boolean shouldPromptForConfirmation() {
    return false;
  }

  /**
   * Each constant carries the text shown in the dialog. That same text is matched by toEnum to get
   * the constant back.
   */
  private enum Option {
    Move_assigned_process_to_parents("Move assigned processes to parents"),
    Cancel_samples("Cancel samples"),
    ;

    private String name;

    /**
     * Returns the first constant whose display text equals the given string, ignoring case, or
     * null when none matches.
     */
    public static Option toEnum(String name) {
      for (Option option : Option.values()) {
        if (StringUtils
            .equalsIgnoreCase(name, option.getName())) {
          return option;
        }
      }
      return null;
    }

    Option(String name) {
      this.name = name;
    }

    public String getName() {
      return name;
    }
  }

  @Override
  public PluginResult run() throws Throwable {
    if (this.dataRecordList == null || this.dataRecordList.isEmpty()) {
      this.clientCallback.displayWarning("Please select one or more samples");
      return new PluginResult();
    }

    // The options are sorted by display text, so the dialog order need not follow the declaration
    // order.
    List<String> options = Arrays.asList(Option.values())
        .stream()
        .map(x -> x.getName())
        .sorted()
        .collect(Collectors.toList());

    List<String> selectedOptionList = this.clientCallback.showListDialog("Select Option", options, false, this.user);
    if (selectedOptionList == null || selectedOptionList.isEmpty()) return new PluginResult();

    // Only the first selected entry is used, even if the returned list holds more.
    Option option = Option.toEnum(selectedOptionList.iterator().next());
    switch (option) {
      case Move_assigned_process_to_parents:
        return moveAssignedProcessToParents();
      case Cancel_samples:
        return cancelSamples();
    }

    // This is reached only when the option matches neither case of the switch.
    return new PluginResult();
  }

  private PluginResult cancelSamples() throws Exception {
    List<SampleModel> samples = Manager.INSTANCE_MANAGER.get(this.exemplarContext)
        .addExistingRecordsOfType(this.dataRecordList, SampleModel.class);
    // Tracking data is loaded for all the samples first, so the get call below can return tracked
    // wrappers for them.
    ProcessTrackedRecord.SAMPLE.load(samples, this.exemplarContext);

    for (ProcessTrackedSampleRecordImpl sample : ProcessTrackedRecord.SAMPLE.get(samples, this.exemplarContext)) {
      // Duplicate statuses are collapsed first, so each distinct process, step and status is
      // cancelled once.
      Collection<ProcessStatusContainer> statuses = getUniqueStatusesForStatusUpdate(sample);
      // A sample with no process status still gets a plain-text status of "Canceled", so every
      // selected sample ends up marked.
      if (statuses.isEmpty()) {
        this.displayInfo("Sample " + sample.getRecord().getField("SampleId")
            + " is not assigned to a process. Setting its status field as Canceled.");
        sample.setPlainTextStatus("Canceled");
        continue;
      }
      // Each remaining status is switched to CANCELLED in place and written back to the sample.
      for (ProcessStatusContainer status : statuses) {
        status.status = ProcessStatus.CANCELLED;
        sample.setStatus(status);
      }
      this.displayInfo("Canceled process tracking for sample: " + sample.getRecord().getField("SampleId"));
    }
    // The record-model changes are stored before the data record manager commits them.
    Manager.TRANSACTION_MANAGER.get(this.exemplarContext).storeChanges();
    Manager.DATA_RECORD_MANAGER.get(this.exemplarContext)
        .storeAndCommit("Cancelled samples via a dev tool", this.clientCallback.getClientCallbackRMI(), this.user);
    return new PluginResult();
  }

  /**
   * Returns the tracked record's statuses with entries sharing the same process name, step name
   * and status reduced to one. A null, empty or single-entry collection is returned unchanged.
   * Otherwise each status is keyed as process:::step:::status, and a later entry with the same key
   * replaces an earlier one. For example, two containers for process "A", step "QC", both
   * CANCELLED, come back as one. The result is the map's values view, in HashMap order.
   */
  public static Collection<ProcessStatusContainer> getUniqueStatusesForStatusUpdate(ProcessTrackedRecord trackedRecord)
      throws Exception {
    Collection<ProcessStatusContainer> statuses = trackedRecord.getStatus();
    if (statuses == null || statuses.isEmpty() || statuses.size() == 1) return statuses;

    Map<String, ProcessStatusContainer> keyToContainer = new HashMap<>(statuses.size());
    for (ProcessStatusContainer status : statuses) {
      String key =
          status.process.getName() + ":::" + status.step.getName() + ":::" + status.status;
      keyToContainer.put(key, status);
    }
    return keyToContainer.values();
  }

  private PluginResult moveAssignedProcessToParents() throws Exception {
    List<SampleModel> samples = Manager.INSTANCE_MANAGER.get(this.exemplarContext)
        .addExistingRecordsOfType(this.dataRecordList, SampleModel.class);
    // Parent relationships are loaded before the loop reads them through
    // sample.get(Parents.ofType(...)).
    Manager.RELATIONSHIP_MANAGER.get(this.exemplarContext).loadParents(samples, SampleModel.class);
    // Tracking data is loaded for every record of type "Sample" known to the instance manager, not
    // only the selected ones. The parent record's tracking wrapper is fetched from this same
    // tracking data below.
    ProcessTrackedRecord.SAMPLE.load(Manager.INSTANCE_MANAGER.get(this.exemplarContext)
        .getKnownRecordsOfTypeIterable("Sample"), this.exemplarContext);

    for (SampleModel sample : samples) {
      Collection<SampleModel> parents = sample.get(Parents.ofType(SampleModel.class));
      // A status can be moved only to a single parent sample. Samples with no parent sample, or
      // with several, are warned about and left untouched.
      if (parents.isEmpty()) {
        this.displayWarning("Sample " + sample.getSampleId() + " does not contain any parent samples! Skipping.");
        continue;
      }
      if (parents.size() > 1) {
        this.displayWarning("Sample " + sample.getSampleId() + " has more than one parent sample! Skipping.");
        continue;
      }

      ProcessTrackedSampleRecordImpl trackedSample = (ProcessTrackedSampleRecordImpl)
          ProcessTrackedRecord.SAMPLE.get(sample, this.exemplarContext);
      Collection<ProcessStatusContainer> statuses = trackedSample.getStatus();
      // A sample without any status has nothing to move and is skipped with a warning.
      if (statuses.isEmpty()) {
        this.displayWarning("Sample " + sample.getSampleId() + " is not assigned to a process!. Skipping.");
        continue;
      }
      ProcessTrackedSampleRecordImpl parentTrackedRec = (ProcessTrackedSampleRecordImpl)
          ProcessTrackedRecord.SAMPLE.get((RecordModel) parents.iterator().next(), this.exemplarContext);
      // Every status is moved from the child to the parent, and the child's plain-text status is
      // set to "Canceled".
      for (ProcessStatusContainer status : statuses) {
        trackedSample.moveStatusTo(status, parentTrackedRec);
        trackedSample.setPlainTextStatus("Canceled");
      }
      this.displayInfo("Processed sample: " + sample.getSampleId());
    }

    Manager.TRANSACTION_MANAGER.get(this.exemplarContext).storeChanges();
    this.dataRecordManager.storeAndCommit("Moved process assignment from a child to parent samples",
        this.clientCallback.getClientCallbackRMI(), this.user);
    return new PluginResult();
  }
}
