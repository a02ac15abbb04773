// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.datarecord;

/**
 * Conversions for field values.
 */
public final class DataFieldHelper {

    private DataFieldHelper() {
    }

    /** The text as a long, or null when it is null, blank or not a whole number. */
    public static Long parseLong(String value) {
        if (value == null || value.isBlank()) {
            return null;
        }
        try {
            return Long.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
