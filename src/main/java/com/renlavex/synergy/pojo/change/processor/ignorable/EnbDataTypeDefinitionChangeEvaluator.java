/*
 * Marks a nested change as ignorable only when its change type is CHANGED and the changed
 * attribute is Addable or Importable. This evaluator never ignores any other change type.
 */
package com.renlavex.synergy.pojo.change.processor.ignorable;

import com.renlavex.synergy.pojo.change.SynergyChange;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EnbDataTypeDefinitionChangeEvaluator implements IgnorableChangeEvaluator {
	@Override
	public boolean shouldIgnore(String dataType, SynergyChange nestedChange) {
		switch (nestedChange.getChangeType()) {
		case CHANGED:
			return shouldIgnoreChangedValue(nestedChange);
		default:
			return false;
		}
	}
	
	private static final Set<String> IGNORABLE_ATTRIBUTES = new HashSet<>(List.of("Addable", "Importable"));
	
	private boolean shouldIgnoreChangedValue(SynergyChange nestedChange) {
		return IGNORABLE_ATTRIBUTES.contains(nestedChange.getChangedAttributeName());
	}
}
