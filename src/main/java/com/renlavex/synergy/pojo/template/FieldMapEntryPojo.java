/*
 * Extracts FieldMapEntry elements from a field map's raw map, naming each by its MapKey attribute;
 * extractFieldMapEntries passes this class, its tag and the map to the inherited
 * extractPojosFromMap.
 */
package com.renlavex.synergy.pojo.template;

import com.renlavex.synergy.pojo.BaseDefinitionPojo;
import com.renlavex.synergy.pojo.PojoExtractionParameters;

import java.util.Collection;
import java.util.Map;

public class FieldMapEntryPojo extends BaseDefinitionPojo {

	public static final String XML_ENTITY_TAG = "FieldMapEntry";
	/**
	 * Only MapKey is read in this class, to supply the name; MapValue is exposed for other code.
	 */
	public static final String MAP_KEY_XML_TAG = "MapKey";
	public static final String MAP_VALUE_XML_TAG = "MapValue";

	@Override
	public String extractNameFromAttributes(Map<String, Object> attributes) {
		return (String) attributes.get(MAP_KEY_XML_TAG);
	}

	@Override
	public String getSynergyComponentXmlTag() {
		return XML_ENTITY_TAG; 
	}
	
	public static Collection<FieldMapEntryPojo> extractFieldMapEntries(Map<String, Object> fieldMapRawMap) throws Exception {
		final PojoExtractionParameters<FieldMapEntryPojo> parameters = new PojoExtractionParameters<FieldMapEntryPojo>();
		parameters.setClassForPojoInstance(FieldMapEntryPojo.class);
		parameters.setXmlTag(XML_ENTITY_TAG);
		parameters.setDataTypeDefRawMap(fieldMapRawMap);
		return extractPojosFromMap(parameters);
	}
}
