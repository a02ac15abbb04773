// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.rulesengine;

public class VeloxElnWebhookAction extends VeloxElnAction implements HasWebhookGuid {
    private String webhookGuid;

    @Override
    public String getWebhookGuid() {
        return webhookGuid;
    }

    @Override
    public void setWebhookGuid(String webhookGuid) {
        this.webhookGuid = webhookGuid;
    }
}
