/*
 * Filters synergy changes by dropping ignorable nested changes, then dropping any top-level change
 * left with no nested changes. Each nested change is matched in EVALUATORS by its own component
 * tag, and a new evaluator is built reflectively for it and given the parent's component tag as
 * the data type. Surviving changes get their nested list replaced in place, so the input objects
 * are modified.
 */
package com.renlavex.synergy.pojo.change.processor.ignorable;

import com.renlavex.synergy.pojo.change.SynergyChange;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class contains logic for the removal of ignorable changes on a synergy changes
 */
public class IgnorableChangeProcessor {
	
	
	private static final Map<String, Class<? extends IgnorableChangeEvaluator>> EVALUATORS = new HashMap<>();
	static {
		EVALUATORS.put("VeloxFieldDefinition", VeloxFieldDefinitionChangeEvaluator.class);
		EVALUATORS.put("EnbDataTypeDefinition", EnbDataTypeDefinitionChangeEvaluator.class);
	}
	
	private IgnorableChangeProcessor() {
		
	}
	
	public static Collection<SynergyChange> removeIgnorableSynergyChanges(Collection<SynergyChange> synergyChanges) {
		ArrayList<SynergyChange> finalChanges = new ArrayList<>(synergyChanges.size());
		
		for (SynergyChange synergyChange : synergyChanges) {
			List<SynergyChange> nestedChanges = synergyChange.getNestedChanges();
			nestedChanges = removeIgnorableNestedChanges(synergyChange.getSynergyComponentXmlTag(), nestedChanges);
			// A change whose nested list was null, empty or fully ignorable is left out of the
			// result.
			if (nestedChanges.isEmpty()) {
				continue;
			}
			synergyChange.setNestedChanges(nestedChanges);
			
			finalChanges.add(synergyChange);			
		}
		
		return finalChanges;
	}
	
	
	private static List<SynergyChange> removeIgnorableNestedChanges(String synergyComponentXmlTag, List<SynergyChange> nestedChanges) {
		ArrayList<SynergyChange> nestedChangesToKeep = new ArrayList<>();
		if (nestedChanges == null) {
			return nestedChangesToKeep;
		}
		for (SynergyChange nestedChange : nestedChanges) {
			if (shouldRemoveNestedChange(synergyComponentXmlTag, nestedChange)) {
				continue;
			}
			nestedChangesToKeep.add(nestedChange);
		}
		return nestedChangesToKeep;
	}
	
	private static boolean shouldRemoveNestedChange(String synergyComponentXmlTag, SynergyChange nestedChange) {
		try {
			if (!EVALUATORS.containsKey(nestedChange.getSynergyComponentXmlTag())) {
				return false;
			}
			Class<? extends IgnorableChangeEvaluator> evaluatorClass = EVALUATORS.get(nestedChange.getSynergyComponentXmlTag());
			// Needs a public no-argument constructor; any reflection or evaluator failure is
			// rethrown as UnsupportedOperationException.
			IgnorableChangeEvaluator evaluator = evaluatorClass.getConstructor().newInstance();
			return evaluator.shouldIgnore(synergyComponentXmlTag, nestedChange);			
		} catch (Exception err) {
			throw new UnsupportedOperationException(err);
		}
	}
}
