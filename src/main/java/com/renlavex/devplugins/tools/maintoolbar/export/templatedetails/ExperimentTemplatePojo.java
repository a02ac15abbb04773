/*
 * Builds the record for one ELN template. Header values come straight from the info object; then
 * the template experiment is loaded for the context's user to add experiment options and one
 * ExperimentEntryPojo per template entry. Loading and entry building run inside one try block, so
 * any failure there is logged and the record keeps whatever was set before the error. Name, id and
 * version are written as attributes, flags and metadata as child elements, and options and entries
 * inside eln_options and eln_entries wrappers.
 */
package com.renlavex.devplugins.tools.maintoolbar.export.templatedetails;

import com.renlavex.api.eln.experimententry.TemplateEntry;
import com.renlavex.api.eln.notebookexperiment.TemplateExperiment;
import com.renlavex.api.eln.notebookexperiment.TemplateExperimentInfo;
import com.renlavex.api.eln.notebookmanager.NotebookExperimentManager;
import com.renlavex.api.user.User;
import com.renlavex.sapio.commons.exemplar.context.ExemplarContext;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;

/**
 * Extracted information from a TemplateExperimentInfo object.
 */
public class ExperimentTemplatePojo
{
	@XmlAttribute(name = "name")
	private String templateDisplayName;

	@XmlAttribute(name = "id")
	private Long templateId;

	@XmlAttribute(name = "version")
	private Integer templateVersion;

	@XmlElement(name = "restricted")
	private Boolean isRestricted;

	@XmlElement(name = "created_by")
	private String createdBy;

	@XmlElement(name = "date_created")
	private String dateCreated;

	@XmlElement(name = "access_level")
	private String accessLevel;

	@XmlElement(name = "active")
	private Boolean isActive;

	@XmlElement(name = "inherit_access")
	private Boolean inheritAccessFromParents;

	@XmlElement(name = "classic_display")
	private Boolean isClassicDisplay;

	@XmlElement(name = "modifiable")
	private Boolean isModifiable;

	@XmlElementWrapper(name = "eln_options")
	@XmlElement(name = "option")
	private List<OptionPojo> options;

	@XmlElementWrapper(name = "eln_entries")
	@XmlElement(name = "entry")
	private List<ExperimentEntryPojo> entries;

	public ExperimentTemplatePojo()
	{

	}

	/**
	 * Exceptions from setGeneralTemplateParameters happen outside the try block and reach the
	 * caller, while failures during experiment loading or entry building are only logged.
	 */
	public ExperimentTemplatePojo(TemplateExperimentInfo template, ExemplarContext exemplarContext)
	{
		setGeneralTemplateParameters(template);

		// Extract more details for the template using the experiment manager.
		try
		{
			User user = exemplarContext.getUser();
			NotebookExperimentManager enbMan = exemplarContext.getDataMgmtServer().getNotebookExperimentManager(user);
			TemplateExperiment experiment = enbMan.getTemplateExperiment(template.getTemplateId(), user);
			// When the manager returns no experiment, both lists are set to empty lists rather
			// than left null.
			if (experiment == null)
			{
				setOptions(new ArrayList<>());
				setEntries(new ArrayList<>());
				return;
			}

			setOptions(buildExperimentOptions(experiment.getTemplateExperimentOptionMap(user)));
			// Options are set before entries. If building any entry throws, setEntries is never
			// reached, so the record keeps its options but has no entries.
			buildAndSetExperimentEntryPojos(exemplarContext, experiment);

		} catch (Exception err)
		{
			// The nested try swallows any exception from getting the logger or from logging, so
			// the error path itself never makes construction fail.
			try
			{
				exemplarContext.getLogger().error("Failed to get some of the parameters for template " + template.getTemplateName(), err);
			} catch (Exception ignore)
			{
			}
		}
	}

	/**
	 * Uses the same conversion as for entry options: one OptionPojo per pair in map iteration
	 * order, and an empty list for null or empty input.
	 */
	private List<OptionPojo> buildExperimentOptions(Map<String, String> experimentOptions)
	{
		ArrayList<OptionPojo> optionPojos = new ArrayList<>();
		if (experimentOptions == null || experimentOptions.isEmpty())
		{
			return optionPojos;
		}

		experimentOptions.forEach((key, value) ->
		{
			optionPojos.add(new OptionPojo(key, value));
		});

		return optionPojos;
	}

	private void setGeneralTemplateParameters(TemplateExperimentInfo template)
	{
		// General details from the info object.
		setTemplateDisplayName(template.getDisplayName());
		setTemplateId(template.getTemplateId());
		setTemplateVersion(template.getTemplateVersion());
		setIsRestricted(template.isRestricted());
		setCreatedBy(template.getCreatedBy());
		// The pattern gives an abbreviated month name, a two-digit day, a four-digit year and
		// 24-hour hours and minutes. The formatter is created with only a pattern, so it uses the
		// JVM's default locale and time zone.
		setDateCreated(new SimpleDateFormat("MMM dd, yyyy HH:mm").format(template.getDateCreated()));
		// The access level is stored as its toString text.
		setAccessLevel(template.getTemplateAccessLevel().toString());
		setIsActive(template.isActive());
		setInheritAccessFromParents(template.isInheritAccessFromParents());
		setIsClassicDisplay(template.isClassicDisplay());
		setIsModifiable(template.isModifiable());
	}

	/**
	 * Builds every entry in the experiment's own order before setting the list. The experiment is
	 * passed along so that each entry can fetch its own options from it.
	 */
	private void buildAndSetExperimentEntryPojos(ExemplarContext exemplarContext, TemplateExperiment experiment) throws Exception
	{
		ArrayList<ExperimentEntryPojo> entries = new ArrayList<>();
		for (TemplateEntry entry : experiment.getTemplateEntryList())
		{
			entries.add(new ExperimentEntryPojo(entry, experiment, exemplarContext));
		}

		setEntries(entries);
	}

	public void setTemplateDisplayName(String templateDisplayName)
	{
		this.templateDisplayName = templateDisplayName;
	}

	public void setTemplateId(Long templateId)
	{
		this.templateId = templateId;
	}

	public void setTemplateVersion(Integer templateVersion)
	{
		this.templateVersion = templateVersion;
	}

	public void setIsRestricted(Boolean isRestricted)
	{
		this.isRestricted = isRestricted;
	}

	public void setCreatedBy(String createdBy)
	{
		this.createdBy = createdBy;
	}

	public void setDateCreated(String dateCreated)
	{
		this.dateCreated = dateCreated;
	}

	public void setAccessLevel(String accessLevel)
	{
		this.accessLevel = accessLevel;
	}

	public void setIsActive(Boolean isActive)
	{
		this.isActive = isActive;
	}

	public void setInheritAccessFromParents(Boolean inheritAccessFromParents)
	{
		this.inheritAccessFromParents = inheritAccessFromParents;
	}

	public void setIsClassicDisplay(Boolean isClassicDisplay)
	{
		this.isClassicDisplay = isClassicDisplay;
	}

	public void setIsModifiable(Boolean isModifiable)
	{
		this.isModifiable = isModifiable;
	}

	public void setOptions(List<OptionPojo> options)
	{
		this.options = options;
	}

	public void setEntries(List<ExperimentEntryPojo> entries)
	{
		this.entries = entries;
	}
}
