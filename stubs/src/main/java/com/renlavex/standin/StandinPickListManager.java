// Part of the stand-in for the LIMS host: the pick lists of the in-memory system.
package com.renlavex.standin;

import com.renlavex.api.servermanager.PickListConfig;
import com.renlavex.api.servermanager.PickListManager;
import com.renlavex.api.user.User;

import java.util.ArrayList;
import java.util.List;

class StandinPickListManager implements PickListManager {
    private final StandinConfiguration configuration;

    StandinPickListManager(StandinConfiguration configuration) {
        this.configuration = configuration;
    }

    @Override
    public List<PickListConfig> getPickListConfigList() {
        return new ArrayList<>(configuration.pickLists);
    }

    @Override
    public PickListConfig getPickListConfig(String pickListName) {
        return configuration.pickLists.stream().filter(list -> list.getPickListName().equals(pickListName)).findFirst().orElse(null);
    }

    @Override
    public void deletePickListConfig(User user, PickListConfig pickListConfig) {
        configuration.pickLists.removeIf(list -> list.getPickListName().equals(pickListConfig.getPickListName()));
    }
}
