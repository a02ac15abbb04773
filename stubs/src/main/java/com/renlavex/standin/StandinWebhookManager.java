// Part of the stand-in for the LIMS host: the webhooks of the in-memory system.
package com.renlavex.standin;

import com.renlavex.api.user.User;
import com.renlavex.api.webhook.VeloxWebhook;
import com.renlavex.api.webhook.VeloxWebhookManager;

import java.util.ArrayList;
import java.util.List;

/** The system's webhooks, kept by name: a stored webhook replaces the one of its name. */
class StandinWebhookManager implements VeloxWebhookManager {
    private final StandinSystem system;

    StandinWebhookManager(StandinSystem system) {
        this.system = system;
    }

    @Override
    public List<VeloxWebhook> getWebhooks() {
        List<VeloxWebhook> copies = new ArrayList<>();
        system.serverState.webhooks.values().forEach(hook -> copies.add(new VeloxWebhook(hook.getWebhookName(), hook.getWebhookUrl())));
        return copies;
    }

    @Override
    public void storeVeloxWebhook(VeloxWebhook webhook, User user) {
        system.serverState.webhooks.put(webhook.getWebhookName(), new VeloxWebhook(webhook.getWebhookName(), webhook.getWebhookUrl()));
    }

    @Override
    public void deleteVeloxWebhook(String webhookName, User user) {
        system.serverState.webhooks.remove(webhookName);
    }
}
