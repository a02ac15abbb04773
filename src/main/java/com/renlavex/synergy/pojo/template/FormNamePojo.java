/*
 * Extracts unnamed FormName elements from a form name list's raw map by handing this class, its
 * tag and that map to the inherited extractPojosFromMap.
 */
package com.renlavex.synergy.pojo.template;

import com.renlavex.synergy.pojo.BaseDefinitionPojo;
import com.renlavex.synergy.pojo.PojoExtractionParameters;

import java.util.Collection;
import java.util.Map;

public class FormNamePojo extends BaseDefinitionPojo {

	public static final String XML_ENTITY_TAG = "FormName";

	/**
	 * Returns null for every element, so FormName pojos carry no name of their own.
	 */
	@Override
	public String extractNameFromAttributes(Map<String, Object> attributes) {
		return null;
	}

	@Override
	public String getSynergyComponentXmlTag() {
		return XML_ENTITY_TAG; 
	}
	
	public static Collection<FormNamePojo> extractFormNames(Map<String, Object> formNameListRawMap) throws Exception {
		final PojoExtractionParameters<FormNamePojo> parameters = new PojoExtractionParameters<FormNamePojo>();
		parameters.setClassForPojoInstance(FormNamePojo.class);
		parameters.setXmlTag(XML_ENTITY_TAG);
		parameters.setDataTypeDefRawMap(formNameListRawMap);
		return extractPojosFromMap(parameters);
	}
}
