// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.datatype.datatypelayout;

public abstract class TabbableLayoutComponent extends DataTypeLayoutComponent {
    protected TabbableLayoutComponent(String componentName) {
        super(componentName);
    }

    protected TabbableLayoutComponent(String componentName, String displayName) {
        super(componentName, displayName);
    }
}
