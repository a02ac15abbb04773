// Part of the stand-in for the LIMS host: the server and client plug-ins registered with the in-memory system.
package com.renlavex.standin;

import com.renlavex.api.plugin.ClientPluginDescriptor;
import com.renlavex.api.plugin.ClientPluginManager;
import com.renlavex.api.plugin.ServerPluginDescriptor;
import com.renlavex.api.plugin.ServerPluginManager;
import com.renlavex.api.user.User;

import java.util.ArrayList;
import java.util.List;

/** The descriptors of the registered plug-ins ("serverPlugins" and "clientPlugins" in the system file). */
class StandinPluginRegistry implements ServerPluginManager, ClientPluginManager {
    private final StandinSystem system;

    StandinPluginRegistry(StandinSystem system) {
        this.system = system;
    }

    @Override
    public List<ServerPluginDescriptor> getDescriptorList(User user) {
        return new ArrayList<>(system.serverPlugins);
    }

    @Override
    public List<ClientPluginDescriptor> getDescriptorList() {
        return new ArrayList<>(system.clientPlugins);
    }
}
