/*
 * Prompts for an active workflow id, defaulting to the current active workflow when there is one,
 * plus a character limit, then shows that workflow's preferences. The id comes back from
 * getPrefCriteria, is checked for null, and is passed as a string to getPreferences with scope
 * code 3 before showPreferences builds the table.
 */
package com.renlavex.devplugins.maintoolbar.releasableplugins.systemprefs;

import com.renlavex.api.datafielddefinition.LongFieldDefinition;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.sapioutils.shared.managers.ManagerContext;
import com.renlavex.sapioutils.shared.utilities.datadefinitions.TempFieldDefUtils;

import java.util.Map;

/**
 * Shows the workflow preferences for an entered active workflow id.
 */
public class WorkflowPrefLookup extends VeloxPrefLookupBase {

  public WorkflowPrefLookup(ManagerContext managerContext) {
    super(managerContext);
  }


  @Override
  public PluginResult run() throws Throwable {

    Long activeWorkflowId = null;

    if (activeWorkflow != null)
      activeWorkflowId = activeWorkflow.getActiveWorkflowId();

    LongFieldDefinition workflowIdDef = new LongFieldDefinition();
    TempFieldDefUtils.setDefFields(workflowIdDef, "ActiveWorkflowId", "Active Workflow Id", true, true);
    TempFieldDefUtils.setDefFormFields(workflowIdDef, "Pref Map Details", 0, 2, 0);
    // The default is the id as text, e.g. id 42 gives "42"; without an active workflow it is null
    // and the field starts empty.
    workflowIdDef.defaultValue = (activeWorkflowId == null ? null : String.valueOf(activeWorkflowId));

    Map<String, Object> prefFields = getPrefCriteria(workflowIdDef);
    if (prefFields == null) {
      return new PluginResult(false);
    }
    activeWorkflowId = (Long) prefFields.get("ActiveWorkflowId");
    Integer maxChars = (Integer) prefFields.get("MaxPrefChars");
    if (maxChars == null) {
      maxChars = Integer.MAX_VALUE;
    }

    // The id can still be empty after the dialog, so a null here shows an error and ends the run
    // as unsuccessful before any server call.
    if (activeWorkflowId == null) {
      clientCallback.displayError("You must specify a ActiveWorkflowId");
      return new PluginResult(false);
    }

    // 3 selects workflow preferences
    Map<String, String> workflowPrefs =
        dataMgmtServer.getSystemManager(user).getPreferences(3, String.valueOf(activeWorkflowId));

    showPreferences(workflowPrefs, maxChars);

    return new PluginResult(true);
  }
}
