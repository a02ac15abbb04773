// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.api.webhook;

import com.renlavex.api.user.User;

import java.util.List;

public interface VeloxWebhookManager {
    List<VeloxWebhook> getWebhooks();

    void storeVeloxWebhook(VeloxWebhook webhook, User user);

    void deleteVeloxWebhook(String webhookName, User user);
}
