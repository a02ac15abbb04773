package com.renlavex.devplugins.tools.maintoolbar.export.templatedetails;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlValue;

/**
 * One key/value option of an entry or an experiment template.
 */
public class OptionPojo
{
	@XmlAttribute(name = "key")
	private String key;

	@XmlValue
	private String value;

	/**
	 * JAXB needs this no-argument constructor to build its context.
	 */
	public OptionPojo()
	{

	}

	public OptionPojo(String key, String value)
	{
		this.key = key;
		this.value = value;
	}
}
