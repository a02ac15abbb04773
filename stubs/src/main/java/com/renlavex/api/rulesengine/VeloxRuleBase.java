// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.rulesengine;

import com.renlavex.api.rulesengine.terms.VeloxRuleTerm;

import java.util.List;

public abstract class VeloxRuleBase {
    private String veloxRuleGuid;
    private String veloxRuleName;
    private String description;
    private int ruleOrder;
    private boolean isActive;
    private VeloxRuleTerm veloxRuleTerm;

    public abstract List<? extends VeloxActionBase> getVeloxActionList();

    public String getVeloxRuleGuid() {
        return veloxRuleGuid;
    }

    public void setVeloxRuleGuid(String veloxRuleGuid) {
        this.veloxRuleGuid = veloxRuleGuid;
    }

    public String getVeloxRuleName() {
        return veloxRuleName;
    }

    public void setVeloxRuleName(String veloxRuleName) {
        this.veloxRuleName = veloxRuleName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getRuleOrder() {
        return ruleOrder;
    }

    public void setRuleOrder(int ruleOrder) {
        this.ruleOrder = ruleOrder;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setIsActive(boolean isActive) {
        this.isActive = isActive;
    }

    public VeloxRuleTerm getVeloxRuleTerm() {
        return veloxRuleTerm;
    }

    public void setVeloxRuleTerm(VeloxRuleTerm veloxRuleTerm) {
        this.veloxRuleTerm = veloxRuleTerm;
    }
}
