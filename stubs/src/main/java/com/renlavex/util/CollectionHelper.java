// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.util;

import java.util.Collection;
import java.util.Map;

public final class CollectionHelper {

    private CollectionHelper() {
    }

    public static boolean isBlank(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isBlank(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }
}
