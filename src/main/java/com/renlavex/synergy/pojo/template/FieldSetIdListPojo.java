/*
 * Extracts FieldSetIdList containers from a template entry's raw map and attaches their FieldSetId
 * children. The given field sets are handed down so each child ID can be replaced with a field set
 * name. The lists are unnamed, and an attribute under the list's own tag is checked and then
 * removed.
 */
package com.renlavex.synergy.pojo.template;

import com.renlavex.synergy.pojo.BaseDefinitionPojo;
import com.renlavex.synergy.pojo.PojoExtractionParameters;
import com.renlavex.synergy.pojo.eln.EnbFieldSetPojo;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class FieldSetIdListPojo extends BaseDefinitionPojo {

	public static final String XML_ENTITY_TAG = "FieldSetIdList";

	@Override
	public String extractNameFromAttributes(Map<String, Object> attributes) {
		return null;
	}

	@Override
	public String getSynergyComponentXmlTag() {
		return XML_ENTITY_TAG; 
	}
	
	public static Collection<FieldSetIdListPojo> extractFieldSetIdLists(Map<String, Object> templateEntryRawMap, Collection<EnbFieldSetPojo> fieldSets) throws Exception {
		final PojoExtractionParameters<FieldSetIdListPojo> parameters = new PojoExtractionParameters<FieldSetIdListPojo>();
		parameters.setClassForPojoInstance(FieldSetIdListPojo.class);
		parameters.setXmlTag(XML_ENTITY_TAG);
		parameters.setDataTypeDefRawMap(templateEntryRawMap);
		parameters.setKeysToIgnore(new HashSet<String>(Collections.singletonList(FieldSetIdPojo.XML_ENTITY_TAG)));
		final Collection<FieldSetIdListPojo> idLists = extractPojosFromMap(parameters);
		for(FieldSetIdListPojo idList : idLists) {
			// The same fieldSets collection is passed for every list, and extractFieldSetIDs
			// builds its lookup map from it again on each call.
			idList.subComponentByTypeClassMap.put(FieldSetIdPojo.class, FieldSetIdPojo.extractFieldSetIDs(idList.getRawMap(), fieldSets));
			// Whitespace-only text under the list's own tag is dropped quietly; any other text
			// throws IllegalStateException, which names the value.
			if(idList.attributes.containsKey(XML_ENTITY_TAG)) {
				String val = (String) idList.attributes.remove(XML_ENTITY_TAG);
				if(StringUtils.isNotBlank(val.trim()))
					throw new IllegalStateException("Found a non-null FieldSetIdList attribute: '" + val + "'");
			}
		}
		return idLists;
	}
}
