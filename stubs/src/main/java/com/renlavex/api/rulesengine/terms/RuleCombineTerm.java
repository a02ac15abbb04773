// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.rulesengine.terms;

public class RuleCombineTerm extends VeloxRuleTerm {
    public enum CombineOperator {
        AND, OR
    }

    private CombineOperator combineOperator;
    private VeloxRuleTerm leftTerm;
    private VeloxRuleTerm rightTerm;

    public CombineOperator getCombineOperator() {
        return combineOperator;
    }

    public void setCombineOperator(CombineOperator combineOperator) {
        this.combineOperator = combineOperator;
    }

    public VeloxRuleTerm getLeftTerm() {
        return leftTerm;
    }

    public void setLeftTerm(VeloxRuleTerm leftTerm) {
        this.leftTerm = leftTerm;
    }

    public VeloxRuleTerm getRightTerm() {
        return rightTerm;
    }

    public void setRightTerm(VeloxRuleTerm rightTerm) {
        this.rightTerm = rightTerm;
    }
}
