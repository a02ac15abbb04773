/*
 * Handles change-manifest entries for icons, doing only deletions here. Any NEW or CHANGED entry
 * throws IllegalStateException. A DELETED entry passes the changed object's name as the icon ID to
 * deleteIcon, acting for the context's user.
 */
package com.renlavex.synergy.process.veloxicon;

import com.renlavex.sapio.commons.exemplar.context.ExemplarContext;
import com.renlavex.synergy.pojo.change.ChangeType;
import com.renlavex.synergy.pojo.change.SynergyChange;
import com.renlavex.synergy.process.SynergyRootChangeProcessor;

public class VeloxIconProcessor extends SynergyRootChangeProcessor {

    public VeloxIconProcessor(final ExemplarContext exemplarContext) throws Throwable {
        super(exemplarContext);
    }

    @Override
    protected void applyChangesFromPojos(SynergyChange synergyChanges) throws Throwable {
        if (!synergyChanges.getChangeType().equals(ChangeType.DELETED)) {
            throw new IllegalStateException("NEW and CHANGED changes for Velox Icons should be handled by a synergy file, "
                    + "but your change manifest JSON has a CHANGED or NEW icon in it. Consult a developer.");
        }
        String iconId = synergyChanges.getChangedObjectName();
        iconMan.deleteIcon(iconId, user);
    }

    /**
     * Each deletion takes effect inside applyChangesFromPojos, so there is nothing left to store
     * here.
     */
    @Override
    protected void storeChanges() throws Throwable {
        // nothing
    }
}
