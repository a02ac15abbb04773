/*
 * Supplies the description of every ExperimentEntryStatus constant, sorted alphabetically, as the
 * options of the ENTRY_STATUS selection field.
 */
package com.renlavex.devplugins.lists;

import com.renlavex.api.eln.experimententry.ExperimentEntryStatus;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.devplugins.tools.eln.experiment.EditEntryVariablesButton;
import com.renlavex.sapio.commons.exemplar.plugin.ExemplarGenericPlugin;

import java.util.ArrayList;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;

public class EditEntryStatusList extends ExemplarGenericPlugin {

  /**
   * Constructor
   */
  public EditEntryStatusList() {
    setSelectionDataField(true);
  }

  @Override
  protected boolean shouldRun() throws Throwable {
    return StringUtils.equals(dataFieldName, EditEntryVariablesButton.ENTRY_STATUS);
  }

  @Override
  public PluginResult run() throws Throwable {

    // The list is rebuilt from the enum on each call, so a new status constant appears with no
    // change here; sorted() uses natural, case-sensitive String order.
    return new PluginResult(true,
        new ArrayList<Object>(Stream.of(ExperimentEntryStatus.values())
            .map(ExperimentEntryStatus::getDescription).sorted().collect(Collectors.toList())));

  }
}
