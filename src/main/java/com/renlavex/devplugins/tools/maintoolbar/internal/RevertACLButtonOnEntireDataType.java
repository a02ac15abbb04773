package com.renlavex.devplugins.tools.maintoolbar.internal;

import com.renlavex.api.access.DataRecordACL;
import com.renlavex.api.datafielddefinition.BooleanFieldDefinition;
import com.renlavex.api.datafielddefinition.DataFieldDefinitions;
import com.renlavex.api.datafielddefinition.LongFieldDefinition;
import com.renlavex.api.datafielddefinition.SelectionFieldDefinition;
import com.renlavex.api.datafielddefinition.StringFieldDefinition;
import com.renlavex.api.datarecord.DataRecord;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.util.ServerException;
import com.renlavex.devplugins.ToolType;
import com.renlavex.devplugins.buttons.DefaultButtonPlugin;
import com.renlavex.sapioutils.shared.managers.ManagerContext;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This will search a whole datatype for all datarecords in that datatype.
 * It will then check the ACL state of each data record.
 * If a data record has its ACL as own, it reverts it.
 */

public class RevertACLButtonOnEntireDataType extends DefaultButtonPlugin{
  //These are the field names used in the display definitions.
  public static final String SELECTED_FIELD = "SelectedField";                   //This is the id of the marked field for revert
  public static final String REC_ID_FIELD = "RecordIdField";                     //This is the id of the data record id
  public static final String IDENTIFIER_FIELD = "IdentifierField";               //this is the id of the name
  public static final String ACL_STATE_FIELD = "AclStateField";                  //this is the id of the acl state
  //Acl state of data records.
  public enum ACL_STATE{
    /**
     * Display names double as the text in the ACL state column and as the keys of its colour
     * mappings, so renaming one changes both.
     */
    DEFAULT("Default"), INHERITED("Inherited"), OWN("Own");
    public String displayName;
    private ACL_STATE(String displayName){
      this.displayName = displayName;
    }
    @Override
    public String toString() {
      return displayName;
    }
  }
  /**
   * Load all the data acl records in one go. 
   */
  public List<ACL_STATE> getAclStateForDataRecords(List<DataRecord> dataRecs) throws RemoteException, ServerException {
    //This will return a list of DataRecord Acl associated with data records you have 
    //previously passed.
    List<DataRecordACL> acls = dataRecordManager.getDataRecordACL(dataRecs, user);
    // The result is index-aligned with dataRecs: entry i is the state of dataRecs.get(i). It has
    // one entry per ACL returned, and run() relies on that alignment.
    List<ACL_STATE> ret = new ArrayList<ACL_STATE>();
    for (int i = 0; i < acls.size(); i++) {
      DataRecord rec = dataRecs.get(i);
      DataRecordACL acl = acls.get(i);
      /* if id 0 no record, -1 default*/
      if((acl.getAclId() == 0) || acl.getAclId() == -1) {
        ret.add(ACL_STATE.DEFAULT);
      //if id == baseRecId then its revert source.
      }else if(acl.getBaseRecordId() == rec.getRecordId()){
        // Only records in this state are picked for revert by run(). An ACL whose base record is
        // any other record is reported as inherited.
        ret.add(ACL_STATE.OWN);
      }else{
        ret.add(ACL_STATE.INHERITED);
      }
    }
    return ret;
  }

  public RevertACLButtonOnEntireDataType(ManagerContext managerContext) {
    super(managerContext);
  }

  @Override
  public String getToolName() {
    return "Revert ACL to default";
  }

  @Override
  public ToolType getToolType() {
    return ToolType.MAIN_TOOLBAR_FOR_INTERNAL_USERS;
  }

  @Override
  public PluginResult run() throws Throwable {
    List<String> picked = clientCallback.showListDialog(
        "Select DataType to reset the ACL for (returning it to auto inherit)", 
        dataMgmtServer.getDataTypeManager(user).getDataTypeNameList(), false, user);
    // A null or empty selection ends the tool unsuccessfully before any record is queried or
    // changed.
    if (picked == null || picked.isEmpty()){
      return new PluginResult(false);
    }
    // Only the first selected type name is used.
    List<DataRecord> dataRecordList = dataRecordManager.queryDataRecords(picked.get(0), null, user); //get DATARECORD LIST WITH STRING
    
    // All ACLs are loaded in one call. states.get(i) below assumes this list matches
    // dataRecordList index for index.
    List<ACL_STATE> states = getAclStateForDataRecords(dataRecordList);//LOAD ALL THE ACL
    List<DataRecord> dataRecordsToRevert = new ArrayList<DataRecord>();
    for(int i = 0; i < dataRecordList.size(); i++){
      Long recId = dataRecordList.get(i).getRecordId();
      DataRecord rec = dataRecordList.get(i);
      String aclStateStr = states.get(i).displayName;
      // Comparing display names gives the same result as comparing the constants, because each
      // constant has a distinct display name.
      if(ACL_STATE.OWN.displayName.equals(aclStateStr)){
        dataRecordsToRevert.add(rec);
      }
    }
    // The count covers only records in the Own state. If it is zero, confirming still runs the
    // revert and commit on an empty list.
    boolean cont = clientCallback.showOkCancelDialog("Resetting ACL", "You are about to reset "+
    dataRecordsToRevert.size() + " records. Are you sure?");
    if(!cont){
      return new PluginResult(false);
    }
    if(!clientCallback.showESignatureDialog("Sign off on the ACL reset.", "You must esign in order to continue with this action.", false, null, user)){
      return new PluginResult(false);
    }
    dataRecordManager.revertDataRecordACL(dataRecordsToRevert, user);
    // One commit covers every reverted record.
    dataRecordManager.storeAndCommit("Revert ACL for data record", clientCallback.getClientCallbackRMI(), user);
    return new PluginResult(true);
  }

