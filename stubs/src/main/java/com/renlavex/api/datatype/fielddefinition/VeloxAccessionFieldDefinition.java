// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.datatype.fielddefinition;

/** A text field filled from an accession sequence: prefix + zero-padded number + suffix. */
public class VeloxAccessionFieldDefinition extends VeloxFieldDefinition<String> {
    private String sequenceKey;
    private String prefix;
    private String suffix;
    private Integer numberOfDigits;
    private Long startingValue;

    public VeloxAccessionFieldDefinition() {
        super(FieldType.AUTO_ACCESSION);
    }

    public static VeloxAccessionFieldDefinitionBuilder builder() {
        return new VeloxAccessionFieldDefinitionBuilder();
    }

    @Override
    protected String toFieldValue(Object value) {
        return toStringValue(value);
    }

    public String getSequenceKey() {
        return sequenceKey;
    }

    public void setSequenceKey(String sequenceKey) {
        this.sequenceKey = sequenceKey;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public Integer getNumberOfDigits() {
        return numberOfDigits;
    }

    public void setNumberOfDigits(Integer numberOfDigits) {
        this.numberOfDigits = numberOfDigits;
    }

    public Long getStartingValue() {
        return startingValue;
    }

    public void setStartingValue(Long startingValue) {
        this.startingValue = startingValue;
    }

    public static class VeloxAccessionFieldDefinitionBuilder
            extends VeloxFieldDefinitionBuilder<VeloxAccessionFieldDefinition, VeloxAccessionFieldDefinitionBuilder> {
        public VeloxAccessionFieldDefinitionBuilder() {
            super(new VeloxAccessionFieldDefinition());
        }
    }
}
