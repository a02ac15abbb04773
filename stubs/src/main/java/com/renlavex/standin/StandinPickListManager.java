// Part of the stand-in for the LIMS host: the pick lists of the in-memory system.
package com.renlavex.standin;

import com.renlavex.api.servermanager.PickListConfig;
import com.renlavex.api.servermanager.PickListManager;
import com.renlavex.api.user.User;

import java.util.List;
import java.util.stream.Collectors;

/** The system's pick lists, handed out as copies; deleting one removes it from the system. */
class StandinPickListManager implements PickListManager {
    private final StandinDataDesign design;

    StandinPickListManager(StandinSystem system) {
        this.design = system.design;
    }

    @Override
    public List<PickListConfig> getPickListConfigList() {
        return design.pickLists.values().stream().map(StandinDataDesign::copy).collect(Collectors.toList());
    }

    @Override
    public PickListConfig getPickListConfig(String pickListName) {
        PickListConfig pickList = design.pickLists.get(pickListName);
        return pickList == null ? null : StandinDataDesign.copy(pickList);
    }

    @Override
    public void deletePickListConfig(User user, PickListConfig pickListConfig) {
        design.pickLists.remove(pickListConfig.getPickListName());
    }
}
