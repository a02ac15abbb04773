// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.util;

public class InputDialogResult {
    private final String value;

    public InputDialogResult(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
