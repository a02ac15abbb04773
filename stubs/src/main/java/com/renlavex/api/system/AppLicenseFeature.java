// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.system;

public enum AppLicenseFeature {
    WEBHOOK_INTEGRATION
}
