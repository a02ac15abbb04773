// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.datafielddefinition;

public enum TextDecoration {
    LineThrough("Line Through"), None("None"), Overline("Overline"), Underline("Underline");

    private final String displayName;

    TextDecoration(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
