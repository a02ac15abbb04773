/*
 * Extracts FieldMapList containers from a raw map and nests the FieldMap pojos of each list
 * beneath it. The lists are extracted with the FieldMap tag as a key to ignore. Each list's own
 * raw map is then passed to FieldMapPojo.extractFieldMaps, which in turn attaches FieldMapEntry
 * pojos, giving a three-level tree. The lists are unnamed.
 */
package com.renlavex.synergy.pojo.template;

import com.renlavex.synergy.pojo.BaseDefinitionPojo;
import com.renlavex.synergy.pojo.PojoExtractionParameters;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class FieldMapListPojo extends BaseDefinitionPojo {

	public static final String XML_ENTITY_TAG = "FieldMapList";

	@Override
	public String extractNameFromAttributes(Map<String, Object> attributes) {
		return null;
	}

	@Override
	public String getSynergyComponentXmlTag() {
		return XML_ENTITY_TAG; 
	}
	
	public static Collection<FieldMapListPojo> extractFieldMapLists(Map<String, Object> synergyRawMap) throws Exception {
		final PojoExtractionParameters<FieldMapListPojo> parameters = new PojoExtractionParameters<FieldMapListPojo>();
		parameters.setClassForPojoInstance(FieldMapListPojo.class);
		parameters.setXmlTag(XML_ENTITY_TAG);
		parameters.setDataTypeDefRawMap(synergyRawMap);
		parameters.setKeysToIgnore(new HashSet<String>(Collections.singletonList(FieldMapPojo.XML_ENTITY_TAG)));
		final Collection<FieldMapListPojo> fieldMapLists = extractPojosFromMap(parameters);
		for(FieldMapListPojo  fieldMapList : fieldMapLists) {
			// The maps are taken per list, so each one lands under the list whose raw map holds
			// it.
			fieldMapList.subComponentByTypeClassMap.put(FieldMapPojo.class, FieldMapPojo.extractFieldMaps(fieldMapList.getRawMap()));
			// An attribute under the list's own tag is always removed. Whitespace-only text
			// passes, and any other text throws IllegalStateException.
			if(fieldMapList.attributes.containsKey(XML_ENTITY_TAG)) {
				String val = (String) fieldMapList.attributes.remove(XML_ENTITY_TAG);
				if(StringUtils.isNotBlank(val.trim()))
					throw new IllegalStateException("Found a non-null FieldMapList attribute: '" + val + "'");
			}
		}
		return fieldMapLists;
	}
}
