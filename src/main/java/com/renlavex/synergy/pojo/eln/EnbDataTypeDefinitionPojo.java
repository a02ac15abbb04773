package com.renlavex.synergy.pojo.eln;

import com.renlavex.synergy.diff.AttributeDiff;
import com.renlavex.synergy.pojo.BaseDefinitionPojo;
import com.renlavex.synergy.pojo.PojoExtractionParameters;
import com.renlavex.synergy.pojo.datatype.DataTypeDefinitionPojo;
import com.renlavex.synergy.pojo.datatype.DataTypeHierarchyPojo;
import com.renlavex.synergy.pojo.datatype.DataTypeLayoutPojo;
import com.renlavex.synergy.pojo.datatype.VeloxFieldDefinitionPojo;
import com.renlavex.synergy.pojo.template.TemplateEntryPojo;
import com.renlavex.synergy.pojo.template.TemplateExperimentPojo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * ELN data type definition. When a template entry refers to it, its name is replaced by that
 * entry's "template:::entry" name.
 */
public class EnbDataTypeDefinitionPojo extends DataTypeDefinitionPojo {
	public static final String XML_ENTITY_TAG = "EnbDataTypeDefinition";

	@Override
	public String getSynergyComponentXmlTag() {
		return XML_ENTITY_TAG;
	}

	@Override
	public boolean handleSpecialAttributeLogic(List<AttributeDiff> diff, String attributeName, Object val1, Object val2) {
		if (StringUtils.equals(attributeName, "DataTypeName")) {
			return handleEnbDataTypeName(diff, attributeName, val1, val2);
		}
		return false;
	}

	/**
	 * Extracts Data Types for an ELN Experiment covered within a synergy data XML - does
	 * require the template entry data to make sure templates are assigned proper data type
	 * names.
	 * @param synergyData the parsed Synergy XML info as a Map
	 * @param templates the previously parsed templates
	 * @return the parsed ENB data type definitions
	 * @throws Exception in case of serious error
	 */
	public static Collection<EnbDataTypeDefinitionPojo> extractEnbDataTypeDefinitions(Map<String, Object> synergyData,
																					  Collection<TemplateExperimentPojo> templates) throws Exception {
		PojoExtractionParameters<EnbDataTypeDefinitionPojo> parameters = new PojoExtractionParameters<>();
		parameters.setClassForPojoInstance(EnbDataTypeDefinitionPojo.class);
		parameters.setXmlTag(EnbDataTypeDefinitionPojo.XML_ENTITY_TAG);
		parameters.setDataTypeDefRawMap(synergyData);
		parameters.setKeysToIgnore(DATA_TYPE_KEYS_TO_IGNORE);
		Collection<EnbDataTypeDefinitionPojo> dataTypeDefinitions = extractPojosFromMap(parameters);

		Map<String, String> dataTypeNameToTemplateEntryName = new HashMap<>();
		for (TemplateExperimentPojo template : templates) {
			Collection<TemplateEntryPojo> templateEntryPojos = (Collection<TemplateEntryPojo>) template.subComponentByTypeClassMap.get(TemplateEntryPojo.class);
			for (TemplateEntryPojo entry : templateEntryPojos) {
				String dataTypeName = (String) entry.getAttributes().get("DataTypeName");
				// Keyed by the entry's DataTypeName. If several entries name the same type, the
				// last one iterated wins. Example: template "Assay" with entry "Notes" gives
				// "Assay:::Notes".
				dataTypeNameToTemplateEntryName.put(dataTypeName, template.getName() + ":::" + entry.getName());
			}
		}

		EnbDataTypeDefinitionPojo elnExperiment = null;
		List<EnbDataTypeDefinitionPojo> toBeRemoved = new ArrayList<>();
		for (EnbDataTypeDefinitionPojo dataTypeDefinitionPojo : dataTypeDefinitions) {
			/* Add in common subcomponents that all DataTypes will have */
			Map<Class<? extends BaseDefinitionPojo>, Collection<? extends BaseDefinitionPojo>> subcomponents = dataTypeDefinitionPojo.subComponentByTypeClassMap;
			subcomponents.put(VeloxFieldDefinitionPojo.class,
					VeloxFieldDefinitionPojo.extractFieldDefinitions(dataTypeDefinitionPojo.getRawMap()));
			subcomponents.put(DataTypeLayoutPojo.class,
					DataTypeLayoutPojo.extractDataTypeLayouts(dataTypeDefinitionPojo.getRawMap()));
			subcomponents.put(DataTypeHierarchyPojo.class,
					DataTypeHierarchyPojo.extractDataTypeHierarchies(dataTypeDefinitionPojo.getRawMap(), dataTypeDefinitionPojo.getName()));

			/*
			 * ELNExperiment may only have one unique definition: keep the first instance, drop identical
			 * duplicates and fail out if a differing definition is found.
			 */
			if (StringUtils.equalsIgnoreCase("ELNExperiment", dataTypeDefinitionPojo.getName())) {
				if (elnExperiment == null) {
					elnExperiment = dataTypeDefinitionPojo;
				} else {
					// Map equality compares every raw entry, so any single differing value counts
					// as a different definition and aborts the whole extraction.
					if (elnExperiment.getRawMap().equals(dataTypeDefinitionPojo.getRawMap())) {
						toBeRemoved.add(dataTypeDefinitionPojo);
					} else {
						throw new IllegalStateException("Found multiple different 'ELNExperiment's in the synergy data");
					}
				}
			}

			String name = dataTypeNameToTemplateEntryName.get(dataTypeDefinitionPojo.getName());
			// Types that no template entry refers to keep their original name.
			if (StringUtils.isNotBlank(name)) {
				dataTypeDefinitionPojo.setName(name);
			}
		}

		// Duplicates are removed only after the loop, so the collection is not modified while it
		// is being iterated.
		dataTypeDefinitions.removeAll(toBeRemoved);
		return dataTypeDefinitions;
	}

}
