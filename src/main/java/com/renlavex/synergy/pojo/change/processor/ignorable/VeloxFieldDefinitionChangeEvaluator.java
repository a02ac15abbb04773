/*
 * Decides whether a CHANGED nested field definition change can be ignored, using two lookup tables
 * built once in the static block. The first is keyed by the parent component tag passed as
 * dataType: under EnbDataTypeDefinition, an IndexForSearch change is ignored. The second is keyed
 * by the changed field name: for six fixed names, changes to IndexForSearch, Required or
 * IdentifierOrder are ignored. Any other change type is kept.
 */
package com.renlavex.synergy.pojo.change.processor.ignorable;

import com.renlavex.synergy.pojo.change.SynergyChange;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class VeloxFieldDefinitionChangeEvaluator implements IgnorableChangeEvaluator {
	@Override
	public boolean shouldIgnore(String dataType, SynergyChange nestedChange) {
		switch (nestedChange.getChangeType()) {
		case CHANGED:
			return shouldIgnoreChangedValue(dataType, nestedChange);
		default:
			return false;
		}
	}
	
	private static final Map<String, Set<String>> IGNORABLE_CHANGE_ATTRIBUTES = new HashMap<>();
	private static final Set<String> IGNORABLE_CHANGED_ATTRIBUTES_FOR_ENB_DATATYPE;
	private static final Map<String, Set<String>> IGNORABLE_CHANGED_ATTRIBUTES_BY_DATATYPE;
	static {
		List<String> generalAttributesToIgnore = List.of("IndexForSearch", "Required", "IdentifierOrder");
		// Each field gets its own HashSet copy of the same three attribute names.
		IGNORABLE_CHANGE_ATTRIBUTES.put("VELOXOWNER", new HashSet<>(generalAttributesToIgnore));
		IGNORABLE_CHANGE_ATTRIBUTES.put("VeloxCompletedBy", new HashSet<>(generalAttributesToIgnore));
		IGNORABLE_CHANGE_ATTRIBUTES.put("VeloxExperimentStatus", new HashSet<>(generalAttributesToIgnore));
		IGNORABLE_CHANGE_ATTRIBUTES.put("CreatedBy", new HashSet<>(generalAttributesToIgnore));
		IGNORABLE_CHANGE_ATTRIBUTES.put("RelatedNotebookExperiment", new HashSet<>(generalAttributesToIgnore));
		IGNORABLE_CHANGE_ATTRIBUTES.put("RelatedELNExperimentParent", new HashSet<>(generalAttributesToIgnore));
		
		IGNORABLE_CHANGED_ATTRIBUTES_FOR_ENB_DATATYPE = new HashSet<>(List.of("IndexForSearch"));
		IGNORABLE_CHANGED_ATTRIBUTES_BY_DATATYPE = new HashMap<>();
		IGNORABLE_CHANGED_ATTRIBUTES_BY_DATATYPE.put("EnbDataTypeDefinition", IGNORABLE_CHANGED_ATTRIBUTES_FOR_ENB_DATATYPE);
	}
	
	private boolean shouldIgnoreChangedValue(String dataType, SynergyChange nestedChange) {
		Set<String> ignorableAttributesForDataType = IGNORABLE_CHANGED_ATTRIBUTES_BY_DATATYPE.get(dataType);
		if (ignorableAttributesForDataType != null && ignorableAttributesForDataType.contains(nestedChange.getChangedAttributeName())) {
			return true;
		}
		// E.g. a Required change on CreatedBy is ignored under any parent tag, while a Required
		// change on an unlisted field is kept.
		Set<String> attributesToIgnore = IGNORABLE_CHANGE_ATTRIBUTES.get(nestedChange.getChangedObjectName());
		if (attributesToIgnore != null && attributesToIgnore.contains(nestedChange.getChangedAttributeName())) {
			return true;
		}
		return false;
	}
}
