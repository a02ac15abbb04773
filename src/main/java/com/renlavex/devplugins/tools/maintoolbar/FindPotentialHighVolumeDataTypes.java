/*
 * Suggests data types that could be converted to high volume, along with their Ancestors and
 * DataRecordRef row counts. A recursive check walks each type's children and marks a type as
 * existing or possible when it is already high volume, or when it has at most one parent that is
 * not under-many and every descendant qualifies. Qualifying types enter an insertion-ordered set
 * as their checks succeed, so children appear before their parents; that is the order the report
 * gives. Row counts are queried once per type and cached in a shared map, and each line follows
 * its first parent while that parent also qualifies.
 */
package com.renlavex.devplugins.tools.maintoolbar;

import com.renlavex.api.datatype.DataTypeDefinition;
import com.renlavex.api.datatype.DataTypeHierarchy;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.servermanager.DataTypeManager;
import com.renlavex.api.sqlbuilder.Aggregate;
import com.renlavex.api.sqlbuilder.Column;
import com.renlavex.api.sqlbuilder.SqlBuilder;
import com.renlavex.api.sqlbuilder.Table;
import com.renlavex.api.util.PopupType;
import com.renlavex.api.util.ServerException;
import com.renlavex.devplugins.ToolType;
import com.renlavex.devplugins.buttons.DefaultButtonPlugin;
import com.renlavex.sapioutils.shared.managers.ManagerContext;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Tool that will recommend data types that should be considered to run high volume conversion on, based on their
 * hierarchy, and reports their Ancestors and DataRecordRef row counts.
 */
public class FindPotentialHighVolumeDataTypes extends DefaultButtonPlugin {

	public FindPotentialHighVolumeDataTypes(ManagerContext managerContext) {
		super(managerContext);
	}

	@Override
	public String getToolName() {
		return "Find Potential High Volume Data Types in System";
	}

	@Override
	public ToolType getToolType() {
		return ToolType.MAIN_TOOLBAR;
	}

	@Override
	public PluginResult run() throws Throwable {
		DataTypeManager dataTypeManager = dataMgmtServer.getDataTypeManager(user);
		List<DataTypeDefinition> dataTypeDefinitionList = dataTypeManager.getDataTypeDefinitionList();
		// Lets the recursion turn a child hierarchy's type name back into its definition.
		Map<String, DataTypeDefinition> dataTypeDefinitionMap = new HashMap<String, DataTypeDefinition>();
		for (DataTypeDefinition dataTypeDefinition: dataTypeDefinitionList) {
			dataTypeDefinitionMap.put(dataTypeDefinition.getDataTypeName(), dataTypeDefinition);
		}
		
		// Insertion order is kept so the report lists types in the order their checks completed,
		// leaves and children before parents.
		Set<DataTypeDefinition> hvdtSuggestions = new LinkedHashSet<DataTypeDefinition>();
		// Type names already evaluated, so shared subtrees are checked once per run.
		Set<String> processed = new HashSet<String>();
		// Types known to qualify, whether already high volume or suggested. The recursion and the
		// parent chain in the report both read this map.
		Map<String, DataTypeDefinition> existingOrPossibleHvdts = new HashMap<String, DataTypeDefinition>();
		// Cache of (Ancestor rows, DataRecordRef rows) per type name.
		Map<String, Pair<Long, Long>> refTableImpacts = new HashMap<String, Pair<Long, Long>>();

		for (DataTypeDefinition dataTypeDefinition: dataTypeDefinitionList) {
			isExistingOrPossibleHvdt(dataTypeDefinition, existingOrPossibleHvdts, processed, dataTypeDefinitionMap, hvdtSuggestions);
		}
		
		if (hvdtSuggestions.isEmpty()) {
			clientCallback.displayPopup(null, "No potential high volume data types found in system.", PopupType.Info);
		} else {
			clientCallback.displayInfo("Potential High Volume Data Types have been found in the system.  The following data types could be considered for high volume data type conversion in the following order:");
			StringBuilder sb =  new StringBuilder();
			StringBuilder aetherRecordSb =  new StringBuilder();
			
			for (DataTypeDefinition dataTypeDefinition : hvdtSuggestions) {
				// Parentless types are given zero counts up front, so no count query runs for
				// them, and they are reported separately.
				if (dataTypeDefinition.getParentDataTypeHierarchyList(user).size() == 0) {
					refTableImpacts.put(dataTypeDefinition.getDataTypeName(), Pair.of(0L, 0L));
					aetherRecordSb.append(" - ").append(getDataTypeString(dataTypeDefinition, existingOrPossibleHvdts, refTableImpacts)).append("\n");
				} else {
					sb.append(" - ").append(getDataTypeString(dataTypeDefinition, existingOrPossibleHvdts, refTableImpacts)).append("\n");
				}
			}
			
			clientCallback.displayInfo(sb.toString());
			
			if (aetherRecordSb.length() > 0) {
				clientCallback.displayInfo("The following data types have no parents but could still potentially be considered for high volume data type conversion, but it would not affect the Ancestor table size:");
				clientCallback.displayInfo(aetherRecordSb.toString());
			}
		}
		
		
		
		return new PluginResult();
	}
	
