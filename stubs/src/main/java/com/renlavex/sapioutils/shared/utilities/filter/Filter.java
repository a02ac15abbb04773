// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.sapioutils.shared.utilities.filter;

public interface Filter<T> {
    boolean shouldRemove(T item) throws FilterException;
}
