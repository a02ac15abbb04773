// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.plugin.invocation.context;

import com.renlavex.api.datarecord.DataRecord;

public interface FormToolbarContext extends VeloxServerPluginContext {

    DataRecord getDataRecord();
}
