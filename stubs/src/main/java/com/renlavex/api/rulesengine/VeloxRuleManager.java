// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.rulesengine;

import com.renlavex.api.user.User;

import java.util.List;
import java.util.Set;

public interface VeloxRuleManager {
    List<VeloxOnSaveRule> getVeloxRules(User user);

    List<VeloxElnRule> getVeloxElnRules(User user);

    List<VeloxElnRule> getVeloxElnRules(Set<String> veloxRuleGuids, User user);

    void deleteVeloxRule(VeloxRuleBase veloxRule, User user);
}
