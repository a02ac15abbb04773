// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.plugin;

import java.util.List;

public interface ClientPluginManager {

    List<ClientPluginDescriptor> getDescriptorList();
}
