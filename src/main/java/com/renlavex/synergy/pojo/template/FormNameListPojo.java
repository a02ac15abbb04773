/*
 * Extracts FormNameList containers from a template entry's raw map and attaches their FormName
 * children. The lists are extracted with the FormName tag as a key to ignore. Each list's raw map
 * is then passed to FormNamePojo.extractFormNames, and the result is stored under
 * FormNamePojo.class.
 */
package com.renlavex.synergy.pojo.template;

import com.renlavex.synergy.pojo.BaseDefinitionPojo;
import com.renlavex.synergy.pojo.PojoExtractionParameters;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;

public class FormNameListPojo extends BaseDefinitionPojo {

	public static final String XML_ENTITY_TAG = "FormNameList";

	@Override
	public String extractNameFromAttributes(Map<String, Object> attributes) {
		return null;
	}

	@Override
	public String getSynergyComponentXmlTag() {
		return XML_ENTITY_TAG; 
	}
	
	public static Collection<FormNameListPojo> extractFormNameLists(Map<String, Object> templateEntryRawMap) throws Exception {
		final PojoExtractionParameters<FormNameListPojo> parameters = new PojoExtractionParameters<FormNameListPojo>();
		parameters.setClassForPojoInstance(FormNameListPojo.class);
		parameters.setXmlTag(XML_ENTITY_TAG);
		parameters.setDataTypeDefRawMap(templateEntryRawMap);
		parameters.setKeysToIgnore(new HashSet<String>(Collections.singletonList(FormNamePojo.XML_ENTITY_TAG)));
		final Collection<FormNameListPojo> nameLists = extractPojosFromMap(parameters);
		// Unlike the other list pojos, this one does not check or remove an attribute under the
		// list's own tag.
		for(FormNameListPojo nameList : nameLists) {
			nameList.subComponentByTypeClassMap.put(FormNamePojo.class, FormNamePojo.extractFormNames(nameList.getRawMap()));
		}
		return nameLists;
	}
}
