/*
 * Links one selected record to records of a chosen data type, either as their parent or as their
 * child. ManageHiddenRecords supplies the data type and a relation code. If needed, the user is
 * asked which direction to use. The target records come from searchOrCreateDataRecords, and the
 * new links are then committed. Any missing input or empty result returns a false PluginResult
 * without committing.
 */
package com.renlavex.devplugins.tools.datarecord;

import com.renlavex.api.datarecord.DataRecord;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.devplugins.ToolType;
import com.renlavex.devplugins.buttons.DefaultButtonPluginForDataRecords;
import com.renlavex.devplugins.tools.maintoolbar.ManageHiddenRecords;
import com.renlavex.sapio.commons.collection.iterable.IterableUtil;
import com.renlavex.sapioutils.shared.managers.ManagerContext;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * Guides the user to link a record to a parent, or children, of some type.
 * <p/>
 * Only one record may be processed at a time.
 */
public class LinkRecords extends DefaultButtonPluginForDataRecords {

  public LinkRecords(ManagerContext managerContext) {
    super(managerContext);
  }

  @Override
  public String getToolName() {
    return "Link data records";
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
  public PluginResult run() throws Throwable {
    // Exactly one record must be selected. An empty selection or several records are rejected with
    // an error.
    if (IterableUtil.isBlank(this.dataRecordList) || dataRecordList.size() != 1) {
      this.displayError("Please select only one record.");
      return new PluginResult(false);
    }

    // The pair's key is the data type name and its value is a relation code. Code 0 adds the found
    // records as children of this record, code 2 asks the user, and any other value makes this
    // record a child of each found record.
    Pair<String, Integer> dataTypeAndRelationPair = ManageHiddenRecords.getDataTypeToUse(this.dataTypeName, this.getExemplarContext());

    String dataType;
    Integer relation;
    // The assignments inside the condition fill dataType and relation only when the pair, a
    // non-blank type and a non-null relation are all present.
    if (dataTypeAndRelationPair != null &&
        !StringUtils.isBlank(dataType = dataTypeAndRelationPair.getKey()) &&
        (relation = dataTypeAndRelationPair.getValue()) != null) {
      // The option index reuses the relation codes: choosing "Children" gives 0 and "Parents"
      // gives 1. A null answer ends the tool without changes.
      if (2 == relation) { // Ask for relation
        Integer option = clientCallback
            .showOptionDialog("Relation", "Should parents or children of " + this.dataMgmtServer.getDataTypeManager(this.user).getPluralDisplayName(dataType) + " be added",
                new String[]{"Children", "Parents"}, 0, true);
        if (option == null) {
          return new PluginResult(false);
        } else {
          relation = option;
        }
      }

      List<DataRecord> records = ManageHiddenRecords.searchOrCreateDataRecords(dataType, this.getExemplarContext());

      // An empty or null result from the search-or-create step stops here, before any link is
      // made.
      if (IterableUtil.isBlank(records)) return new PluginResult(false);

      if (0 == relation) {
        this.dataRecord.addChildren(records, this.user);
      } else {
        for (DataRecord record : records) {
          // When this record becomes the child, each found record adds it individually, using the
          // if-not-exists variant of the call.
          record.addChildIfNotExists(this.dataRecord, this.user);
        }
      }

      this.dataRecordManager.storeAndCommit("Linked records using dev tool.", this.clientCallback.getClientCallbackRMI(), this.user);
    } else {
      return new PluginResult(false);
    }
    return new PluginResult(true);
  }

  @Override
  public boolean shouldPromptForConfirmation() {
    return false;
  }
}
