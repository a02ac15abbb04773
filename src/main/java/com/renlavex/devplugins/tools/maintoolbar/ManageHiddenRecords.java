/*
 * Lets a user pick a data type, then either create new records of that type or query for existing
 * ones, and opens whatever records come back. run calls getDataTypeToUse with no parent type and
 * passes the chosen name to searchOrCreateDataRecords. That method asks whether to create or
 * query, then routes to createNewDataRecords or searchForDataRecords. Pending record changes are
 * stored and committed before the result is shown. The static helpers take an ExemplarContext
 * rather than instance fields, so they can be called without a plugin instance.
 */
package com.renlavex.devplugins.tools.maintoolbar;

import com.renlavex.api.datarecord.DataRecord;
import com.renlavex.api.datatype.DataTypeHierarchy;
import com.renlavex.api.datatype.TemporaryDataType;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.plugin.directive.DataRecordFormDirective;
import com.renlavex.api.plugin.directive.DataRecordTableDirective;
import com.renlavex.api.servermanager.DataTypeManager;
import com.renlavex.api.util.PopupType;
import com.renlavex.api.util.SearchCriteria;
import com.renlavex.devplugins.ToolType;
import com.renlavex.devplugins.buttons.DefaultButtonPlugin;
import com.renlavex.sapio.commons.collection.iterable.IterableUtil;
import com.renlavex.sapio.commons.comparator.AlphaIntegerStringComparator;
import com.renlavex.sapio.commons.exemplar.context.ExemplarContext;
import com.renlavex.sapioutils.shared.managers.ManagerContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.commons.lang3.tuple.Pair;

public class ManageHiddenRecords extends DefaultButtonPlugin {
	
	/**
	 * Relation codes returned as the second element of getDataTypeToUse's pair; they record how
	 * the chosen type relates to the parent type that was passed in.
	 */
	public static final int CHILD = 0;
	public static final int PARENT = 1;
	public static final int CHILD_AND_PARENT = 2; //Children of whom N records are also parents of.
	
	public ManageHiddenRecords(ManagerContext managerContext) {
		super(managerContext);
	}

	@Override
	public String getToolName() {
		return "Manage Hidden Records";
	}

	@Override
	public ToolType getToolType() {
		return ToolType.MAIN_TOOLBAR;
	}

	@Override
	public boolean shouldPromptForConfirmation() {
		return false;
	}

	@Override
	public PluginResult run() throws Throwable {
		Pair<String, Integer> dataTypeAndRelationPair = getDataTypeToUse(null, getExemplarContext()); //Entry point, so no record is given so just get a data type like normal.
		String dataType;
		// Stops without changes when the dialog was dismissed or no type could be offered; the
		// relation code in the pair is not used here because no parent type was given.
		if (dataTypeAndRelationPair == null || StringUtils.isBlank(dataType = dataTypeAndRelationPair.getKey())) {
			return new PluginResult(false);
		}
		List<DataRecord> records = searchOrCreateDataRecords(dataType, getExemplarContext());
		if (IterableUtil.isBlank(records)) {
			return new PluginResult(false);
		}
		// Commits whatever the dialogs left pending, such as records made by createNewDataRecords,
		// so the form or table shows stored records.
		if (user.hasPendingDataRecordChanges()) {
			dataRecordManager.storeAndCommit("Created records using dev tool.", clientCallback.getClientCallbackRMI(), user);
		}
		// One record opens in a form, more than one in a table.
		return new PluginResult(true, records.size() == 1 ? new DataRecordFormDirective(records.get(0)) : new DataRecordTableDirective(records));
	}

	public static List<DataRecord> searchOrCreateDataRecords(String dataType, ExemplarContext ctx) throws Throwable {
		DataTypeManager dtMan = ctx.getDataMgmtServer().getDataTypeManager(ctx.getUser());
		// Default index 1 preselects Query Existing; index 0 creates and any other index queries.
		Integer option = ctx.getClientCallback().showOptionDialog("Select an Option", "Would you like to create new or query for existing " + dtMan.getPluralDisplayName(dataType) + "?", new String[] {"Create New", "Query Existing"}, 1, true);
		// A null answer yields null, which run treats as nothing to show.
		if (option == null) {
			return null;
		}
		if (option == 0) {
			return createNewDataRecords(dataType, ctx);
		}
		return searchForDataRecords(dataType, ctx);
	}

