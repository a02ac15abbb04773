// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.homepage.layout;

import com.renlavex.api.layout.LayoutBase;

public class HomepageLayout extends LayoutBase {
    public HomepageLayout(String layoutName, String displayName, String description) {
        super(layoutName, displayName, description);
    }
}