	/**
	 * Builds one report line: the display and type names, an extension marker and the cached row
	 * counts. When the first parent hierarchy's parent also qualifies, it recurses to append that
	 * parent's line after an arrow, so a leaf can print a whole qualifying ancestor chain.
	 */
	private String getDataTypeString(DataTypeDefinition dataTypeDefinition, Map<String, DataTypeDefinition> existingOrPossibleHvdts, Map<String, Pair<Long, Long>> refTableImpacts
			) throws ServerException, RemoteException {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(dataTypeDefinition.getDisplayName(user) + " (" + dataTypeDefinition.getDataTypeName() + ")");
		if (dataTypeDefinition.isExtensionType(user)) {
			stringBuilder.append(" [EXTENSION TYPE]");
		}
		
		Pair<Long, Long> refTableCounts = retrieveRefTableImpacts(dataTypeDefinition, refTableImpacts);
		
		stringBuilder.append(" (Ancestor Rows: ").append(refTableCounts.getLeft()).append(" DataRecordRef Rows: ").append(refTableCounts.getRight()).append(")");
		
		List<DataTypeHierarchy> dataTypeHierarchies = dataTypeDefinition.getParentDataTypeHierarchyList(user);
		if (dataTypeHierarchies.size() > 0 && existingOrPossibleHvdts.containsKey(dataTypeHierarchies.get(0).getParentDataTypeName())) {
			stringBuilder.append(" ----HAS PARENT----> ").append(getDataTypeString(existingOrPossibleHvdts.get(dataTypeHierarchies.get(0).getParentDataTypeName()), existingOrPossibleHvdts, refTableImpacts));
		}
		
		return stringBuilder.toString();
	}

	/**
	 * Returns the cached counts for the type or runs two count queries and caches the result. The
	 * queries count joined Ancestors and DataRecordRef rows whose RecordId belongs to this type's
	 * table. For example, 3 records with 2 ancestor rows each give an Ancestor count of 6.
	 */
	private Pair<Long, Long> retrieveRefTableImpacts(DataTypeDefinition dataTypeDefinition, Map<String, Pair<Long, Long>> refTableImpacts) throws RemoteException, ServerException {
		if (refTableImpacts.containsKey(dataTypeDefinition.getDataTypeName())) {
			return refTableImpacts.get(dataTypeDefinition.getDataTypeName());
		} else {
			Table table = new Table(dataTypeDefinition.getDataTypeName());
			Column table_recordId = new Column(table, "RecordId");
			
			Table ancestors = new Table("Ancestors");
			Column ancestors_recordId = new Column(ancestors, "RecordId");
			Column ancestors_ancestorIdCount = Aggregate.count(new Column(ancestors, "AncestorId"));
			
			Table dataRecordRef = new Table("DataRecordRef");
			Column dataRecordRef_recordId = new Column(dataRecordRef, "RecordId");
			Column dataRecordRef_parentRecordIdCount = Aggregate.count(new Column(dataRecordRef, "ParentRecordId"));
		
			SqlBuilder ancestorSqlBuilder = new SqlBuilder();
			ancestorSqlBuilder.select(ancestors_ancestorIdCount).from(table).innerJoin(ancestors).on(table_recordId.equalTo(ancestors_recordId));
			List<Map<Column, Object>> ancestorResults = dataRecordManager.queryDatabase(ancestorSqlBuilder, user);
			
			Long ancestorCount = 0L;
			// With no result row, the count stays 0.
			if (ancestorResults.size() > 0) {
				ancestorCount = (Long) ancestorResults.get(0).get(ancestors_ancestorIdCount);
			}
			
			SqlBuilder parentSqlBuilder = new SqlBuilder();
			parentSqlBuilder.select(dataRecordRef_parentRecordIdCount).from(table).innerJoin(dataRecordRef).on(table_recordId.equalTo(dataRecordRef_recordId));
			List<Map<Column, Object>> parentResults = dataRecordManager.queryDatabase(parentSqlBuilder, user);
			
			Long parentCount = 0L;
			if (parentResults.size() > 0) {
				parentCount = (Long) parentResults.get(0).get(dataRecordRef_parentRecordIdCount);
			}
			
			Pair<Long, Long> refTableCounts = Pair.of(ancestorCount, parentCount);
			refTableImpacts.put(dataTypeDefinition.getDataTypeName(), refTableCounts);
			
			return refTableCounts;
		}
	}
	
