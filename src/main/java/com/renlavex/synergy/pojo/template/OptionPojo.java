/*
 * Abstract base for option pojos that names each option by its Key attribute; Value is exposed for
 * subclasses.
 */
package com.renlavex.synergy.pojo.template;

import com.renlavex.synergy.pojo.BaseDefinitionPojo;

import java.util.Map;

public abstract class OptionPojo extends BaseDefinitionPojo {

	private static final String KEY_XML_TAG = "Key";
	public static final String VALUE_XML_TAG = "Value";

	@Override
	public String extractNameFromAttributes(Map<String, Object> attributes) {
		return (String) attributes.get(KEY_XML_TAG);
	}
}
