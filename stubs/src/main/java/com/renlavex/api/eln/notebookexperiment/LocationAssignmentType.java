// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.eln.notebookexperiment;

/** Whether an experiment made from a template must, may or must not be assigned a location. */
public enum LocationAssignmentType {
    OPTIONAL_ASSIGNMENT, PREVENT_ASSIGNMENT, REQUIRE_ASSIGNMENT
}
