// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.sapio.commons.collection.iterable;

import java.util.Iterator;
import java.util.Map;
import java.util.function.Function;

public final class IterableUtil {

    private IterableUtil() {
    }

    /** A function that may throw a checked exception. */
    @FunctionalInterface
    public interface ThrowingFunction<T, R> {
        R apply(T value) throws Exception;
    }

    public static boolean isBlank(Iterable<?> iterable) {
        return iterable == null || !iterable.iterator().hasNext();
    }

    public static boolean isBlank(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static <T> T getFirstOrNull(Iterable<T> iterable) {
        if (iterable == null) {
            return null;
        }
        Iterator<T> iterator = iterable.iterator();
        return iterator.hasNext() ? iterator.next() : null;
    }

    /** Wraps a throwing function for use in streams; a checked exception is rethrown unchecked. */
    public static <T, R> Function<T, R> throwingFunctionWrapper(ThrowingFunction<T, R> function) {
        return value -> {
            try {
                return function.apply(value);
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        };
    }
}
