/*
 * Main toolbar action that lets the user pick ELN templates from a multi-select list and downloads
 * their details as an XML file. run gets the chosen templates from getTemplatesToExport and wraps
 * each one in an ExperimentTemplatePojo. It then marshals them under an ExperimentTemplateListPojo
 * with toXML and writes the UTF-8 bytes through the client callback as eln_template_info.xml. The
 * dialog shows labels built by TemplatePromptInfo, and two maps translate a chosen label back to
 * its label object and then, by id, to the original template.
 */
package com.renlavex.devplugins.tools.maintoolbar.export.templatedetails;

import com.renlavex.api.eln.notebookexperiment.TemplateExperimentInfo;
import com.renlavex.api.exception.recoverability.serverexception.UserRequestedCancelServerException;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.util.ShowListDialogCriteria;
import com.renlavex.devplugins.ToolType;
import com.renlavex.devplugins.buttons.DefaultButtonPlugin;
import com.renlavex.sapio.commons.comparator.AlphaIntegerStringComparator;
import com.renlavex.sapioutils.shared.managers.ManagerContext;

import java.io.Serializable;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;

import org.jetbrains.annotations.NotNull;

/**
 * Exports details of ELN templates to a file.
 */
public class ExportElnTemplateDetails extends DefaultButtonPlugin
{
	public ExportElnTemplateDetails(ManagerContext managerContext)
	{
		super(managerContext);
	}

	@Override
	public String getToolName()
	{
		return "Export ELN template details";
	}

	@Override
	public ToolType getToolType()
	{
		return ToolType.MAIN_TOOLBAR;
	}

	@Override
	public PluginResult run() throws Throwable
	{
		// Throws UserRequestedCancelServerException when nothing is selected, so no file is
		// written in that case.
		Collection<TemplateExperimentInfo> templates = this.getTemplatesToExport();

		// Extract data into POJOs that can be used with JAXB.
		List<ExperimentTemplatePojo> templatePojos = templates.stream()
				.map(template -> new ExperimentTemplatePojo(template, exemplarContext))
				.toList();

		// Build and save file as XML.
		String data = ExportElnTemplateDetails.toXML(new ExperimentTemplateListPojo(templatePojos));
		clientCallback.writeBytes(data.getBytes(StandardCharsets.UTF_8), "eln_template_info.xml");

		return new PluginResult();
	}

	/**
	 * Convert some POJO to XML-formatted String using JAXB annotations.
	 *
	 * @param data Some POJO.
	 * @return Object as an XML formatted String.
	 * @throws Exception
	 */
	public static String toXML(Object data) throws Exception
	{
		// A new context is created from the runtime class on every call, so the root element and
		// nested types come from the annotations on whatever object is passed in.
		JAXBContext jaxbContext = JAXBContext.newInstance(data.getClass());
		Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
		jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
		StringWriter sw = new StringWriter();
		jaxbMarshaller.marshal(data, sw);
		return sw.toString();
	}

	/**
	 * Get list of ELN templates to export filtered by the user's selection.
	 *
	 * @return Collection of templates to export.
	 * @throws Exception
	 */
	private Collection<TemplateExperimentInfo> getTemplatesToExport() throws Exception
	{
		List<TemplateExperimentInfo> templates = dataMgmtServer
				.getNotebookExperimentManager(user)
				.getTemplateExperimentInfoList(user);
		// Collectors.toMap throws IllegalStateException if two templates share an id.
		Map<Long, TemplateExperimentInfo> templatesById = templates.stream()
				.collect(Collectors.toMap(
						TemplateExperimentInfo::getTemplateId,
						template -> template));

		// Sorting uses TemplatePromptInfo.compareTo, so the dialog lists labels such as "Sample
		// Prep (3)" in the order that comparator gives.
		List<TemplatePromptInfo> templatePojos = templates.stream()
				.map(template -> new TemplatePromptInfo(template))
				.sorted()
				.toList();
		Map<String, TemplatePromptInfo> pojosByName = breakTemplatePojosByName(templatePojos);

		// The labels are passed to the dialog as plain Objects, and the selection comes back as
		// Objects that are cast to String below.
		List<Object> options = templatePojos.stream()
				.map(TemplatePromptInfo::toString)
				.map(option -> (Object) option)
				.toList();

		List<Object> selection = clientCallback.showListDialog(
				"Select ELN Templates to Export",
			    ShowListDialogCriteria.builder()
			            .itemList(options)
			            .multiSelect(true)
			            .build(),
				user);
		if (selection == null || selection.isEmpty())
		{
			throw new UserRequestedCancelServerException();
		}

		// Map selected names back to the actual templates.
		ArrayList<TemplateExperimentInfo> selectedTemplates = new ArrayList<>(selection.size());
		selection.forEach(option ->
		{
			// Each selected value is cast back to its label, mapped to its prompt info and then,
			// by id, to the template. The result keeps the dialog's selection order.
			TemplatePromptInfo pojo = pojosByName.get((String) option);
			TemplateExperimentInfo template = templatesById.get(pojo.id);
			selectedTemplates.add(template);
		});

		return selectedTemplates;
	}

	/**
	 * Keys are the same toString labels shown in the dialog. When two templates share both name
	 * and version, the later one in sorted order replaces the earlier one, so that label resolves
	 * to a single template.
	 */
	private Map<String, TemplatePromptInfo> breakTemplatePojosByName(List<TemplatePromptInfo> templatePojos)
	{
		HashMap<String, TemplatePromptInfo> templiatePojosByName = new HashMap<>(templatePojos.size());
		for (TemplatePromptInfo templatePojo : templatePojos)
		{
			templiatePojosByName.put(templatePojo.toString(), templatePojo);
		}
		return templiatePojosByName;
	}

	@Override
	public boolean shouldPromptForConfirmation()
	{
		return false;
	}

	/**
	 * Info from TemplateExperimentInfo for user to select from.
	 */
	public class TemplatePromptInfo implements Comparable<TemplatePromptInfo>, Serializable
	{
		String templateName;
		Integer version;
		Long id;

		TemplatePromptInfo(TemplateExperimentInfo template)
		{
			this.templateName = template.getTemplateName();
			this.version = template.getTemplateVersion();
			this.id = template.getTemplateId();
		}

		/**
		 * Yields "name (version)", which serves as both the dialog label and the lookup key in
		 * breakTemplatePojosByName.
		 */
		@Override
		public String toString()
		{
			return templateName + " (" + version + ")";
		}

		/**
		 * Compares the full labels with AlphaIntegerStringComparator.ALPHA_INTEGER, so the
		 * ordering depends on name and version together.
		 */
		@Override
		public int compareTo(@NotNull ExportElnTemplateDetails.TemplatePromptInfo o)
		{
			return AlphaIntegerStringComparator.ALPHA_INTEGER.compare(this.toString(), o.toString());
		}
	}
}
