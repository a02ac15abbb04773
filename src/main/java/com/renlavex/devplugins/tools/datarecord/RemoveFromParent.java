/*
 * Removes every link from the selected records to parents of one data type picked by the user. run
 * lists the parent types defined for the selected records' data type, shown by display name. After
 * an OK/Cancel confirmation, it fetches each record's parents of the chosen type and regroups the
 * pairs by parent. It then calls removeChildren and commits. Every path returns a PluginResult
 * built from the pluginResult field.
 */
package com.renlavex.devplugins.tools.datarecord;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.renlavex.api.datarecord.DataRecord;
import com.renlavex.api.datatype.DataTypeParent;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.servermanager.DataTypeManager;
import com.renlavex.devplugins.ToolType;
import com.renlavex.devplugins.buttons.DefaultButtonPluginForDataRecords;
import com.renlavex.sapioutils.shared.managers.DataRecordUtilManager;
import com.renlavex.sapioutils.shared.managers.ManagerContext;
import com.renlavex.sapioutils.shared.utilities.ListUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RemoveFromParent extends DefaultButtonPluginForDataRecords {

  DataRecordUtilManager drum = null;
  boolean pluginResult = true;

  public RemoveFromParent(ManagerContext managerContext) {
    super(managerContext);
  }

  @Override
  public String getToolName() {
    return "Remove records from parents of type";
  }

  @Override
  public ToolType getToolType() {
    return ToolType.DATARECORD_TOOLBAR;
  }

  @Override
  public boolean shouldPromptForConfirmation() {
    return false;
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
  public PluginResult run() throws Throwable {

    List<DataTypeParent> parents =
        dataMgmtServer.getDataTypeManager(user).getDataTypeDefinition(dataTypeName).getDataTypeParentList();
    List<String> parentNames = new ArrayList<String>();
    for (DataTypeParent parent : parents) {
      String parentDataTypeName = parent.getParentDataTypeName();
      parentNames.add(parentDataTypeName);
    }

    // The map is keyed by display name. If two parent types share one display name, the later type
    // overwrites the earlier one and only that later type can be picked.
    Map<String, String> parentDisplayNameToDataTypeName = new HashMap<String, String>();
    DataTypeManager dataTypeMan = dataMgmtServer.getDataTypeManager(user);
    for (String parentDataTypeName : parentNames) {
      String displayName = dataTypeMan.getDisplayName(parentDataTypeName);
      parentDisplayNameToDataTypeName.put(displayName, parentDataTypeName);

    }

    // The choices come from a HashMap key set, so their order in the dialog is not fixed.
    List<Object> parentDisplayNames = new ArrayList<Object>(parentDisplayNameToDataTypeName.keySet());
    List<String> pickedParentTypes = clientCallback.showListDialog("Select the Parent Links to Sever",
        parentDisplayNames, false, user);
    // A null answer from the dialog ends the tool with nothing changed.
    if (pickedParentTypes == null) {
      return new PluginResult(pluginResult);
    }
    String displayNameOfParentType = ListUtils.getOne(pickedParentTypes, false);
    if (displayNameOfParentType == null) {
      return new PluginResult(pluginResult);
    }
    // The picked display name is turned back into its data type name through the map built above.
    String pickedParentType = parentDisplayNameToDataTypeName.get(displayNameOfParentType);

    String displayName = dataMgmtServer.getDataTypeManager(user).getDisplayName(pickedParentType);
    boolean cont = clientCallback.showOkCancelDialog("Are you sure?",
        "Sever ALL " + displayName + " Parent Links from these records?");
    // Choosing Cancel skips all removal and commit steps but still returns the same result.
    if (cont) {
      // The result is index-aligned with dataRecordList: entry i holds the parents of the chosen
      // type for record i.
      List<List<DataRecord>> parentList = dataRecordManager.getParentsOfType(dataRecordList, pickedParentType, user);
      // Grouping by parent lets each parent be handled once with all its affected children. The
      // HashMultimap also keeps any parent-child pair only once. For example, if C1 and C2 both
      // have parent P, this yields P with {C1, C2}.
      Multimap<DataRecord, DataRecord> parentsAndChildrenToRemove = HashMultimap.create();

      for (int i = 0; i < dataRecordList.size(); i++) {
        DataRecord child = dataRecordList.get(i);
        List<DataRecord> parentsOfType = parentList.get(i);
        for (DataRecord parent : parentsOfType) {
          parentsAndChildrenToRemove.put(parent, child);
        }
      }

      // Unpack the multimap into the parallel lists removeChildren expects
      List<DataRecord> resolvedParentList = new ArrayList<>();
      List<List<DataRecord>> resolvedChildList = new ArrayList<>();

      // Entry i of resolvedChildList lists the children to detach from entry i of
      // resolvedParentList, so both lists must be appended together.
      for (DataRecord parent : parentsAndChildrenToRemove.keySet()) {
        Collection<DataRecord> childrenToRemove = parentsAndChildrenToRemove.get(parent);
        ArrayList<DataRecord> childrenListToRemove = new ArrayList<>(childrenToRemove);
        resolvedParentList.add(parent);
        resolvedChildList.add(childrenListToRemove);
      }

      // The removals take effect only once the commit below succeeds.
      dataRecordManager.removeChildren(resolvedParentList, resolvedChildList, user);
      dataRecordManager.storeAndCommit("Severed Parent Links for Records.", clientCallback.getClientCallbackRMI(),
          user);
    }

    return new PluginResult(pluginResult);
  }

}
