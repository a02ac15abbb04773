/*
 * Builds VeloxScriptProject pojos from Synergy data, names each one by its projectGuid attribute,
 * and attaches the scripts nested in it. extractVeloxScriptProjects first extracts the projects
 * with the VeloxScript tag passed as a key to ignore. For each project it then runs
 * VeloxScriptPojo.extractVeloxScripts on that project's own raw map and stores the result under
 * VeloxScriptPojo.class in subComponentByTypeClassMap.
 */
package com.renlavex.synergy.pojo.script;

import com.renlavex.synergy.pojo.BaseDefinitionPojo;
import com.renlavex.synergy.pojo.PojoExtractionParameters;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;

public class VeloxScriptProjectPojo extends BaseDefinitionPojo {

	public static final String XML_ENTITY_TAG = "VeloxScriptProject";
	private static final String PROJECT_GUID_XML_TAG = "projectGuid";
	
	@Override
	public String extractNameFromAttributes(Map<String, Object> attributes) {
		return (String) attributes.get(PROJECT_GUID_XML_TAG);
	}

	@Override
	public String getSynergyComponentXmlTag() {
		return XML_ENTITY_TAG; 
	}
	
	public static Collection<VeloxScriptProjectPojo> extractVeloxScriptProjects(Map<String, Object> synergyData) throws Exception {
		final PojoExtractionParameters<VeloxScriptProjectPojo> parameters = new PojoExtractionParameters<VeloxScriptProjectPojo>();
		parameters.setClassForPojoInstance(VeloxScriptProjectPojo.class);
		parameters.setXmlTag(XML_ENTITY_TAG);
		parameters.setDataTypeDefRawMap(synergyData);
		parameters.setKeysToIgnore(new HashSet<String>(Collections.singletonList(VeloxScriptPojo.XML_ENTITY_TAG)));
		final Collection<VeloxScriptProjectPojo> scriptProjects = extractPojosFromMap(parameters);
		for(VeloxScriptProjectPojo scriptProject : scriptProjects) {
			// Scripts are read from each project's raw map, not from the top-level data, so a
			// script is attached only to the project whose raw map holds it.
			scriptProject.subComponentByTypeClassMap.put(VeloxScriptPojo.class, VeloxScriptPojo.extractVeloxScripts(scriptProject.getRawMap()));
		}
		return scriptProjects;
	}
}
