/*
 * Holds four strings copied from one field definition so that JAXB can write them as a field
 * element. The data field name becomes a name attribute, and the display name, type and tag become
 * child elements.
 */
package com.renlavex.devplugins.tools.maintoolbar.export.templatedetails;

import com.renlavex.api.datatype.fielddefinition.VeloxFieldDefinition;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * Extracted information from a VeloxFieldDefinition implementation.
 */
public class EntryFieldPojo
{
	@XmlAttribute(name = "name")
	private String dataFieldName;

	@XmlElement(name = "display_name")
	private String displayFieldName;

	@XmlElement(name = "type")
	private String fieldType;

	@XmlElement(name = "tag")
	private String fieldTag;

	/**
	 * JAXB needs a no-argument constructor on the classes it binds.
	 */
	public EntryFieldPojo()
	{

	}

	/**
	 * Copies the values once, at construction. The type is stored as the display name of the
	 * field's data type, so a null field or a null data type throws here.
	 */
	public EntryFieldPojo(VeloxFieldDefinition<?> field)
	{
		setDataFieldName(field.getDataFieldName());
		setDisplayFieldName(field.getDisplayName());
		setFieldType(field.getDataFieldType().getDisplayName());
		setFieldTag(field.getTag());
	}

	public void setDataFieldName(String dataFieldName)
	{
		this.dataFieldName = dataFieldName;
	}

	public void setDisplayFieldName(String displayFieldName)
	{
		this.displayFieldName = displayFieldName;
	}

	public void setFieldType(String fieldType)
	{
		this.fieldType = fieldType;
	}

	public void setFieldTag(String fieldTag)
	{
		this.fieldTag = fieldTag;
	}

}
