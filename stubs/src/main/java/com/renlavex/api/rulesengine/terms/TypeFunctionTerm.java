// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.rulesengine.terms;

import com.renlavex.api.rulesengine.components.VeloxType;

public class TypeFunctionTerm extends VeloxRuleTerm {
    public enum TypeFunction {
        DoesNotExist, Exists, IsChanged, IsDeleted, IsNew
    }

    private TypeFunction typeFunction;
    private VeloxType veloxType;

    public TypeFunction getTypeFunction() {
        return typeFunction;
    }

    public void setTypeFunction(TypeFunction typeFunction) {
        this.typeFunction = typeFunction;
    }

    public VeloxType getVeloxType() {
        return veloxType;
    }

    public void setVeloxType(VeloxType veloxType) {
        this.veloxType = veloxType;
    }
}
