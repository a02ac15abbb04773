package com.renlavex.synergy.pojo.eln;

import com.renlavex.synergy.pojo.BaseDefinitionPojo;
import com.renlavex.synergy.pojo.PojoExtractionParameters;
import com.renlavex.synergy.pojo.template.TemplateEntryPojo;
import com.renlavex.synergy.pojo.template.TemplateExperimentPojo;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class StaticAttachmentFilePojo extends BaseDefinitionPojo {
	public static final String XML_ENTITY_TAG = "StaticAttachmentFile";

	public static final String CHECKSUM_XML_TAG = "Checksum";
	public static final String FILE_PATH_XML_TAG = "FilePath";
	public static final String CREATED_BY_XML_TAG = "CreatedBy";
	public static final String DATE_CREATED_XML_TAG = "DateCreated";
	public static final String FILE_BLOB_XML_TAG = "FileBlob";

	@Override
	public String extractNameFromAttributes(Map<String, Object> attributes) {
		// This name is provisional. The extractor below replaces it with the name of the template
		// entry whose checksum matches.
		return (String) attributes.get(FILE_PATH_XML_TAG);
	}

	@Override
	public String getSynergyComponentXmlTag() {
		return XML_ENTITY_TAG;
	}

	@Override
	public Set<String> getIgnorableAttributeDiffKeys() {
		Set<String> retVal = new HashSet<>();
		retVal.addAll(Arrays.asList(CREATED_BY_XML_TAG, DATE_CREATED_XML_TAG));
		return retVal;
	}

	/**
	 * Extracts Static Attachment files for an ELN Experiment covered within a synergy data XML
	 * @param synergyData the parsed Synergy XML info as a Map
	 * @param templates the already parsed templates
	 * @return the parsed Static Attachment files
	 * @throws Exception in case of serious error
	 */
	public static Collection<StaticAttachmentFilePojo> extractStaticAttachmentFiles(Map<String, Object> synergyData,
																					Collection<TemplateExperimentPojo> templates) throws Exception {
		PojoExtractionParameters<StaticAttachmentFilePojo> parameters = new PojoExtractionParameters<>();
		parameters.setClassForPojoInstance(StaticAttachmentFilePojo.class);
		parameters.setXmlTag(XML_ENTITY_TAG);
		parameters.setDataTypeDefRawMap(synergyData);

		Collection<StaticAttachmentFilePojo> staticAttachmentFiles = extractPojosFromMap(parameters);

		Map<String, String> checksumToTemplateInfo = new HashMap<>();
		templates.forEach(templateExperimentPojo -> {
			String templateName = templateExperimentPojo.getName();
			Collection<TemplateEntryPojo> entries = (Collection<TemplateEntryPojo>) templateExperimentPojo.getSubComponentByTypeClassMap().get(TemplateEntryPojo.class);
			entries.forEach(te -> {
				String entryChecksum = (String) te.getAttributes().get("StaticAttachmentChecksum");
				// Entries without an attachment checksum are skipped. When two entries share a
				// checksum, the last one iterated wins.
				if (StringUtils.isNotBlank(entryChecksum)) {
					checksumToTemplateInfo.put(entryChecksum, templateName + ":::" + te.getName());
				}
			});
		});

		for (StaticAttachmentFilePojo staticAttachmentFile : staticAttachmentFiles) {
			// An attachment whose checksum matches no template entry keeps its file-path name.
			// Example: a checksum found on entry "Protocol" of template "Assay" gives
			// "Assay:::Protocol".
			staticAttachmentFile.setName(
					checksumToTemplateInfo.getOrDefault(
							(String)staticAttachmentFile.getAttributes().get(CHECKSUM_XML_TAG),
							staticAttachmentFile.getName()
					)
			);
		}

		return staticAttachmentFiles;
	}

}
