/*
 * Extracts DependentEntryId elements from a list's raw map and rewrites each value from an entry
 * ID into that entry's name. extractDependentEntryIDs maps the TemplateEntryId attribute of every
 * template entry to the entry's name. It then overwrites the DependentEntryId attribute of each
 * extracted pojo through setAttribute.
 */
package com.renlavex.synergy.pojo.template;

import com.renlavex.synergy.pojo.BaseDefinitionPojo;
import com.renlavex.synergy.pojo.PojoExtractionParameters;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class DependentEntryIDPojo extends BaseDefinitionPojo {

	public static final String XML_ENTITY_TAG = "DependentEntryId";

	@Override
	public String extractNameFromAttributes(Map<String, Object> attributes) {
		return null;
	}

	@Override
	public String getSynergyComponentXmlTag() {
		return XML_ENTITY_TAG; 
	}
	
	public static Collection<DependentEntryIDPojo> extractDependentEntryIDs(Map<String, Object> dependentEntryIDListRawMap, Collection<TemplateEntryPojo> entries) throws Exception {
		final PojoExtractionParameters<DependentEntryIDPojo> parameters = new PojoExtractionParameters<DependentEntryIDPojo>();
		parameters.setClassForPojoInstance(DependentEntryIDPojo.class);
		parameters.setXmlTag(XML_ENTITY_TAG);
		parameters.setDataTypeDefRawMap(dependentEntryIDListRawMap);
		final Collection<DependentEntryIDPojo> idPojos = extractPojosFromMap(parameters);
		
		// Replace each DependentEntryId with the name of the entry it refers to.
		final Map<String, String> entryIDToEntryName = new HashMap<String, String>();
		// If two entries share a TemplateEntryId, the one met later in iteration order wins.
		// Example: entries {7→'Setup', 9→'Run'} turn an ID of 9 into 'Run' and leave 12 as 12.
		entries.forEach(
				entry ->
					entryIDToEntryName.put((String) entry.getAttributes().get("TemplateEntryId"), entry.getName())
		);
		// The ID is overwritten in place; an ID with no matching entry keeps its original value.
		for(DependentEntryIDPojo idPojo : idPojos) {
			final String entryID = (String) idPojo.getAttributes().get(XML_ENTITY_TAG);
			idPojo.setAttribute(XML_ENTITY_TAG, entryIDToEntryName.getOrDefault(entryID, entryID));
		}
		return idPojos;
	}
}
