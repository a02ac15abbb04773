/*
 * Orders two data type definition changes, first by changed object name and then, for the same
 * data type, by their nested changes whose component tags have custom comparators in
 * ApplyChangesSortOrder.COMPONENT_COMPARATORS. Those nested changes are grouped by tag, paired by
 * position and compared through the shared SynergyChangeComparator.APPLY_CHANGES_COMPARATOR. The
 * first nonzero pair result decides; otherwise the default SynergyChangeAndRecord order applies.
 */
package com.renlavex.synergy.pojo.change.compare.apply;

import com.renlavex.synergy.pojo.change.SynergyChange;
import com.renlavex.synergy.pojo.change.SynergyChangeAndRecord;
import com.renlavex.synergy.pojo.change.compare.ApplyChangesSortOrder;
import com.renlavex.synergy.pojo.change.compare.SynergyChangeComparator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class ApplyChangeDataTypeDefinitionComparator implements ApplyChangeComponentComparator {
	@Override
	public int compare(SynergyChangeAndRecord change1, SynergyChangeAndRecord change2) {		
		String dataType1 = change1.getSynergyChange().getChangedObjectName();
		String dataType2 = change2.getSynergyChange().getChangedObjectName();
		// Changes to different data types are ordered by data type name.
		if (!StringUtils.equals(dataType1, dataType2)) {
			return StringUtils.compare(dataType1, dataType2);
		}
		// Nested changes whose tags lack a custom comparator are dropped here, so they can never
		// decide the order.
		Map<String, Collection<SynergyChange>> nestedChangesWithCustomComparators1 = getNestedChangesWithCustomComparators(change1.getSynergyChange().getNestedChanges());
		Map<String, Collection<SynergyChange>> nestedChangesWithCustomComparators2 = getNestedChangesWithCustomComparators(change2.getSynergyChange().getNestedChanges());

		// With nothing to pair on one side, the nested changes cannot decide, so the default order
		// is used.
		if (nestedChangesWithCustomComparators1.isEmpty() || nestedChangesWithCustomComparators2.isEmpty()) {
			return change1.compareTo(change2);
		}
		// Tags are visited in HashMap order, so when both changes share several tags, the first
		// tag reached with a nonzero pair wins.
		for (String componentTag1 : nestedChangesWithCustomComparators1.keySet()) {
			if (!nestedChangesWithCustomComparators2.containsKey(componentTag1)) {
				continue;
			}
			Iterator<SynergyChange> nestedChangesIterator2 = nestedChangesWithCustomComparators2.get(componentTag1).iterator();
			// Pairs go by position within each tag's list; with lists of 3 and 2, only the first
			// two pairs are compared and the third change is skipped.
			for (SynergyChange nestedChange1 : nestedChangesWithCustomComparators1.get(componentTag1)) {
				if (!nestedChangesIterator2.hasNext()) {
					break;
				}
				SynergyChange nestedChange2 = nestedChangesIterator2.next();
				SynergyChangeAndRecord nestedChangeAndRecord1 = SynergyChangeAndRecord.from(nestedChange1);
				SynergyChangeAndRecord nestedChangeAndRecord2 = SynergyChangeAndRecord.from(nestedChange2);
				
				// A nested DataTypeLayout pair gets the deletions-last rule; a nested
				// DataTypeDefinition pair comes back into this method.
				int result = SynergyChangeComparator.APPLY_CHANGES_COMPARATOR.compare(nestedChangeAndRecord1, nestedChangeAndRecord2);
				
				if (result != 0) {
					return result;
				}
			}
		}		
		
		// Reached when every compared pair was equal or no tag appeared on both sides.
		return change1.compareTo(change2);
	}
	
	/**
	 * Groups nested changes by component tag, keeping only tags in COMPONENT_COMPARATORS and
	 * preserving input order within each group. A null or empty input gives an empty map.
	 */
	private Map<String, Collection<SynergyChange>> getNestedChangesWithCustomComparators(Collection<SynergyChange> nestedChanges) {
		if (nestedChanges == null) {
			return new HashMap<>();
		}
		HashMap<String, Collection<SynergyChange>> changesWithCustomComparators = new HashMap<>(nestedChanges.size());
		
		for (SynergyChange change : nestedChanges) {
			String componentTag = change.getSynergyComponentXmlTag();
			if (!ApplyChangesSortOrder.COMPONENT_COMPARATORS.containsKey(componentTag)) {
				continue;
			}
			if (!changesWithCustomComparators.containsKey(componentTag)) {
				changesWithCustomComparators.put(componentTag, new ArrayList<>());
			}
			changesWithCustomComparators.get(componentTag).add(change);
		}		
		
		return changesWithCustomComparators;
	}
}
