// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.rulesengine.terms;

public class FieldCompareTerm extends CompareTerm {
    public enum TermOperator {
        EqualTo, GreaterThan, GreaterThanOrEqualTo, LessThan, LessThanOrEqualTo, NotEqualTo
    }

    private TermOperator termOperator;

    public TermOperator getTermOperator() {
        return termOperator;
    }

    public void setTermOperator(TermOperator termOperator) {
        this.termOperator = termOperator;
    }
}
