// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.rulesengine.terms;

public class StringCompareFunctionTerm extends CompareTerm {
    public enum StringCompareFunction {
        Contains, EndsWith, StartsWith
    }

    private StringCompareFunction stringCompareFunction;

    public StringCompareFunction getStringCompareFunction() {
        return stringCompareFunction;
    }

    public void setStringCompareFunction(StringCompareFunction stringCompareFunction) {
        this.stringCompareFunction = stringCompareFunction;
    }
}