	/**
	 * Returns whether the type is already high volume or could become so, recording suggestions as
	 * it goes. A type fails if it is an Enb data type, has more than one parent hierarchy, has a
	 * single parent marked under-many, or has any child that fails.
	 */
	private boolean isExistingOrPossibleHvdt(DataTypeDefinition dataTypeDefinition, Map<String, DataTypeDefinition> existingOrPossibleHvdts, Set<String> processed, Map<String, DataTypeDefinition> dataTypeDefinitionMap, Set<DataTypeDefinition> hvdtSuggestions) throws RemoteException, ServerException {
		// On a repeat visit the earlier outcome is read back from the map. A type that failed, or
		// whose check has not yet finished, is absent and so reads as false.
		if (!processed.add(dataTypeDefinition.getDataTypeName())) {
			// since already processed, just cheat and say yes/no based on whether the data type definition is contained in the already processed map
			return existingOrPossibleHvdts.containsKey(dataTypeDefinition.getDataTypeName());
		}
		
		// Existing high-volume types qualify for their parents' checks but are never added as
		// suggestions.
		if (dataTypeDefinition.isHighVolume(user)) {
			existingOrPossibleHvdts.put(dataTypeDefinition.getDataTypeName(), dataTypeDefinition);
			return true;
		} else if (dataTypeDefinition.isEnbDataType()) {
			return false;
		} else {
			List<DataTypeHierarchy> parentHierarchyList = dataTypeDefinition.getParentDataTypeHierarchyList(user);
			if (parentHierarchyList != null && parentHierarchyList.size() > 1) {
				return false;
			} else if (parentHierarchyList != null && parentHierarchyList.size() > 0 && parentHierarchyList.get(0).isUnderMany()) {
				return false;
			} else {
				List<DataTypeHierarchy> childHierarchyList = dataTypeDefinition.getChildDataTypeHierarchyList(user);
				// A leaf has no children to check, so it is suggested at once. The later add at
				// the end of the method is then a no-op in the set and leaves its position
				// unchanged.
				if (childHierarchyList == null || childHierarchyList.isEmpty()) {
					// leaf node, suggest to follow up on
					hvdtSuggestions.add(dataTypeDefinition);
					// this will indicate that this leaf node is already allowed to be considered for hvdt and therefore we can make the recursion quicker
					existingOrPossibleHvdts.put(dataTypeDefinition.getDataTypeName(), dataTypeDefinition);
				}
				
				if (childHierarchyList != null) {
					for (DataTypeHierarchy childHierarchy : childHierarchyList) {
						// The first failing child stops the loop. Children already accepted stay
						// in the suggestion set even though this parent is not added.
						if (!isExistingOrPossibleHvdt(dataTypeDefinitionMap.get(childHierarchy.getChildDataTypeName()), existingOrPossibleHvdts, processed, dataTypeDefinitionMap, hvdtSuggestions)) {
							return false;
						}
					}
				}
				
				// The parent is added only after all of its children, which gives the
				// child-before-parent order of the report.
				hvdtSuggestions.add(dataTypeDefinition);
				existingOrPossibleHvdts.put(dataTypeDefinition.getDataTypeName(), dataTypeDefinition);
				return true;
			}
		}
	}
	
	@Override
	public boolean shouldPromptForConfirmation() {
		return false;
	}
}
