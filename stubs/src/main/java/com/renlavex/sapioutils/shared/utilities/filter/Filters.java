// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.sapioutils.shared.utilities.filter;

import java.util.Collection;
import java.util.Iterator;

public final class Filters {

    private Filters() {
    }

    /** Removes, in place, every element the filter asks to remove. */
    public static <T> void filter(Collection<T> items, Filter<? super T> filter) throws FilterException {
        if (items == null) {
            return;
        }
        Iterator<T> iterator = items.iterator();
        while (iterator.hasNext()) {
            if (filter.shouldRemove(iterator.next())) {
                iterator.remove();
            }
        }
    }
}
