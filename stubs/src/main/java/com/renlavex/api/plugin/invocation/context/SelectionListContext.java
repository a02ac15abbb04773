// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.plugin.invocation.context;

import java.util.Map;

/**
 * The field whose choices are asked for, and the values of the form it is on.
 */
public interface SelectionListContext extends VeloxServerPluginContext {

    String getDataTypeName();

    String getDataFieldName();

    Map<String, Object> getFieldMap();
}
