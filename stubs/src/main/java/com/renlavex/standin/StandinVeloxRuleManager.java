// Part of the stand-in for the LIMS host: the on-save and notebook rules of the in-memory system.
package com.renlavex.standin;

import com.renlavex.api.rulesengine.VeloxElnRule;
import com.renlavex.api.rulesengine.VeloxOnSaveRule;
import com.renlavex.api.rulesengine.VeloxRuleBase;
import com.renlavex.api.rulesengine.VeloxRuleManager;
import com.renlavex.api.user.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** The system's rules: on-save rules and notebook (ELN) rules, found by GUID and deleted. */
class StandinVeloxRuleManager implements VeloxRuleManager {
    private final StandinConfigParts parts;

    StandinVeloxRuleManager(StandinSystem system) {
        this.parts = system.configParts;
    }

    @Override
    public List<VeloxOnSaveRule> getVeloxRules(User user) {
        List<VeloxOnSaveRule> rules = new ArrayList<>();
        parts.rules.stream().filter(VeloxOnSaveRule.class::isInstance).forEach(rule -> rules.add((VeloxOnSaveRule) rule));
        return rules;
    }

    @Override
    public List<VeloxElnRule> getVeloxElnRules(User user) {
        List<VeloxElnRule> rules = new ArrayList<>();
        parts.rules.stream().filter(VeloxElnRule.class::isInstance).forEach(rule -> rules.add((VeloxElnRule) rule));
        return rules;
    }

    @Override
    public List<VeloxElnRule> getVeloxElnRules(Set<String> veloxRuleGuids, User user) {
        List<VeloxElnRule> rules = getVeloxElnRules(user);
        rules.removeIf(rule -> !veloxRuleGuids.contains(rule.getVeloxRuleGuid()));
        return rules;
    }

    @Override
    public void deleteVeloxRule(VeloxRuleBase veloxRule, User user) {
        parts.rules.removeIf(rule -> rule.getVeloxRuleGuid().equals(veloxRule.getVeloxRuleGuid()));
    }
}
