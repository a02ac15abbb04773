/*
 * Extracts FieldSetId elements from a list's raw map and replaces each ID value with the name of
 * the matching EnbFieldSetPojo. The lookup map is keyed by each field set's FieldSetId attribute
 * and is built after extraction. The value under the FieldSetId tag is then overwritten through
 * setAttribute.
 */
package com.renlavex.synergy.pojo.template;

import com.renlavex.synergy.pojo.BaseDefinitionPojo;
import com.renlavex.synergy.pojo.PojoExtractionParameters;
import com.renlavex.synergy.pojo.eln.EnbFieldSetPojo;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class FieldSetIdPojo extends BaseDefinitionPojo {

	public static final String XML_ENTITY_TAG = "FieldSetId";

	@Override
	public String extractNameFromAttributes(Map<String, Object> attributes) {
		return null;
	}

	@Override
	public String getSynergyComponentXmlTag() {
		return XML_ENTITY_TAG; 
	}
	
	public static Collection<FieldSetIdPojo> extractFieldSetIDs(Map<String, Object> fieldSetIDListRawMap, Collection<EnbFieldSetPojo> fieldSets) throws Exception {
		final PojoExtractionParameters<FieldSetIdPojo> parameters = new PojoExtractionParameters<FieldSetIdPojo>();
		parameters.setClassForPojoInstance(FieldSetIdPojo.class);
		parameters.setXmlTag(XML_ENTITY_TAG);
		parameters.setDataTypeDefRawMap(fieldSetIDListRawMap);
		final Collection<FieldSetIdPojo> idPojos = extractPojosFromMap(parameters);

		// Translate the field set IDs into their corresponding names.
		final Map<String, String> fieldSetIDToFieldSetName = new HashMap<String, String>();
		// A later field set overwrites an earlier one that has the same FieldSetId. Example:
		// {'fs1'→'Reagents'} turns an ID of 'fs1' into 'Reagents'.
		fieldSets.forEach(
				fieldSet ->
					fieldSetIDToFieldSetName.put((String) fieldSet.getAttributes().get("FieldSetId"), fieldSet.getName())
		);
		for(FieldSetIdPojo idPojo : idPojos) {
			final String fieldSetID = (String) idPojo.getAttributes().get(XML_ENTITY_TAG);
			idPojo.setAttribute(XML_ENTITY_TAG, fieldSetIDToFieldSetName.get(fieldSetID));
		}
		return idPojos;

	}
}
