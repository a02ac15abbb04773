// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.rulesengine.terms;

import com.renlavex.api.eln.notebookexperiment.NotebookExperiment;

public class ElnExperimentFunctionTerm extends VeloxRuleTerm {
    public enum ElnExperimentFunction {
        IsExperimentStatusChangingTo, IsNew
    }

    private ElnExperimentFunction elnExperimentFunction;
    private NotebookExperiment.NotebookExperimentStatus status;

    public ElnExperimentFunction getElnExperimentFunction() {
        return elnExperimentFunction;
    }

    public void setElnExperimentFunction(ElnExperimentFunction elnExperimentFunction) {
        this.elnExperimentFunction = elnExperimentFunction;
    }

    public NotebookExperiment.NotebookExperimentStatus getStatus() {
        return status;
    }

    public void setStatus(NotebookExperiment.NotebookExperimentStatus status) {
        this.status = status;
    }
}
