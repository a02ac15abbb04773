// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.gwt.client.base.data.layout.components.comparator;

import java.util.Comparator;

import com.renlavex.sapio.commons.comparator.AlphaIntegerStringComparator;

/** Natural-order string comparison (numbers inside the text compare by value). */
public class IntegerAlphaNumericStringComparator implements Comparator<String> {

    public static final IntegerAlphaNumericStringComparator ALPHA_NUMERIC = new IntegerAlphaNumericStringComparator();

    @Override
    public int compare(String first, String second) {
        return AlphaIntegerStringComparator.ALPHA_INTEGER.compare(first, second);
    }
}
