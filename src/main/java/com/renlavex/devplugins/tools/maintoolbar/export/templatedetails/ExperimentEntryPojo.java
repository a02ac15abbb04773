/*
 * Captures one template entry for the XML export: its name, type, display and editing flags, the
 * experiment's options for this entry and the fields of the entry's data type. The main
 * constructor fills these in three steps. General flags come from the entry, options are fetched
 * from the experiment for the context's user, and field definitions are looked up through the data
 * type manager. Each nested list is written as a wrapper element with repeated children,
 * entry_options/option and data_fields/field.
 */
package com.renlavex.devplugins.tools.maintoolbar.export.templatedetails;

import com.renlavex.api.datatype.DataTypeDefinition;
import com.renlavex.api.datatype.fielddefinition.VeloxFieldDefinition;
import com.renlavex.api.eln.experimententry.TemplateEntry;
import com.renlavex.api.eln.notebookexperiment.TemplateExperiment;
import com.renlavex.api.user.User;
import com.renlavex.sapio.commons.exemplar.context.ExemplarContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;

import org.apache.commons.lang3.StringUtils;

/**
 * Extracted information from a TemplateEntry implementation.
 */
public class ExperimentEntryPojo
{
	@XmlAttribute(name = "name")
	private String entryName;

	@XmlElement(name = "type")
	private String entryType;

	@XmlElement(name = "initialization_required")
	private Boolean isInitializationRequired;

	@XmlElement(name = "initialization_text")
	private String initializationText;

	@XmlElement(name = "static_view")
	private Boolean isStaticView;

	@XmlElement(name = "collapsed")
	private Boolean isCollapsed;

	@XmlElement(name = "hidden")
	private Boolean isHidden;

	@XmlElement(name = "required")
	private Boolean isRequired;

	@XmlElement(name = "removable")
	private Boolean isRemovable;

	@XmlElement(name = "renamable")
	private Boolean isRenamable;

	@XmlElementWrapper(name = "entry_options")
	@XmlElement(name = "option")
	private List<OptionPojo> options;

	/**
	 * Holds the entry's data type name. extractAndBuildDataFieldPojos reads this field, so it must
	 * be set before that method runs.
	 */
	private String dataType;

	@XmlElementWrapper(name = "data_fields")
	@XmlElement(name = "field")
	private List<EntryFieldPojo> dataFields;

	public ExperimentEntryPojo()
	{

	}

	/**
	 * The order matters: setDataType must run before extractAndBuildDataFieldPojos, which returns
	 * an empty list while the name is still null or blank. Exceptions from the server calls are
	 * not caught here and pass to the caller.
	 */
	public ExperimentEntryPojo(TemplateEntry entry, TemplateExperiment experiment, ExemplarContext exemplarContext) throws Exception
	{
		setGeneralEntryParameters(entry);

		User user = exemplarContext.getUser();
		setOptions(buildEntryOptions(experiment.getEntryOptions(entry, user)));

		setDataType(entry.getDataTypeName());
		setDataFields(extractAndBuildDataFieldPojos(exemplarContext));
	}

	/**
	 * Turns each key/value pair into an OptionPojo in the map's iteration order. A null or empty
	 * map yields an empty list, never null.
	 */
	private List<OptionPojo> buildEntryOptions(Map<String, String> entryOptions)
	{
		ArrayList<OptionPojo> optionPojos = new ArrayList<>();
		if (entryOptions == null || entryOptions.isEmpty())
		{
			return optionPojos;
		}

		entryOptions.forEach((key, value) ->
		{
			optionPojos.add(new OptionPojo(key, value));
		});

		return optionPojos;
	}

	private void setGeneralEntryParameters(TemplateEntry entry)
	{
		setEntryName(entry.getExperimentEntryName());
		// The entry type is stored as its toString text.
		setEntryType(entry.getEnbEntryType().toString());
		setIsInitializationRequired(entry.isInitializationRequired());
		setInitializationText(entry.getEntryInitializationText());
		setIsStaticView(entry.isStaticView());
		setIsCollapsed(entry.isCollapsed());
		setIsHidden(entry.isHidden());
		setIsRequired(entry.isRequiredEntry());
		setIsRemovable(entry.isRemovable());
		setIsRenamable(entry.isRenamable());
	}

	/**
	 * Returns an empty list when no data type name is set or when the data type manager finds no
	 * definition for it. Otherwise it returns one EntryFieldPojo per value of the field definition
	 * map, in that map's iteration order.
	 */
	private List<EntryFieldPojo> extractAndBuildDataFieldPojos(ExemplarContext exemplarContext) throws Exception
	{
		ArrayList<EntryFieldPojo> dataFieldPojos = new ArrayList<>();
		if (StringUtils.isBlank(dataType))
		{
			return dataFieldPojos;
		}

		User user = exemplarContext.getUser();
		// The manager is fetched for the context's user, the same user that is passed to
		// getVeloxFieldDefinitionMap below.
		DataTypeDefinition dataTypeDef = exemplarContext.getDataMgmtServer().getDataTypeManager(user)
				.getDataTypeDefinition(dataType);
		if (dataTypeDef == null)
		{
			return dataFieldPojos;
		}

		for (VeloxFieldDefinition<?> field : dataTypeDef.getVeloxFieldDefinitionMap(user).values())
		{
			dataFieldPojos.add(new EntryFieldPojo(field));
		}

		return dataFieldPojos;
	}

	public void setEntryName(String entryName)
	{
		this.entryName = entryName;
	}

	public void setEntryType(String entryType)
	{
		this.entryType = entryType;
	}

	public void setIsInitializationRequired(Boolean isInitializationRequired)
	{
		this.isInitializationRequired = isInitializationRequired;
	}

	public void setInitializationText(String initializationText)
	{
		this.initializationText = initializationText;
	}

	public void setIsStaticView(Boolean isStaticView)
	{
		this.isStaticView = isStaticView;
	}

	public void setIsCollapsed(Boolean isCollapsed)
	{
		this.isCollapsed = isCollapsed;
	}

	public void setIsHidden(Boolean isHidden)
	{
		this.isHidden = isHidden;
	}

	public void setIsRequired(Boolean isRequired)
	{
		this.isRequired = isRequired;
	}

	public void setIsRemovable(Boolean isRemovable)
	{
		this.isRemovable = isRemovable;
	}

	public void setIsRenamable(Boolean isRenamable)
	{
		this.isRenamable = isRenamable;
	}

	public void setOptions(List<OptionPojo> options)
	{
		this.options = options;
	}

	public void setDataType(String dataType)
	{
		this.dataType = dataType;
	}

	public void setDataFields(List<EntryFieldPojo> dataFields)
	{
		this.dataFields = dataFields;
	}

}
