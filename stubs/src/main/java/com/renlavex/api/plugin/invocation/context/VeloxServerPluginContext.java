// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.plugin.invocation.context;

import com.renlavex.api.datamgmtserver.DataMgmtServer;
import com.renlavex.api.user.User;

/**
 * What the host hands a server plug-in when it runs it.
 */
public interface VeloxServerPluginContext {

    User getUser();

    DataMgmtServer getDataMgmtServer();
}
