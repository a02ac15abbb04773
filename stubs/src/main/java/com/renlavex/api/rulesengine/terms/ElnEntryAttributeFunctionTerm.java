// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.rulesengine.terms;

import com.renlavex.api.rulesengine.components.VeloxElnEntryAttribute;

public class ElnEntryAttributeFunctionTerm extends VeloxRuleTerm {
    public enum EntryAttributeFunction {
        IsChanged, IsCleared
    }

    private EntryAttributeFunction entryAttributeFunction;
    private VeloxElnEntryAttribute entryAttribute;

    public EntryAttributeFunction getEntryAttributeFunction() {
        return entryAttributeFunction;
    }

    public void setEntryAttributeFunction(EntryAttributeFunction entryAttributeFunction) {
        this.entryAttributeFunction = entryAttributeFunction;
    }

    public VeloxElnEntryAttribute getEntryAttribute() {
        return entryAttribute;
    }

    public void setEntryAttribute(VeloxElnEntryAttribute entryAttribute) {
        this.entryAttribute = entryAttribute;
    }
}
