/*
 * Extracts FieldMap elements, the middle level between FieldMapListPojo and FieldMapEntryPojo.
 * After extraction with the entry tag as a key to ignore, each map's raw map is passed to
 * FieldMapEntryPojo.extractFieldMapEntries. The entries are stored under FieldMapEntryPojo.class.
 * The maps have no name of their own.
 */
package com.renlavex.synergy.pojo.template;

import com.renlavex.synergy.pojo.BaseDefinitionPojo;
import com.renlavex.synergy.pojo.PojoExtractionParameters;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class FieldMapPojo extends BaseDefinitionPojo {

	public static final String XML_ENTITY_TAG = "FieldMap";

	@Override
	public String extractNameFromAttributes(Map<String, Object> attributes) {
		return null;
	}

	@Override
	public String getSynergyComponentXmlTag() {
		return XML_ENTITY_TAG; 
	}
	
	public static Collection<FieldMapPojo> extractFieldMaps(Map<String, Object> synergyRawMap) throws Exception {
		final PojoExtractionParameters<FieldMapPojo> parameters = new PojoExtractionParameters<FieldMapPojo>();
		parameters.setClassForPojoInstance(FieldMapPojo.class);
		parameters.setXmlTag(XML_ENTITY_TAG);
		parameters.setDataTypeDefRawMap(synergyRawMap);
		parameters.setKeysToIgnore(new HashSet<String>(Collections.singletonList(FieldMapEntryPojo.XML_ENTITY_TAG)));
		final Collection<FieldMapPojo> fieldMaps = extractPojosFromMap(parameters);
		for(FieldMapPojo fieldMap : fieldMaps) {
			// Entries are taken per map, so each entry lands under the map whose raw map holds it.
			fieldMap.subComponentByTypeClassMap.put(FieldMapEntryPojo.class, FieldMapEntryPojo.extractFieldMapEntries(fieldMap.getRawMap()));
			// Text under the map's own tag is removed. If it has characters other than whitespace,
			// for example 'a', IllegalStateException stops the extraction.
			if(fieldMap.attributes.containsKey(XML_ENTITY_TAG)) {
				String val = (String) fieldMap.attributes.remove(XML_ENTITY_TAG);
				if(StringUtils.isNotBlank(val.trim()))
					throw new IllegalStateException("Found a non-null FieldMap attribute: '" + val + "'");
			}
		}
		return fieldMaps;
	}
}
