// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.rulesengine;

public interface HasWebhookGuid {
    String getWebhookGuid();

    void setWebhookGuid(String webhookGuid);
}
