// Part of the stand-in for the LIMS host: the pick lists of the in-memory system.
package com.renlavex.standin;

import com.renlavex.api.servermanager.PickListConfig;
import com.renlavex.api.servermanager.PickListManager;
import com.renlavex.api.user.User;

import java.util.ArrayList;
import java.util.List;

/** The system's pick lists, by name; configs are the system's own objects. */
class StandinConfigPickListManager implements PickListManager {
    private final StandinConfiguration configuration;

    StandinConfigPickListManager(StandinSystem system) {
        this.configuration = system.configuration;
    }

    @Override
    public List<PickListConfig> getPickListConfigList() {
        return new ArrayList<>(configuration.pickLists.values());
    }

    @Override
    public PickListConfig getPickListConfig(String pickListName) {
        return configuration.pickLists.get(pickListName);
    }

    @Override
    public void deletePickListConfig(User user, PickListConfig pickListConfig) {
        configuration.pickLists.remove(pickListConfig.getPickListName());
    }
}
