/*
 * Extracts NotebookExperimentTab elements from a template's data, naming each by its
 * NotebookExperimentTabName attribute. getIgnorableAttributeDiffKeys returns the experiment ID and
 * tab ID attributes. The name, TabOrder and MaxColumns are not in that set. Extraction itself
 * passes only this class, the tag and the template map to extractPojosFromMap.
 */
package com.renlavex.synergy.pojo.template;

import com.renlavex.synergy.pojo.BaseDefinitionPojo;
import com.renlavex.synergy.pojo.PojoExtractionParameters;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class NotebookExperimentTabPojo extends BaseDefinitionPojo {

	public static final String XML_ENTITY_TAG = "NotebookExperimentTab";
	public static final String NOTEBOOK_EXPERIMENT_TAB_NAME_XML_TAG = "NotebookExperimentTabName";
	public static final String NOTEBOOK_EXPERIMENT_ID_XML_TAG = "NotebookExperimentId";
	public static final String NOTEBOOK_EXPERIMENT_TAB_ID_XML_TAG = "NotebookExperimentTabId";
	/**
	 * TabOrder and MaxColumns are declared here but are not read in this class.
	 */
	public static final String TAB_ORDER_XML_TAG = "TabOrder";
	public static final String MAX_COLUMNS_XML_TAG = "MaxColumns";

	@Override
	public String extractNameFromAttributes(Map<String, Object> attributes) {
		return (String) attributes.get(NOTEBOOK_EXPERIMENT_TAB_NAME_XML_TAG);
	}

	@Override
	public String getSynergyComponentXmlTag() {
		return XML_ENTITY_TAG; 
	}
	
	/**
	 * Builds a new set on each call, holding exactly the experiment ID and tab ID keys.
	 */
	@Override
	public Set<String> getIgnorableAttributeDiffKeys() {
		return new HashSet<String>(Arrays.asList(NOTEBOOK_EXPERIMENT_ID_XML_TAG, NOTEBOOK_EXPERIMENT_TAB_ID_XML_TAG));
	}
	
	public static Collection<NotebookExperimentTabPojo> extractNotebookExperimentTabs(Map<String, Object> templateSynergyData) throws Exception {
		final PojoExtractionParameters<NotebookExperimentTabPojo> parameters = new PojoExtractionParameters<NotebookExperimentTabPojo>();
		parameters.setClassForPojoInstance(NotebookExperimentTabPojo.class);
		parameters.setXmlTag(XML_ENTITY_TAG);
		parameters.setDataTypeDefRawMap(templateSynergyData);
		return extractPojosFromMap(parameters);
	}
}
