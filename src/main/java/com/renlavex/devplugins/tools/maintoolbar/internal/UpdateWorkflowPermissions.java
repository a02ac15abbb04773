/*
 * Lets internal users export or replace the group access of workflows through a CSV file with one
 * row per workflow: its name, then one group name per column. The download path writes that layout
 * and then re-enters run so the option dialog shows again. The load path maps group names to IDs,
 * collects one group-ID list per named workflow, then sets the access on each workflow named in
 * the file and commits it. Each pass rebuilds the group maps from the server.
 */
package com.renlavex.devplugins.tools.maintoolbar.internal;

import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.user.UserGroup;
import com.renlavex.api.workflow.Workflow;
import com.renlavex.devplugins.ToolType;
import com.renlavex.devplugins.buttons.DefaultButtonPlugin;
import com.renlavex.sapioutils.shared.managers.ManagerContext;
import com.renlavex.devplugins.utils.CsvHelper;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Simple csv format to allow workflow permissions to be updated.
 * 
 */
public class UpdateWorkflowPermissions extends DefaultButtonPlugin {
  /**
   * Indices line up with the dialog buttons. Load (index 1) has no constant: any choice other than
   * DOWNLOAD or CANCEL falls through to the load path.
   */
  private final static String[] BUTTONS = { "Download", "Load", "Cancel" };
  private static int DOWNLOAD = 0, CANCEL = 2;
  
  public UpdateWorkflowPermissions(ManagerContext managerContext) {
    super(managerContext);
  }

  @Override
  public String getToolName() {
    return "Update Workflow Permissions with a CSV File";
  }

  @Override
  public ToolType getToolType() {
    return ToolType.MAIN_TOOLBAR_FOR_INTERNAL_USERS;
  }
  
  @Override
  public boolean shouldHideTool(){
    return true;
  }
  
  @Override
  public PluginResult run() throws Throwable {
    int choice = clientCallback.showOptionDialog("Select Option", "Would you like to download the current workflow permissions, load new permissions, or cancel?" , BUTTONS, DOWNLOAD);
    if (choice == CANCEL) {
      return new PluginResult();
    }
    if (choice == DOWNLOAD) {
      downloadWorkflowPermissions();
      // The nested run's result becomes this call's result. Each further download adds another
      // stack frame.
      return run();
    }
    
    String fileName = clientCallback.showFileDialog("Select a csv file with workflow names and groups", ".csv");
    // A blank file name returns an empty result before anything is read or changed.
    if (StringUtils.isBlank(fileName)) {
      return new PluginResult();
    }
    byte[] file = clientCallback.readBytes(fileName);
    List<String[]> rows = new CsvHelper().readCSV(new InputStreamReader(new ByteArrayInputStream(file)));

    // If two groups share a name, the later one in the list wins.
    Map <String, Integer> groupNameToId = new HashMap<>();
    for (UserGroup group : dataMgmtServer.getUserGroupManager(user).getUserGroupList(user)) {
      groupNameToId.put(group.getGroupName(), group.getGroupId());
    }
    
    Map<String, List<Integer>> workflowToGroupList = new HashMap<>();
    
    for (String[] row : rows) {
      // Skips empty rows, rows with a blank name and the heading row written by the download step.
      if (row.length == 0 || StringUtils.isBlank(row[0]) || row[0].contains("Workflow Name")) {
        continue;
      }
      List<String> groupsForWorkflow = new ArrayList<>();
      // Trims each group name and silently drops blank or unknown names. For example, with only
      // "Lab" defined, the row {"Intake", " Lab ", "Nope", ""} maps Intake to Lab's ID alone.
      for (int col = 1; col < row.length; col++) {
        String groupName = StringUtils.trim(row[col]);
        if (StringUtils.isBlank(groupName)) {
          continue;
        }
        if (!groupNameToId.containsKey(groupName)) {
          continue;
        }
        groupsForWorkflow.add(groupName.trim());
      }
      
      List<Integer> groupList = new ArrayList<>();
      for(String groupName:groupsForWorkflow){
        groupList.add(groupNameToId.get(groupName));
      }
      // row[0] is not trimmed, so it must match a workflow name exactly. A later row with the same
      // name replaces an earlier one, and a row with no known groups maps to an empty list.
      workflowToGroupList.put(row[0], groupList);
    }
    
    for (Workflow workflow : dataMgmtServer.getWorkflowManager(user).getWorkflowList(user)) {
      // Workflows missing from the file keep their current access.
      if (!workflowToGroupList.containsKey(workflow.getWorkflowName())) {
        continue;
      }
      
      // A workflow named in the file is all-access only when its row lists every group, the
      // way an all-access workflow is written out.
      workflow.setAllAccess(workflowToGroupList.get(workflow.getWorkflowName()).containsAll(groupNameToId.values()));
      workflow.setGroupIdList(workflowToGroupList.get(workflow.getWorkflowName()));
      workflow.commitChanges(user);
      displayInfo("Updated permissions on workflow: " + workflow.getWorkflowName()); 
    }
    
    return new PluginResult(true);
  }
  
  private void downloadWorkflowPermissions() throws Throwable {
    List<String[]> data = new ArrayList<>();
    
    // Layout is the workflow name followed by one group name per column, the same shape the load
    // step reads from column 1 onward; an all-access workflow lists every group. The heading text
    // is what the load step skips.
    String[] headings = { "Workflow Name", "Groups:" };
    data.add(headings);
    
    Map <Integer, String> groupIdToName = new HashMap<>();
    for (UserGroup group : dataMgmtServer.getUserGroupManager(user).getUserGroupList(user)) {
      groupIdToName.put(group.getGroupId(), group.getGroupName());
    }
    
    for (Workflow workflow : dataMgmtServer.getWorkflowManager(user).getWorkflowList(user)) {
      List<String> group = new ArrayList<>();
      group.add(workflow.getWorkflowName());
      // An all-access workflow lists every group in HashMap key order, so the column order of
      // groups is not fixed.
      for (Integer groupId : workflow.isAllAccess() ? groupIdToName.keySet() : workflow.getGroupIdList()) {
        group.add(groupIdToName.get(groupId));
      }
      data.add(group.toArray(new String[group.size()]));
    }
    byte[] bytes = new CsvHelper().writeCSV(data);
    clientCallback.writeBytes(bytes, "Workflow_Permissions.csv");    
  }

  @Override
  public boolean shouldPromptForConfirmation() {
    return true;
  }

}
