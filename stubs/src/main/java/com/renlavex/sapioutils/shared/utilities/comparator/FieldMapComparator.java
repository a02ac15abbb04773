// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.sapioutils.shared.utilities.comparator;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders field maps by the value of one field: text in natural order, other comparable values by
 * their own order. Missing values sort first.
 */
public class FieldMapComparator implements Comparator<Map<String, Object>> {

    private final String fieldName;

    public FieldMapComparator(String fieldName) {
        this.fieldName = fieldName;
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public int compare(Map<String, Object> first, Map<String, Object> second) {
        Object a = first == null ? null : first.get(fieldName);
        Object b = second == null ? null : second.get(fieldName);
        if (a == b) {
            return 0;
        }
        if (a == null) {
            return -1;
        }
        if (b == null) {
            return 1;
        }
        if (a instanceof String || b instanceof String) {
            return new NumberAwareStringComparator().compare(a.toString(), b.toString());
        }
        if (a instanceof Comparable && a.getClass().isInstance(b)) {
            return ((Comparable) a).compareTo(b);
        }
        return new NumberAwareStringComparator().compare(a.toString(), b.toString());
    }
}
