/*
 * Turns the field-set entries of parsed Synergy XML data into pojos named by their ENB data type
 * and field set. Each set then gets its predefined fields attached as a sub-component. This
 * happens in two stages: the generic map extraction builds the sets, and the predefined fields are
 * parsed afterwards from each set's own raw map.
 */
package com.renlavex.synergy.pojo.eln;

import com.renlavex.synergy.pojo.BaseDefinitionPojo;
import com.renlavex.synergy.pojo.PojoExtractionParameters;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class EnbFieldSetPojo extends BaseDefinitionPojo {
	public static final String XML_ENTITY_TAG = "EnbFieldSet";

	private static final String ENB_DATA_TYPE_NAME_XML_TAG = "EnbDataTypeName";
	public static final String FIELD_SET_NAME_XML_TAG = "FieldSetName";
	public static final String FIELD_SET_ID_XML_TAG = "FieldSetId";
	private static final String LAST_MODIFIED_DATE_XML_TAG = "LastModifiedDate";

	@Override
	public String extractNameFromAttributes(Map<String, Object> attributes) {
		// A missing attribute appears as the text "null" in the name; for EnbDataTypeName "Sample"
		// and FieldSetName "Core" the name is "Sample:::Core".
		return attributes.get(ENB_DATA_TYPE_NAME_XML_TAG) + ":::" + attributes.get(FIELD_SET_NAME_XML_TAG);
	}

	@Override
	public String getSynergyComponentXmlTag() {
		return XML_ENTITY_TAG;
	}

	@Override
	public Set<String> getIgnorableAttributeDiffKeys() {
		// A new set is built on each call, so a caller changing it does not alter later results.
		Set<String> retVal = new HashSet<>();
		retVal.addAll(Arrays.asList(FIELD_SET_ID_XML_TAG, LAST_MODIFIED_DATE_XML_TAG));
		return retVal;
	}

	/**
	 * Extracts Field Sets for an ELN Experiment covered within a synergy data XML, including
	 * their VeloxPredefinedFields.
	 * @param synergyData the parsed Synergy XML info as a Map
	 * @return the parsed ENB field sets
	 * @throws Exception in case of serious error
	 */
	public static Collection<EnbFieldSetPojo> extractEnbFieldSets(Map<String, Object> synergyData) throws Exception {
		PojoExtractionParameters<EnbFieldSetPojo> parameters = new PojoExtractionParameters<>();
		parameters.setClassForPojoInstance(EnbFieldSetPojo.class);
		parameters.setXmlTag(EnbFieldSetPojo.XML_ENTITY_TAG);
		parameters.setDataTypeDefRawMap(synergyData);
		// The predefined-field tag is passed as a key to ignore, and those fields are read
		// separately from each set's raw map in the loop below.
		parameters.setKeysToIgnore(new HashSet<>(Collections.singletonList(VeloxPredefinedFieldPojo.XML_ENTITY_TAG)));
		Collection<EnbFieldSetPojo> fieldSets = extractPojosFromMap(parameters);
		for (EnbFieldSetPojo fieldSet : fieldSets) {
			fieldSet.subComponentByTypeClassMap.put(VeloxPredefinedFieldPojo.class,
					VeloxPredefinedFieldPojo.extractVeloxPredefinedFields(fieldSet.getRawMap()));
		}
		return fieldSets;
	}

}
