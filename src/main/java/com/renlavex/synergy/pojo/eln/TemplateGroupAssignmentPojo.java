/*
 * Parses template group assignments from parsed Synergy XML data and renames each one after the
 * template it points to, using templates parsed earlier. Each assignment first gets a name made of
 * its template id and group name. The extractor then swaps the id for the template's name wherever
 * the given collection has a template with that id.
 */
package com.renlavex.synergy.pojo.eln;

import com.renlavex.synergy.pojo.BaseDefinitionPojo;
import com.renlavex.synergy.pojo.PojoExtractionParameters;
import com.renlavex.synergy.pojo.template.TemplateExperimentPojo;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class TemplateGroupAssignmentPojo extends BaseDefinitionPojo {
	public static final String XML_ENTITY_TAG = "TemplateGroupAssignment";

	private static final String TEMPLATE_ID_XML_TAG = "TemplateId";
	public static final String GROUP_NAME_XML_TAG = "GroupName";

	@Override
	public String extractNameFromAttributes(Map<String, Object> attributes) {
		// Example: TemplateId "17" and GroupName "Admins" give "17:::Admins"; an absent attribute
		// appears as "null".
		return attributes.get(TEMPLATE_ID_XML_TAG) + ":::" + attributes.get(GROUP_NAME_XML_TAG);
	}

	@Override
	public String getSynergyComponentXmlTag() {
		return XML_ENTITY_TAG;
	}

	@Override
	public Set<String> getIgnorableAttributeDiffKeys() {
		Set<String> retVal = new HashSet<>();
		// TemplateId is the only key in the returned set; after renaming, the template's name
		// rather than its id is what shows in the assignment name.
		retVal.addAll(Collections.singletonList(TEMPLATE_ID_XML_TAG));
		return retVal;
	}

	/**
	 * Extracts template group assignments for an ELN Experiment covered within a synergy data XML
	 * @param synergyData the parsed Synergy XML info as a Map
	 * @param templates the already parsed ELN templates
	 * @return the parsed group assignments
	 * @throws Exception in case of serious error
	 */
	public static Collection<TemplateGroupAssignmentPojo> extractTemplateGroupAssignments(Map<String, Object> synergyData,
																						  Collection<TemplateExperimentPojo> templates) throws Exception {
		PojoExtractionParameters<TemplateGroupAssignmentPojo> parameters = new PojoExtractionParameters<>();
		parameters.setClassForPojoInstance(TemplateGroupAssignmentPojo.class);
		parameters.setXmlTag(XML_ENTITY_TAG);
		parameters.setDataTypeDefRawMap(synergyData);

		Collection<TemplateGroupAssignmentPojo> groupAssignments = extractPojosFromMap(parameters);

		// Collectors.toMap throws IllegalStateException if two templates share a TemplateId, so
		// duplicate ids stop the whole extraction.
		Map<String, TemplateExperimentPojo> templatesByID = templates.stream().collect(Collectors.toMap(t -> (String) t.getAttributes().get(TEMPLATE_ID_XML_TAG), t -> t));
		for (TemplateGroupAssignmentPojo groupAssignment : groupAssignments) {
			String templateID = (String) groupAssignment.getAttributes().get(TEMPLATE_ID_XML_TAG);
			TemplateExperimentPojo template = templatesByID.get(templateID);
			// An assignment whose id matches no template keeps its id-based name; with a template
			// named "Assay", the example above becomes "Assay:::Admins".
			if (template != null) {
				groupAssignment.setName(template.getName() + ":::" + groupAssignment.getAttributes().get(GROUP_NAME_XML_TAG));
			}
		}

		return groupAssignments;
	}

}
