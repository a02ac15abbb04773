// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.sapio.commons.exemplar.procedural.elements;

/** The kind of a step of a protocol (for a notebook experiment: the kind of entry). */
public interface StepType {
}
