// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.rulesengine.components;

public class VeloxElnExperimentAttribute extends VeloxTermComponent {
    private ElnExperimentAttribute elnExperimentAttribute;

    public VeloxElnExperimentAttribute(ElnExperimentAttribute elnExperimentAttribute) {
        this.elnExperimentAttribute = elnExperimentAttribute;
    }

    public static Builder builder() {
        return new Builder();
    }

    public ElnExperimentAttribute getElnExperimentAttribute() {
        return elnExperimentAttribute;
    }

    public void setElnExperimentAttribute(ElnExperimentAttribute elnExperimentAttribute) {
        this.elnExperimentAttribute = elnExperimentAttribute;
    }

    public static class Builder {
        private ElnExperimentAttribute experimentAttribute;

        public Builder experimentAttribute(ElnExperimentAttribute experimentAttribute) {
            this.experimentAttribute = experimentAttribute;
            return this;
        }

        public VeloxElnExperimentAttribute build() {
            return new VeloxElnExperimentAttribute(experimentAttribute);
        }
    }
}
