/*
 * Extracts DependentEntryIdList containers from a template entry's raw map and attaches each
 * list's DependentEntryId children. The children are extracted from each list's own raw map
 * together with the given template entries, so their IDs can be turned into entry names. These
 * lists have no name: extractNameFromAttributes returns null.
 */
package com.renlavex.synergy.pojo.template;

import com.renlavex.synergy.pojo.BaseDefinitionPojo;
import com.renlavex.synergy.pojo.PojoExtractionParameters;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class DependentEntryIDListPojo extends BaseDefinitionPojo {

	public static final String XML_ENTITY_TAG = "DependentEntryIdList";

	@Override
	public String extractNameFromAttributes(Map<String, Object> attributes) {
		return null;
	}

	@Override
	public String getSynergyComponentXmlTag() {
		return XML_ENTITY_TAG; 
	}
	
	public static Collection<DependentEntryIDListPojo> extractDependentEntryIDLists(Map<String, Object> templateEntryRawMap, Collection<TemplateEntryPojo> entries) throws Exception {
		final PojoExtractionParameters<DependentEntryIDListPojo> parameters = new PojoExtractionParameters<DependentEntryIDListPojo>();
		parameters.setClassForPojoInstance(DependentEntryIDListPojo.class);
		parameters.setXmlTag(XML_ENTITY_TAG);
		parameters.setDataTypeDefRawMap(templateEntryRawMap);
		// The child tag is listed as a key to ignore here, and the children are then extracted
		// separately in the loop below.
		parameters.setKeysToIgnore(new HashSet<String>(Collections.singletonList(DependentEntryIDPojo.XML_ENTITY_TAG)));
		final Collection<DependentEntryIDListPojo> idLists = extractPojosFromMap(parameters);
		for(DependentEntryIDListPojo idList : idLists) {
			idList.subComponentByTypeClassMap.put(DependentEntryIDPojo.class, DependentEntryIDPojo.extractDependentEntryIDs(idList.getRawMap(), entries));
			// An attribute under the list's own tag is always removed from the attributes.
			// Whitespace-only text is accepted, but any other text throws IllegalStateException;
			// for example '  ' is dropped quietly while 'x' stops the extraction.
			if(idList.attributes.containsKey(XML_ENTITY_TAG)) {
				String val = (String) idList.attributes.remove(XML_ENTITY_TAG);
				if(StringUtils.isNotBlank(val.trim()))
					throw new IllegalStateException("Found a non-null DependentEntryIdList attribute: '" + val + "'");
			}
		}
		return idLists;
	}
}
