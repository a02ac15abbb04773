/*
 * Handles change-manifest entries for webhooks, doing only deletions here. Any NEW or CHANGED
 * entry throws IllegalStateException. A DELETED entry removes the webhook whose name is the
 * changed object's name, acting for the context's user.
 */
package com.renlavex.synergy.process.webhook;

import com.renlavex.sapio.commons.exemplar.context.ExemplarContext;
import com.renlavex.synergy.pojo.change.ChangeType;
import com.renlavex.synergy.pojo.change.SynergyChange;
import com.renlavex.synergy.process.SynergyRootChangeProcessor;

public class VeloxWebhookProcessor extends SynergyRootChangeProcessor {

    public VeloxWebhookProcessor(final ExemplarContext exemplarContext) throws Throwable {
        super(exemplarContext);
    }

    @Override
    protected void applyChangesFromPojos(SynergyChange synergyChanges) throws Throwable {
        if (!synergyChanges.getChangeType().equals(ChangeType.DELETED)) {
            throw new IllegalStateException("NEW and CHANGED changes for Velox Webhooks should be handled by a synergy file, "
                    + "but your change manifest JSON has a CHANGED or NEW webhook in it. Consult a developer.");
        }
        String webhookName = synergyChanges.getChangedObjectName();
        webhookMan.deleteVeloxWebhook(webhookName, user);
    }

    /**
     * Each deletion takes effect inside applyChangesFromPojos, so this store step has nothing left
     * to do.
     */
    @Override
    protected void storeChanges() throws Throwable {
        // nothing
    }
}
