// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.portal;

public class VeloxAppConfig {
    private final VeloxAppConfigOption option;
    private final String configValue;

    public VeloxAppConfig(VeloxAppConfigOption option, String configValue) {
        this.option = option;
        this.configValue = configValue;
    }

    public VeloxAppConfigOption getOption() {
        return option;
    }

    public String getConfigValue() {
        return configValue;
    }
}
