// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.system;

import java.util.EnumSet;
import java.util.Set;

public class AppLicenseInfo {
    private final boolean saas;
    private final Set<AppLicenseFeature> coreFeatureSet;

    public AppLicenseInfo(boolean saas, Set<AppLicenseFeature> coreFeatureSet) {
        this.saas = saas;
        this.coreFeatureSet = coreFeatureSet.isEmpty()
                ? EnumSet.noneOf(AppLicenseFeature.class) : EnumSet.copyOf(coreFeatureSet);
    }

    public boolean isSaas() {
        return saas;
    }

    public Set<AppLicenseFeature> getCoreFeatureSet() {
        return coreFeatureSet;
    }
}
