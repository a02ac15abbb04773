package com.renlavex.synergy.pojo.change.compare;

import com.renlavex.synergy.pojo.change.SynergyChangeAndRecord;
import com.renlavex.synergy.pojo.change.compare.apply.ApplyChangeComponentComparator;
import com.renlavex.synergy.pojo.change.compare.apply.ApplyChangeDataTypeDefinitionComparator;
import com.renlavex.synergy.pojo.change.compare.apply.ApplyChangeDataTypeLayoutComparator;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * This class defines the sort order in which changes should be applied to the target DB. Changes of different
 * component types are ordered by their component type, so the order stays consistent across types. Changes of a
 * component type without a custom comparator keep the default SynergyChangeAndRecord order. Component types listed
 * in COMPONENT_COMPARATORS are ordered by their own comparator, e.g. data type layout deletions are applied after
 * the other data type layout changes.
 */
public class ApplyChangesSortOrder implements Comparator<SynergyChangeAndRecord> {
	/**
	 * Custom comparators. All other types are compared as the default SynergyChangeAndRecord type.
	 */
	public static final Map<String, Class<? extends ApplyChangeComponentComparator>> COMPONENT_COMPARATORS = new HashMap<>();
	static {
		// Keys are matched against getSynergyComponentXmlTag(). Each class needs a public no-arg
		// constructor, because compare creates it by reflection.
		COMPONENT_COMPARATORS.put("DataTypeLayout", ApplyChangeDataTypeLayoutComparator.class);
		COMPONENT_COMPARATORS.put("DataTypeDefinition", ApplyChangeDataTypeDefinitionComparator.class);
	}
	
	/**
	 * The shared instance is available as SynergyChangeComparator.APPLY_CHANGES_COMPARATOR
	 */
	protected ApplyChangesSortOrder() {		
	}
	
	@Override
	public int compare(SynergyChangeAndRecord change1, SynergyChangeAndRecord change2) {
		try {
			String componentType1 = change1.getSynergyChange().getSynergyComponentXmlTag();
			String componentType2 = change2.getSynergyChange().getSynergyComponentXmlTag();
			
			// Changes of different component types are ordered by type, so a custom comparator
			// only ever compares two changes of its own type.
			if (!StringUtils.equals(componentType1, componentType2)) {
				return StringUtils.compare(componentType1, componentType2);
			}
			Class<? extends ApplyChangeComponentComparator> comparatorClass = COMPONENT_COMPARATORS.get(componentType1);
			if (comparatorClass == null) {
				return change1.compareTo(change2);
			}
			// A new comparator instance is created on every comparison.
			ApplyChangeComponentComparator comparator = (ApplyChangeComponentComparator)comparatorClass.getConstructor().newInstance();
			
			return comparator.compare(change1, change2);
		} catch (Exception err) {
			// Wraps every failure, including checked reflection exceptions, since
			// Comparator.compare cannot declare checked exceptions.
			throw new UnsupportedOperationException("Failed to compare synergy changes " + change1 + " and " + change2, err);
		}
	}
}
