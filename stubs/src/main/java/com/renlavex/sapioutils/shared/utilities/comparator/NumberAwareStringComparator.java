// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.sapioutils.shared.utilities.comparator;

import java.util.Comparator;

import com.renlavex.sapio.commons.comparator.AlphaIntegerStringComparator;

/** Natural-order string comparison: "Item 2" sorts before "Item 10". Nulls sort first. */
public class NumberAwareStringComparator implements Comparator<String> {

    @Override
    public int compare(String first, String second) {
        return AlphaIntegerStringComparator.ALPHA_INTEGER.compare(first, second);
    }
}
