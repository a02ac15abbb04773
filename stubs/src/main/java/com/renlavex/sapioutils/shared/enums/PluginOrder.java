// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.sapioutils.shared.enums;

/** Base positions of a plug-in in its toolbar; callers add an offset within the band. */
public enum PluginOrder {
    MIDDLE(500),
    LAST(1000);

    private final int order;

    PluginOrder(int order) {
        this.order = order;
    }

    public int getOrder() {
        return order;
    }
}
