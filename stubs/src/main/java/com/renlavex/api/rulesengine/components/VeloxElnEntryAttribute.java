// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.rulesengine.components;

public class VeloxElnEntryAttribute extends VeloxTermComponent {
    private ElnEntryAttribute entryAttribute;
    private VeloxElnEntry veloxElnEntry;

    public VeloxElnEntryAttribute(ElnEntryAttribute entryAttribute, VeloxElnEntry veloxElnEntry) {
        this.entryAttribute = entryAttribute;
        this.veloxElnEntry = veloxElnEntry;
    }

    public static Builder builder() {
        return new Builder();
    }

    public ElnEntryAttribute getEntryAttribute() {
        return entryAttribute;
    }

    public void setEntryAttribute(ElnEntryAttribute entryAttribute) {
        this.entryAttribute = entryAttribute;
    }

    public VeloxElnEntry getVeloxElnEntry() {
        return veloxElnEntry;
    }

    public void setVeloxElnEntry(VeloxElnEntry veloxElnEntry) {
        this.veloxElnEntry = veloxElnEntry;
    }

    public static class Builder {
        private ElnEntryAttribute entryAttribute;
        private VeloxElnEntry veloxElnEntry;

        public Builder entryAttribute(ElnEntryAttribute entryAttribute) {
            this.entryAttribute = entryAttribute;
            return this;
        }

        public Builder veloxElnEntry(VeloxElnEntry veloxElnEntry) {
            this.veloxElnEntry = veloxElnEntry;
            return this;
        }

        public VeloxElnEntryAttribute build() {
            return new VeloxElnEntryAttribute(entryAttribute, veloxElnEntry);
        }
    }
}
