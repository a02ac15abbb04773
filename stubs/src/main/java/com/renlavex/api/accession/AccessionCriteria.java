// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.accession;

public class AccessionCriteria {
    private final String sequenceKey;
    private boolean initializeFromField;
    private long initialSequenceValue;

    public AccessionCriteria(String sequenceKey) {
        this.sequenceKey = sequenceKey;
    }

    public String getSequenceKey() {
        return sequenceKey;
    }

    public boolean isInitializeFromField() {
        return initializeFromField;
    }

    public void setInitializeFromField(boolean initializeFromField) {
        this.initializeFromField = initializeFromField;
    }

    public long getInitialSequenceValue() {
        return initialSequenceValue;
    }

    public void setInitialSequenceValue(long initialSequenceValue) {
        this.initialSequenceValue = initialSequenceValue;
    }
}
