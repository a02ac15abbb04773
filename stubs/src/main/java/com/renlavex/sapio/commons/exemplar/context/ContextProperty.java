// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.sapio.commons.exemplar.context;

/** A value that is derived from an ExemplarContext, e.g. Step.ACTIVE_STEP. */
@FunctionalInterface
public interface ContextProperty<T> {

    T get(ExemplarContext context);
}
