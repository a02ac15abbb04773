// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.webhook;

public class VeloxWebhook {
    private final String webhookName;
    private String webhookUrl;

    public VeloxWebhook(String webhookName, String webhookUrl) {
        this.webhookName = webhookName;
        this.webhookUrl = webhookUrl;
    }

    public String getWebhookName() {
        return webhookName;
    }

    public String getWebhookUrl() {
        return webhookUrl;
    }

    public void setWebhookUrl(String webhookUrl) {
        this.webhookUrl = webhookUrl;
    }
}
