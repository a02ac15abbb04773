// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.util;

import org.apache.commons.lang3.StringUtils;

public final class StringHelper {

    private StringHelper() {
    }

    public static boolean isBlank(CharSequence value) {
        return StringUtils.isBlank(value);
    }

    public static boolean isNotBlank(CharSequence value) {
        return StringUtils.isNotBlank(value);
    }

    public static boolean trimEqualsIgnoreCase(String first, String second) {
        return StringUtils.equalsIgnoreCase(StringUtils.trim(first), StringUtils.trim(second));
    }
}
