// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.rulesengine.terms;

import com.renlavex.api.eln.experimententry.ExperimentEntryStatus;
import com.renlavex.api.rulesengine.components.VeloxElnEntry;

public class ElnEntryFunctionTerm extends VeloxRuleTerm {
    public enum ElnEntryFunction {
        IsBeingInitialized, IsBeingSubmitted, IsChanged, IsEntryStatusChangingTo, IsNew
    }

    private ElnEntryFunction elnEntryFunction;
    private ExperimentEntryStatus status;
    private VeloxElnEntry veloxElnEntry;

    public ElnEntryFunction getElnEntryFunction() {
        return elnEntryFunction;
    }

    public void setElnEntryFunction(ElnEntryFunction elnEntryFunction) {
        this.elnEntryFunction = elnEntryFunction;
    }

    public ExperimentEntryStatus getStatus() {
        return status;
    }

    public void setStatus(ExperimentEntryStatus status) {
        this.status = status;
    }

    public VeloxElnEntry getVeloxElnEntry() {
        return veloxElnEntry;
    }

    public void setVeloxElnEntry(VeloxElnEntry veloxElnEntry) {
        this.veloxElnEntry = veloxElnEntry;
    }
}
