/*
 * Wraps VeloxScript entries of Synergy data as definition pojos named by their scriptGuid
 * attribute. The static extractVeloxScripts fills a PojoExtractionParameters with this class, its
 * tag and the raw map, then hands it to the inherited extractPojosFromMap. The instance overrides
 * give the base class the name, the tag and the attribute keys to ignore in diffs.
 */
package com.renlavex.synergy.pojo.script;

import com.renlavex.synergy.pojo.BaseDefinitionPojo;
import com.renlavex.synergy.pojo.PojoExtractionParameters;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class VeloxScriptPojo extends BaseDefinitionPojo {

	/**
	 * VeloxScriptProjectPojo passes this tag as a key to ignore when it extracts projects.
	 */
	public static final String XML_ENTITY_TAG = "VeloxScript";
	private static final String SCRIPT_GUID_XML_TAG = "scriptGuid";
	private static final String LAST_MODIFIED_DATE = "lastModifiedDate";

	@Override
	public String extractNameFromAttributes(Map<String, Object> attributes) {
		return (String) attributes.get(SCRIPT_GUID_XML_TAG);
	}

	/**
	 * Builds a new mutable set on each call, holding only lastModifiedDate.
	 */
	@Override
	public Set<String> getIgnorableAttributeDiffKeys() {
		Set<String> keys = new HashSet<String>();
		keys.add(LAST_MODIFIED_DATE);
		return keys;
	}

	@Override
	public String getSynergyComponentXmlTag() {
		return XML_ENTITY_TAG; 
	}
	
	public static Collection<VeloxScriptPojo> extractVeloxScripts(Map<String, Object> synergyData) throws Exception {
		final PojoExtractionParameters<VeloxScriptPojo> parameters = new PojoExtractionParameters<VeloxScriptPojo>();
		parameters.setClassForPojoInstance(VeloxScriptPojo.class);
		parameters.setXmlTag(XML_ENTITY_TAG);
		parameters.setDataTypeDefRawMap(synergyData);
		return extractPojosFromMap(parameters);
	}
}
