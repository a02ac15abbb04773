/*
 * Wraps the selected template records in a root element named root, so that JAXB marshals the
 * whole export as one document. That document has a templates wrapper holding one eln_template
 * element per list item.
 */
package com.renlavex.devplugins.tools.maintoolbar.export.templatedetails;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessOrder;
import javax.xml.bind.annotation.XmlAccessorOrder;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Root element used with JAXB to build the exported ELN template XML.
 */
@XmlRootElement(name = "root")
@XmlAccessorOrder(XmlAccessOrder.ALPHABETICAL)
public class ExperimentTemplateListPojo
{
	@XmlElementWrapper(name = "templates")
	@XmlElement(name = "eln_template")
	private List<ExperimentTemplatePojo> experimentTemplates;

	/**
	 * JAXB needs a no-argument constructor on the classes it binds.
	 */
	public ExperimentTemplateListPojo()
	{

	}

	public ExperimentTemplateListPojo(List<ExperimentTemplatePojo> experimentTemplates)
	{
		this.setExperimentTemplates(experimentTemplates);
	}

	public void setExperimentTemplates(List<ExperimentTemplatePojo> experimentTemplates)
	{
		this.experimentTemplates = experimentTemplates;
	}

}
