// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.sapio.commons.collection.list;

import java.util.Collection;

public final class ListUtil {

    private ListUtil() {
    }

    public static boolean isBlank(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
