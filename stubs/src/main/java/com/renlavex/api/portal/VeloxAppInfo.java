// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.portal;

public class VeloxAppInfo {
    private final String accountName;
    private final String appName;
    private final String appUrl;
    private final String guid;

    public VeloxAppInfo(String accountName, String appName, String appUrl, String guid) {
        this.accountName = accountName;
        this.appName = appName;
        this.appUrl = appUrl;
        this.guid = guid;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public String getGuid() {
        return guid;
    }
}