  private List<Map<String, Object>> getFieldMapToDisplayFromRecords() throws RemoteException, ServerException{//display all datarecord
    List<Map<String, Object>> ret = new ArrayList<Map<String,Object>>();
    List<ACL_STATE> aclStates = getAclStateForDataRecords(dataRecordList);
    for (int i = 0; i < dataRecordList.size(); i++) {
      DataRecord rec = dataRecordList.get(i);
      ACL_STATE aclState = aclStates.get(i);
      Map<String, Object> fieldMap = new HashMap<String, Object>();
      /*
       * ret = list of map of string object
       * Field map = to display the record Id, Name, and state from record i and i acl state each row
       */
      fieldMap.put(REC_ID_FIELD, rec.getRecordId());
      fieldMap.put(IDENTIFIER_FIELD, rec.getName(user));
      fieldMap.put(ACL_STATE_FIELD, aclState.displayName);
      ret.add(fieldMap);
    }
    return ret;
  }

  private DataFieldDefinitions buildDisplayDefinitions(){
    // Every field below uses "RevertACLDisplay" as its data type and form name, matching this
    // definitions object. Orders 0 to 3 set the column order: selection, record id, name, state.
    DataFieldDefinitions aclDisplayDefs = new DataFieldDefinitions("RevertACLDisplay");
    BooleanFieldDefinition selectionField = new BooleanFieldDefinition();
    selectionField.dataFieldName = SELECTED_FIELD;
    selectionField.displayName = "Revert?";
    selectionField.dataTypeName = "RevertACLDisplay";
    selectionField.description = "Enable this to revert ACL on clicking OK.";
    selectionField.editable = true;
    selectionField.formName = "RevertACLDisplay";
    selectionField.order = 0;
    // Rows start unselected because the default value is the string "false".
    selectionField.defaultValue = "false";
    aclDisplayDefs.set(selectionField);
    //as these are not editable (none of them).
    LongFieldDefinition recIdField = new LongFieldDefinition();
    recIdField.dataFieldName = REC_ID_FIELD;
    recIdField.displayName = "Record ID";
    recIdField.dataTypeName = "RevertACLDisplay";
    recIdField.editable = false;
    recIdField.formName = "RevertACLDisplay";
    recIdField.order = 1;
    aclDisplayDefs.set(recIdField);
    StringFieldDefinition identifierField = new StringFieldDefinition();
    identifierField.dataFieldName = IDENTIFIER_FIELD;
    identifierField.displayName = "Data Record Name";
    identifierField.dataTypeName = "RevertACLDisplay";
    identifierField.editable = false;
    identifierField.formName = "RevertACLDisplay";
    identifierField.order = 2;
    aclDisplayDefs.set(identifierField);
    SelectionFieldDefinition stateField = new SelectionFieldDefinition();
    stateField.dataFieldName = ACL_STATE_FIELD;
    stateField.displayName = "ACL State";
    stateField.dataTypeName = "RevertACLDisplay";
    stateField.editable = false;
    stateField.formName = "RevertACLDisplay";
    stateField.order = 3;
    //color mapping to make your data more visual.
    stateField.addColorMapping(ACL_STATE.DEFAULT.displayName, "#008000");  //green RGB
    stateField.addColorMapping(ACL_STATE.OWN.displayName, "#800080");  //purple RGB
    stateField.addColorMapping(ACL_STATE.INHERITED.displayName, "#0000A0");//blue RGB
    aclDisplayDefs.set(stateField);
    return aclDisplayDefs;
  }



  /**
   * Return true or false to if you should show warning as popup before enabling the button.
   */
  @Override
  public boolean shouldPromptForConfirmation() {
    // Returns true, so a confirmation prompt comes before this tool, which rewrites ACLs across a
    // whole data type.
    return true;
  }
}
