/*
 * Shows the ACL state of the selected data records and lets the user revert ACLs set on a record
 * itself. getAclStateForDataRecords sorts each record into Default, Inherited or Own, using the
 * ACL that the record manager returns for it. With one record selected, run asks a yes/no question
 * only when the state is Own, and then reverts that record. With several records selected, run
 * shows a table built from buildDisplayDefinitions and getFieldMapToDisplayFromRecords, and
 * reverts the toggled rows whose state is Own. A revert is saved only by the storeAndCommit call
 * that follows it.
 */
package com.renlavex.devplugins.tools.datarecord;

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
import com.renlavex.devplugins.buttons.DefaultButtonPluginForDataRecords;
import com.renlavex.sapioutils.shared.managers.DataRecordUtilManager;
import com.renlavex.sapioutils.shared.managers.ManagerContext;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RevertACLButton extends DefaultButtonPluginForDataRecords {
	/**
	 * These four keys name the table columns. The same strings are the keys in each row map and
	 * the dataFieldName of each field definition, so changing only one side breaks the lookups in
	 * run.
	 */
	public static final String SELECTED_FIELD = "SelectedField";
	public static final String REC_ID_FIELD = "RecordIdField";
	public static final String IDENTIFIER_FIELD = "IdentifierField";
	public static final String ACL_STATE_FIELD = "AclStateField";

	public enum ACL_STATE {
		DEFAULT("Default"), INHERITED("Inherited"), OWN("Own");

		/**
		 * The display name is what toString prints in dialog text. It is also the value stored in
		 * the state column, which run compares against OWN's display name and which the column
		 * colors are keyed on.
		 */
		public String displayName;

		private ACL_STATE(String displayName) {
			this.displayName = displayName;
		}

		@Override
		public String toString() {
			return displayName;
		}
	}

	/**
	 * Gets the ACL state for a list of data records
	 * 
	 * @param dataRecs
	 *            List of data records to get the ACL state for
	 * @return List of ACL_STATE of each input data records, in the same order
	 */
	public List<ACL_STATE> getAclStateForDataRecords(List<DataRecord> dataRecs) throws RemoteException, ServerException {
		List<DataRecordACL> acls = dataRecordManager.getDataRecordACL(dataRecs, user);
		List<ACL_STATE> ret = new ArrayList<ACL_STATE>();

		// The loop runs over the returned ACL list and reads dataRecs at the same index i, so the
		// result depends on the ACLs coming back one per record, in input order.
		for (int i = 0; i < acls.size(); i++) {
			DataRecord rec = dataRecs.get(i);
			DataRecordACL acl = acls.get(i);
			// ACL ids 0 and -1 mean the record is not under any custom ACL
			if (acl.getAclId() == 0L || acl.getAclId() == -1L) {
				ret.add(ACL_STATE.DEFAULT);
			} else {
				// A custom ACL whose base record id equals the record's own id was set on this
				// record, which gives Own; any other base record gives Inherited. For example,
				// record 42 with base record 42 is Own, and record 42 with base record 7 is
				// Inherited.
				if (acl.getBaseRecordId() == rec.getRecordId()) {
					ret.add(ACL_STATE.OWN);
				} else {
					ret.add(ACL_STATE.INHERITED);
				}
			}
		}

		return ret;
	}

	public RevertACLButton(ManagerContext managerContext) {
		super(managerContext);
	}

	@Override
	public String getToolName() {
		return "Show or revert ACL status";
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

	@Override
	public PluginResult run() throws Throwable {
		// Single record mode
		if (dataRecordList.size() == 1) {
			// In single-record mode only the Own state leads to a prompt. Default and Inherited
			// records have no ACL of their own to revert, so they get an info message instead.
			ACL_STATE aclState = getAclStateForDataRecords(Arrays.asList(dataRecord)).iterator().next();
			if (aclState != ACL_STATE.DEFAULT && aclState != ACL_STATE.INHERITED) {
				boolean proceed = clientCallback.showYesNoDialog("Revert ACL?", "This record has ACL state of " + aclState + ". Do you want to revert?");
				if (proceed) {
					dataRecord.revertDataRecordACL(user);
					// The revert on the record takes effect only after this storeAndCommit call;
					// the result is true only when the user agreed and the commit ran.
					dataRecordManager.storeAndCommit("Revert ACL for data record", clientCallback.getClientCallbackRMI(), user);
					return new PluginResult(true);
				} else
					return new PluginResult(false);
			} else {
				displayInfo("This record already have ACL state " + aclState + " and does not need to be reverted.");
				return new PluginResult(false);
			}
		}

		// Multiple record selection mode
		DataFieldDefinitions defs = buildDisplayDefinitions();
		// One row is built per record, in dataRecordList order, holding the record id, name and
		// state display name. The rows have no selection value, so the selection column starts at
		// its default.
		List<Map<String, Object>> fieldMapList = getFieldMapToDisplayFromRecords();

		List<Map<String, Object>> response = clientCallback.showTableEntryDialog("Review ACL State Revert ACL",
				"The ACL state of each record is shown here. To revert ACL for a record, toggle the selected toggle on the left of the table then click OK."
						+ "<br/><br/>Default State: Record is not under any custom ACL, no need to revert. "
						+ "<br/>Inherited: Record ACL is applied due to application of a recursive ACL of one or more ancestors."
						+ "<br/>Own: Record ACL is applied on this record." + "<br/><br/>Reverting an ACL will cause an OWN ACL state to become Inherited. "
						+ "If there is nothing to inherit then it will fall back to Default state.",
				defs, fieldMapList);

		// Ignore if cancel
		if (response == null)
			return new PluginResult(false);

		// The dialog returns plain row maps, so the record id column is used to find the matching
		// DataRecord again.
		Map<Long, DataRecord> recsByRecId = DataRecordUtilManager.mapRecordsByRecordId(this.dataRecordList);
		List<DataRecord> dataRecordsToRevert = new ArrayList<DataRecord>();

		for (Map<String, Object> fieldMap : response) {
			if ((Boolean) fieldMap.get(SELECTED_FIELD)) {
				Long recordId = (Long) fieldMap.get(REC_ID_FIELD);
				DataRecord rec = recsByRecId.get(recordId);
				String aclStateStr = (String) fieldMap.get(ACL_STATE_FIELD);
				// The state string is the value in the non-editable column, worked out before the
				// dialog opened. A selected row that is not Own gets a warning and is skipped, and
				// the loop goes on to the other rows.
				if (!ACL_STATE.OWN.displayName.equals(aclStateStr)) {
					displayWarning("The record RecordId=" + recordId + " does does not have own ACL to revert.");
				} else {
					dataRecordsToRevert.add(rec);
				}
			}
		}

		// All collected Own records are reverted in one call and committed once, after the loop
		// has finished.
		dataRecordManager.revertDataRecordACL(dataRecordsToRevert, user);
		dataRecordManager.storeAndCommit("Revert ACL for data record", clientCallback.getClientCallbackRMI(), user);
		
		return new PluginResult(true);
	}

	private List<Map<String, Object>> getFieldMapToDisplayFromRecords() throws RemoteException, ServerException {
		List<Map<String, Object>> ret = new ArrayList<Map<String, Object>>();
		List<ACL_STATE> aclStates = getAclStateForDataRecords(this.dataRecordList);
		for (int i = 0; i < dataRecordList.size(); i++) {
			DataRecord rec = dataRecordList.get(i);
			ACL_STATE aclState = aclStates.get(i);
			Map<String, Object> fieldMap = new HashMap<String, Object>();
			fieldMap.put(REC_ID_FIELD, rec.getRecordId());
			fieldMap.put(IDENTIFIER_FIELD, rec.getName(user));
			fieldMap.put(ACL_STATE_FIELD, aclState.displayName);
			ret.add(fieldMap);
		}
		return ret;
	}

	/**
	 * The columns are ordered by their order values, 0 to 3. Only the selection toggle is
	 * editable, and it defaults to "false", so a record is reverted only if the user toggles it.
	 */
	private DataFieldDefinitions buildDisplayDefinitions() {
		DataFieldDefinitions aclDisplayDefs = new DataFieldDefinitions("RevertACLDisplay");
		BooleanFieldDefinition selectionField = new BooleanFieldDefinition();
		selectionField.dataFieldName = SELECTED_FIELD;
		selectionField.displayName = "Revert?";
		selectionField.dataTypeName = "RevertACLDisplay";
		selectionField.description = "Enable this to revert ACL on clicking OK.";
		selectionField.editable = true;
		selectionField.formName = "RevertACLDisplay";
		selectionField.order = 0;
		selectionField.defaultValue = "false";
		aclDisplayDefs.set(selectionField);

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

		// The color keys are the enum display names, which match the strings written into the
		// state column when the rows are built.
		stateField.addColorMapping(ACL_STATE.DEFAULT.displayName, "#008000");
		stateField.addColorMapping(ACL_STATE.OWN.displayName, "#800080");
		stateField.addColorMapping(ACL_STATE.INHERITED.displayName, "#0000A0");
		aclDisplayDefs.set(stateField);
		return aclDisplayDefs;
	}
}