	private static List<DataRecord> createNewDataRecords(String dataType, ExemplarContext ctx) throws Throwable {
		DataTypeManager dtMan = ctx.getDataMgmtServer().getDataTypeManager(ctx.getUser());
		// Loops until the user enters a count in range or cancels; a blank entry cancels, and
		// invalid input shows a warning and prompts again.
		while (true) {
			String numToAddStr = ctx.getClientCallback().showInputDialog("Enter the number of " + dtMan.getPluralDisplayName(dataType) + " to create:");
			if (StringUtils.isBlank(numToAddStr)) {
				return null;
			}
			if (!NumberUtils.isCreatable(numToAddStr)) {
				ctx.getClientCallback().displayPopup("Invalid input", "Please enter a number.", PopupType.Warning);
				continue;
			}
			// Fractions are truncated by intValue, so 2.9 creates 2 records; 1e3 parses to 1000
			// and fails the 1 to 500 range check below.
			Number num = NumberUtils.createNumber(numToAddStr);
			if (!(num.intValue() < 1 || num.intValue() > 500)) {
				int numToAdd = num.intValue();
				TemporaryDataType tempType = dtMan.getDataTypeDefinition(dataType).getTemporaryDataType(ctx.getUser());
				List<Map<String, Object>> fieldsList = new ArrayList<>();
				// A single record uses a field entry form; larger counts open a table prefilled
				// with numToAdd empty rows.
				if (numToAdd == 1) {
					fieldsList.add(ctx.getClientCallback().showFieldEntryDialog("Edit " + dtMan.getDisplayName(dataType), "", tempType, ctx.getUser()));
				} else {
					fieldsList = ctx.getClientCallback().showTableEntryDialog("Edit " + dtMan.getPluralDisplayName(dataType), "", tempType, Collections.nCopies(numToAdd, new HashMap<String, Object>()));
				}
				// An empty or missing result means nothing was entered, so no records are added.
				if (IterableUtil.isBlank(fieldsList)) {
					return null;
				}
				// Null and blank text values are dropped from each row so that unset fields are
				// left out of addDataRecords.
				fieldsList.forEach(fields -> fields.values().removeIf(v -> v == null || (v instanceof CharSequence && StringUtils.isBlank((CharSequence) v))));
				return ctx.getDataRecordManager().addDataRecords(dataType, fieldsList, ctx.getUser());
			} else {
				ctx.getClientCallback().displayPopup("Invalid input", "Please enter a number between 1 and 500.", PopupType.Warning);
				continue;
			}
		}
	}

	private static List<DataRecord> searchForDataRecords(String dataType, ExemplarContext ctx) throws Throwable {
		DataTypeManager dtMan = ctx.getDataMgmtServer().getDataTypeManager(ctx.getUser());
		// Allows multiple selection, every search type and a create-new choice in the selection
		// dialog.
		SearchCriteria searchCriteria = SearchCriteria.builder()
											.multiSelect(true)
											.enabledSearchTypeSet(EnumSet.allOf(SearchCriteria.SearchType.class))
											.showCreateNewOption(true)
											.build();
		return ctx.getClientCallback().showInputSelectionDialog(dataType, "Select " + dtMan.getPluralDisplayName(dataType), searchCriteria, ctx.getUser());
	}

	//Returns the Data Type name based on the selected Display Name. If no parent data type was entered, then all are included. If a parent data type was entered, then children and parents are only shown.
	public static Pair<String, Integer> getDataTypeToUse(String parentDataType, ExemplarContext ctx) throws Throwable {
		// Each option shows the display name followed by the type name in parentheses, which keeps
		// keys distinct even when two types share a display name.
		DataTypeManager dtMan = ctx.getDataMgmtServer().getDataTypeManager(ctx.getUser());
		Map<String, Integer> dataTypeToRelation = new HashMap<>(); //Let's keep track of if the data type is a child, parent, or both with the integers above so we can use them
		Map<String, String> displayToDataTypeName = new HashMap<>();
		// With no parent type every data type is listed and dataTypeToRelation stays empty, so the
		// returned relation is null.
		if (StringUtils.isBlank(parentDataType)) {
			for (String dataType : dtMan.getDataTypeNameList()) {
				displayToDataTypeName.put(dtMan.getDisplayName(dataType) + " (" + dataType + ")", dataType);
			}
		} else {
			// A missing hierarchy list is treated as empty.
			List<DataTypeHierarchy> children = ObjectUtils.defaultIfNull(dtMan.getDataTypeDefinition(parentDataType).getChildDataTypeHierarchyList(ctx.getUser()), new ArrayList<>());
			for (DataTypeHierarchy child : children) {
				String dataType = child.getChildDataTypeName();
				displayToDataTypeName.put(dtMan.getDisplayName(dataType) + " (" + dataType + ")", dataType);
				dataTypeToRelation.put(dataType, CHILD);
			}
			// Parents are processed after children, so a type already marked CHILD becomes
			// CHILD_AND_PARENT; a type that is both child and parent of the given type returns 2.
			List<DataTypeHierarchy> parents = ObjectUtils.defaultIfNull(dtMan.getDataTypeDefinition(parentDataType).getParentDataTypeHierarchyList(ctx.getUser()), new ArrayList<>());
			for (DataTypeHierarchy parent : parents) {
				String dataType = parent.getParentDataTypeName();
				displayToDataTypeName.put(dtMan.getDisplayName(dataType) + " (" + dataType + ")", dataType);
				if (dataTypeToRelation.containsKey(dataType)) { //Is it already a child?
					dataTypeToRelation.put(dataType, CHILD_AND_PARENT); //Yes so we need to put CHILD_AND_PARENT since data types can be both a parent and child.
				} else {
					dataTypeToRelation.put(dataType, PARENT);
				}
			}
		}
		// Returns null when there is nothing to offer, such as a parent type with neither children
		// nor parents.
		if (displayToDataTypeName.isEmpty()) {
			return null;
		}
		// Options are sorted with an alphabetic-then-integer comparator, and only the first
		// selected name is used.
		String displayName = IterableUtil.getFirstOrNull(ctx.getClientCallback().showListDialog("Select a Data Type", displayToDataTypeName.keySet().stream().sorted(AlphaIntegerStringComparator.ALPHA_INTEGER).collect(Collectors.toList()), false, ctx.getUser()));
		if (StringUtils.isBlank(displayName)) {
			return null;
		}
		String dataType = displayToDataTypeName.get(displayName);
		return Pair.of(dataType, dataTypeToRelation.get(dataType));
	}

}
