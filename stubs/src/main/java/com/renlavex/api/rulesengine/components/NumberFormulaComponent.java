// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.rulesengine.components;

public class NumberFormulaComponent extends VeloxTermComponent {
    private VeloxType veloxType;
    private String formula;

    public NumberFormulaComponent(VeloxType veloxType, String formula) {
        this.veloxType = veloxType;
        this.formula = formula;
    }

    public VeloxType getVeloxType() {
        return veloxType;
    }

    public void setVeloxType(VeloxType veloxType) {
        this.veloxType = veloxType;
    }

    public String getFormula() {
        return formula;
    }

    public void setFormula(String formula) {
        this.formula = formula;
    }
}
