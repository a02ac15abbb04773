// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.rulesengine;

import java.util.ArrayList;
import java.util.List;

public class VeloxElnRule extends VeloxRuleBase {
    private List<VeloxElnAction> veloxElnActionList = new ArrayList<>();

    @Override
    public List<VeloxElnAction> getVeloxActionList() {
        return veloxElnActionList;
    }

    public void setVeloxElnActionList(List<VeloxElnAction> veloxElnActionList) {
        this.veloxElnActionList = veloxElnActionList;
    }

    public void addVeloxElnAction(VeloxElnAction action) {
        veloxElnActionList.add(action);
    }
}
