/*
 * Prints a report about the active step or every step of the active protocol, and can also save
 * that report as a text file. The user's choice in an option dialog sets which steps are listed
 * and whether a file is written. Steps are sorted by step number, and each one is written as an
 * indented block of its properties, options, step links and records. Every line goes through
 * addLine, which appends it to the shared builder and also shows it to the client at once. When a
 * file was requested, the finished builder text is sent to the client as bytes.
 */
package com.renlavex.devplugins.tools.eln.entry;

import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.util.ServerException;
import com.renlavex.devplugins.ToolType;
import com.renlavex.devplugins.buttons.DefaultButtonPlugin;
import com.renlavex.sapio.commons.exemplar.context.ExemplarContext;
import com.renlavex.sapio.commons.exemplar.procedural.elements.Protocol;
import com.renlavex.sapio.commons.exemplar.procedural.elements.Step;
import com.renlavex.sapio.commons.exemplar.recordmodel.record.RecordModel;
import com.renlavex.sapio.commons.string.StringUtil;
import com.renlavex.sapioutils.shared.managers.ManagerContext;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class DisplayStepDetails extends DefaultButtonPlugin {

  /**
   * Holds the text of one report. It is replaced with a new builder before the first addLine call
   * of each run, and addLine would throw NullPointerException if it were still null.
   */
  private StringBuilder builder;

  public DisplayStepDetails(ManagerContext managerContext) {
    super(managerContext);
  }

  @Override
  public String getToolName() {
    return "Display Step Details";
  }

  @Override
  public ToolType getToolType() {
    return ToolType.ELN_ENTRY_TOOLBAR;
  }

  @Override
  public boolean shouldPromptForConfirmation() {
    return false;
  }

  @Override
  public PluginResult run() throws Throwable {
    ExemplarContext exemplarContext = managerContext.getExemplarContext();
    try {
      String[] buttonList =
          {"Current Step", "All Steps", "Current Step w/ File", "All Steps w/ File",
              "Cancel"};
      // The returned index matches the buttonList positions. Indexes 0 and 2 list only the active
      // step, 1 and 3 list every step of the protocol, 2 and 3 also write a file, and 4 cancels.
      int option = clientCallback.showOptionDialog("Selection Required",
          "Please select an option to continue...", buttonList,
          2);

      // Cancel still returns a successful result, but nothing is shown or written.
      if (option == 4) {
        return new PluginResult(true);
      } else {
        List<Step> entryList = new ArrayList<>();
        if (option == 0 || option == 2) {
          entryList.add((Step) exemplarContext.get(Step.ACTIVE_STEP));
        } else {
          entryList.addAll(((Protocol) exemplarContext.get(Protocol.ACTIVE_PROTOCOL)).getStepList());
        }

        // For example, option 3 gives all steps together with a file.
        boolean shouldPrintFile = option == 2 || option == 3;
        // Orders steps by getStepNumber. A null o1 sorts first, and a null o2 ranks after o1. If
        // comparing the numbers throws, for example because a step number is null, o1 is treated
        // as the smaller one.
        Collections.sort(entryList, new Comparator<Step>() {
          @Override
          public int compare(Step o1, Step o2) {
            if (o1 == null) {
              return -1;
            } else if (o2 == null) {
              return 1;
            }

            try {
              return o1.getStepNumber().compareTo(o2.getStepNumber());
            } catch (Exception e) {
              return -1;
            }
          }
        });

        builder = new StringBuilder();
        // The protocol is read here even for the single-step options, because the dependency
        // lookups and the file name both need it.
        Protocol prot = (Protocol) exemplarContext.get(Protocol.ACTIVE_PROTOCOL);
        // Each block starts with a separator line. Step properties are indented five spaces and
        // the items under them ten.
        for (Step step : entryList) {
          addLine("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
          addLine("Name: " + step.getName());
          addLine(StringUtil.getSpaces(5) + "Template Name: " + step.getTemplateName());
          addLine(StringUtil.getSpaces(5) + "ID: " + step.getActiveId());
          addLine(StringUtil.getSpaces(5) + "Template ID: " + step.getTemplateId());
          addLine(StringUtil.getSpaces(5) + "Type: " + step.getStepType());
          addLine(StringUtil.getSpaces(5) + "Data Type Names: " + step.getDataTypeNames());
          addLine(StringUtil.getSpaces(5) + "Status: " + step.getStatus());
          addLine(StringUtil.getSpaces(5) + "Order: " + step.getStepNumber());

          // The options, dependency, dependent-step and record sections are each printed only when
          // their collection is non-null and non-empty.
          Map<String, String> options = step.getOptions();
          if (options != null && !options.isEmpty()) {
            addLine(StringUtil.getSpaces(5) + "Options: ");
            for (Map.Entry<String, String> stepOpt : options.entrySet()) {
              addLine(StringUtil.getSpaces(10) + stepOpt.getKey() + " --- " + stepOpt.getValue());
            }
          }

          // This lists what getStepDependencies returns for the step, and the section below lists
          // what getDependentSteps returns. Both show each step's active ID and name.
          Collection<Step> dependencies = prot.getStepDependencies(step);
          if (dependencies != null && !dependencies.isEmpty()) {
            addLine(StringUtil.getSpaces(5) + "Dependencies: ");
            for (Step dependent : dependencies) {
              addLine(StringUtil.getSpaces(10) + "- [ID: " + dependent.getActiveId() + "] "
                  + dependent.getName());
            }
          }

          Collection<Step> dependents = prot.getDependentSteps(step);
          if (dependents != null && !dependents.isEmpty()) {
            addLine(StringUtil.getSpaces(5) + "Dependent Steps: ");
            for (Step dependent : dependents) {
              addLine(StringUtil.getSpaces(10) + "- [ID: " + dependent.getActiveId() + "] "
                  + dependent.getName());
            }
          }

          Collection<RecordModel> records = step.getRecords();
          if (records != null && !records.isEmpty()) {

            addLine(StringUtil.getSpaces(5) + "Attached Records: ");
            for (RecordModel record : records) {
              // Each record is shown by its record ID and its DataRecordName field value.
              addLine(StringUtil.getSpaces(10) + "- [ID: " + record.getRecordId() + "] "
                  + record.getField("DataRecordName"));
            }
          }

          Collection<RecordModel> selectedRecords = step.getSelectedRecords();
          if (selectedRecords != null && !selectedRecords.isEmpty()) {

            addLine(StringUtil.getSpaces(5) + "Selected Records: ");
            for (RecordModel record : selectedRecords) {
              addLine(StringUtil.getSpaces(10) + "- [ID: " + record.getRecordId() + "] "
                  + record.getField("DataRecordName"));
            }
          }
        }

        // A closing separator follows the last block, so even an empty step list produces one
        // line.
        addLine("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
        if (shouldPrintFile) {
          // All whitespace is removed from the protocol name. For example, "My Protocol" becomes
          // "MyProtocol_StepDetails.txt".
          String fileName = prot.getName().replaceAll("\\s", "");

          // String.getBytes() with no argument encodes using the platform default charset.
          clientCallback.writeBytes(builder.toString().getBytes(), fileName + "_StepDetails.txt");
        }
      }
    } catch (Exception e) {
      throw e;
    }

    return new PluginResult(true);
  }

  /**
   * Each line is added to the builder with a trailing newline and also sent to the client as its
   * own info message, so the lines are shown even when no file is written.
   */
  private void addLine(String lineToAdd) throws ServerException, RemoteException {
    builder.append(lineToAdd + "\n");
    clientCallback.displayInfo(lineToAdd);
  }
}
