// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.rulesengine;

import java.util.ArrayList;
import java.util.List;

public class VeloxOnSaveRule extends VeloxRuleBase {
    private List<VeloxRuleAction> veloxRuleActionList = new ArrayList<>();

    @Override
    public List<VeloxRuleAction> getVeloxActionList() {
        return veloxRuleActionList;
    }

    public void setVeloxRuleActionList(List<VeloxRuleAction> veloxRuleActionList) {
        this.veloxRuleActionList = veloxRuleActionList;
    }

    public void addVeloxRuleAction(VeloxRuleAction action) {
        veloxRuleActionList.add(action);
    }
}
