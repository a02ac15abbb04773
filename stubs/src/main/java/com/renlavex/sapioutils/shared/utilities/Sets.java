// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.sapioutils.shared.utilities;

import java.util.Arrays;
import java.util.HashSet;

public final class Sets {

    private Sets() {
    }

    @SafeVarargs
    public static <T> HashSet<T> asHashSet(T... items) {
        return items == null ? new HashSet<>() : new HashSet<>(Arrays.asList(items));
    }
}
