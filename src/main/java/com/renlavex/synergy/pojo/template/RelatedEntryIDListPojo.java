/*
 * Extracts RelatedEntryIdList containers from a template entry's raw map and attaches their
 * RelatedEntryId children. The children come from each list's own raw map, passed together with
 * the template entries to RelatedEntryIDPojo.extractRelatedEntryIDs. The lists are unnamed.
 */
package com.renlavex.synergy.pojo.template;

import com.renlavex.synergy.pojo.BaseDefinitionPojo;
import com.renlavex.synergy.pojo.PojoExtractionParameters;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class RelatedEntryIDListPojo extends BaseDefinitionPojo {

	public static final String XML_ENTITY_TAG = "RelatedEntryIdList";

	@Override
	public String extractNameFromAttributes(Map<String, Object> attributes) {
		return null;
	}

	@Override
	public String getSynergyComponentXmlTag() {
		return XML_ENTITY_TAG; 
	}
	
	public static Collection<RelatedEntryIDListPojo> extractRelatedEntryIDLists(Map<String, Object> templateEntryRawMap, Collection<TemplateEntryPojo> entries) throws Exception {
		final PojoExtractionParameters<RelatedEntryIDListPojo> parameters = new PojoExtractionParameters<RelatedEntryIDListPojo>();
		parameters.setClassForPojoInstance(RelatedEntryIDListPojo.class);
		parameters.setXmlTag(XML_ENTITY_TAG);
		parameters.setDataTypeDefRawMap(templateEntryRawMap);
		// RelatedEntryId is passed as a key to ignore, and the children are then extracted
		// separately in the loop below.
		parameters.setKeysToIgnore(new HashSet<String>(Collections.singletonList("RelatedEntryId")));
		final Collection<RelatedEntryIDListPojo> idLists = extractPojosFromMap(parameters);
		for(RelatedEntryIDListPojo idList : idLists) {
			idList.subComponentByTypeClassMap.put(RelatedEntryIDPojo.class, RelatedEntryIDPojo.extractRelatedEntryIDs(idList.getRawMap(), entries));
			// An attribute under the list's own tag is always removed. Whitespace-only text is
			// accepted, and any other text throws IllegalStateException.
			if(idList.attributes.containsKey(XML_ENTITY_TAG)) {
				String val = (String) idList.attributes.remove(XML_ENTITY_TAG);
				if(StringUtils.isNotBlank(val.trim()))
					throw new IllegalStateException("Found a non-null RelatedEntryIdList attribute: '" + val + "'");
			}
		}
		return idLists;
	}
}
