// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.sapio.commons.string;

import java.util.Collection;

import org.apache.commons.lang3.StringUtils;

public final class StringUtil {

    private StringUtil() {
    }

    public static String getSpaces(int count) {
        return StringUtils.repeat(' ', Math.max(0, count));
    }

    /** One line per item, each starting with a bullet. */
    public static String getListWithBullets(Collection<?> items) {
        if (items == null || items.isEmpty()) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (Object item : items) {
            if (builder.length() > 0) {
                builder.append('\n');
            }
            builder.append("\u2022 ").append(item);
        }
        return builder.toString();
    }
}
