// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.servermanager;

import com.renlavex.api.user.User;

import java.util.List;

public interface PickListManager {

    List<PickListConfig> getPickListConfigList();

    PickListConfig getPickListConfig(String pickListName);

    void deletePickListConfig(User user, PickListConfig pickListConfig);
}
