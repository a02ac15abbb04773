// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.rulesengine.terms;

import com.renlavex.api.rulesengine.components.VeloxField;

public class FieldFunctionTerm extends VeloxRuleTerm {
    public enum FieldFunction {
        IsBlank, IsChanged, IsCleared, IsNotBlank
    }

    private FieldFunction fieldFunction;
    private VeloxField veloxField;

    public FieldFunction getFieldFunction() {
        return fieldFunction;
    }

    public void setFieldFunction(FieldFunction fieldFunction) {
        this.fieldFunction = fieldFunction;
    }

    public VeloxField getVeloxField() {
        return veloxField;
    }

    public void setVeloxField(VeloxField veloxField) {
        this.veloxField = veloxField;
    }
}
