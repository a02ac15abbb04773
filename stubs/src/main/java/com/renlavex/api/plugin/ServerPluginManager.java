// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.plugin;

import com.renlavex.api.user.User;

import java.util.List;

public interface ServerPluginManager {

    List<ServerPluginDescriptor> getDescriptorList(User user);
}
