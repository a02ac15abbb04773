// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.sapioutils.shared.utilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public final class ListUtils {

    private ListUtils() {
    }

    public static boolean isBlank(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * Returns the only element, or null for an empty or null collection. With more than one
     * element, the first is returned, or an IllegalArgumentException is thrown when
     * errorIfMoreThanOne is set.
     */
    public static <T> T getOne(Collection<T> collection, boolean errorIfMoreThanOne) {
        if (collection == null || collection.isEmpty()) {
            return null;
        }
        if (errorIfMoreThanOne && collection.size() > 1) {
            throw new IllegalArgumentException("Expected one element but found " + collection.size() + ".");
        }
        Iterator<T> iterator = collection.iterator();
        return iterator.next();
    }

    /** Keeps the first occurrence of each element, in order. */
    public static <T> List<T> removeDuplicates(Collection<T> collection) {
        if (collection == null) {
            return new ArrayList<>();
        }
        return new ArrayList<>(new LinkedHashSet<>(collection));
    }

    public static <T> List<T> removeNullValues(Collection<T> collection) {
        List<T> result = new ArrayList<>();
        if (collection != null) {
            collection.stream().filter(Objects::nonNull).forEach(result::add);
        }
        return result;
    }

    /** All elements of the inner lists in order, each element once. */
    public static <T> List<T> flattenListRemoveDuplicates(Collection<? extends Collection<T>> lists) {
        Set<T> result = new LinkedHashSet<>();
        if (lists != null) {
            for (Collection<T> list : lists) {
                if (list != null) {
                    result.addAll(list);
                }
            }
        }
        return new ArrayList<>(result);
    }
}
