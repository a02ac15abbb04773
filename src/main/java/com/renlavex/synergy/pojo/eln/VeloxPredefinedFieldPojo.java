/*
 * Parses predefined-field entries of a parsed Synergy XML map into pojos named by their ENB data
 * type and data field name. EnbFieldSetPojo calls the extractor once per field set, passing that
 * set's raw map.
 */
package com.renlavex.synergy.pojo.eln;

import com.renlavex.synergy.pojo.BaseDefinitionPojo;
import com.renlavex.synergy.pojo.PojoExtractionParameters;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class VeloxPredefinedFieldPojo extends BaseDefinitionPojo {
	public static final String XML_ENTITY_TAG = "VeloxPredefinedField";

	private static final String ENB_DATA_TYPE_NAME_XML_TAG = "EnbDataTypeName";
	private static final String DATA_FIELD_NAME_XML_TAG = "DataFieldName";
	private static final String DATA_FIELD_ID_XML_TAG = "DataFieldId";
	private static final String COLUMN_NAME_XML_TAG = "ColumnName";
	public static final String IS_FOR_PLUGIN_USE_ONLY_XML_TAG = "IsForPluginUseOnly";

	@Override
	public String extractNameFromAttributes(Map<String, Object> attributes) {
		// For EnbDataTypeName "Sample" and DataFieldName "Weight" the name is "Sample:::Weight"; a
		// missing attribute appears as "null".
		return attributes.get(ENB_DATA_TYPE_NAME_XML_TAG) + ":::" + attributes.get(DATA_FIELD_NAME_XML_TAG);
	}

	@Override
	public String getSynergyComponentXmlTag() {
		return XML_ENTITY_TAG;
	}

	@Override
	public Set<String> getIgnorableAttributeDiffKeys() {
		// DataFieldId and ColumnName are the keys returned, in a fresh set built on each call.
		return new HashSet<>(Arrays.asList(DATA_FIELD_ID_XML_TAG, COLUMN_NAME_XML_TAG));
	}

	/**
	 * Extracts VeloxPredefinedFields within a piece of synergy XML data
	 * @param synergyData the parsed Synergy XML info as a Map
	 * @return the parsed VeloxPredefinedFields
	 * @throws Exception in case of serious error
	 */
	public static Collection<VeloxPredefinedFieldPojo> extractVeloxPredefinedFields(Map<String, Object> synergyData) throws Exception {
		PojoExtractionParameters<VeloxPredefinedFieldPojo> parameters = new PojoExtractionParameters<>();
		parameters.setClassForPojoInstance(VeloxPredefinedFieldPojo.class);
		parameters.setXmlTag(VeloxPredefinedFieldPojo.XML_ENTITY_TAG);
		parameters.setDataTypeDefRawMap(synergyData);
		// Unlike the field-set extractor, this sets no keys to ignore and attaches no
		// sub-components.
		return extractPojosFromMap(parameters);
	}

}
