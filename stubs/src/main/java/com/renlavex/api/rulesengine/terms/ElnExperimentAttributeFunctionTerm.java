// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.rulesengine.terms;

import com.renlavex.api.rulesengine.components.VeloxElnExperimentAttribute;

public class ElnExperimentAttributeFunctionTerm extends VeloxRuleTerm {
    public enum ExperimentAttributeFunction {
        IsChanged
    }

    private ExperimentAttributeFunction experimentAttributeFunction;
    private VeloxElnExperimentAttribute experimentAttribute;

    public ExperimentAttributeFunction getExperimentAttributeFunction() {
        return experimentAttributeFunction;
    }

    public void setExperimentAttributeFunction(ExperimentAttributeFunction experimentAttributeFunction) {
        this.experimentAttributeFunction = experimentAttributeFunction;
    }

    public VeloxElnExperimentAttribute getExperimentAttribute() {
        return experimentAttribute;
    }

    public void setExperimentAttribute(VeloxElnExperimentAttribute experimentAttribute) {
        this.experimentAttribute = experimentAttribute;
    }
}
