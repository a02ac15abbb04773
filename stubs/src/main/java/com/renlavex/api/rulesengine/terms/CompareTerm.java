// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.rulesengine.terms;

import com.renlavex.api.rulesengine.components.VeloxTermComponent;

public abstract class CompareTerm extends VeloxRuleTerm {
    private VeloxTermComponent leftComponent;
    private VeloxTermComponent rightComponent;

    public VeloxTermComponent getLeftComponent() {
        return leftComponent;
    }

    public void setLeftComponent(VeloxTermComponent leftComponent) {
        this.leftComponent = leftComponent;
    }

    public VeloxTermComponent getRightComponent() {
        return rightComponent;
    }

    public void setRightComponent(VeloxTermComponent rightComponent) {
        this.rightComponent = rightComponent;
    }
}
