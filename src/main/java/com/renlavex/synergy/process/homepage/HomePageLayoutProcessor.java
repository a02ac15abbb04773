/*
 * Deletes a homepage layout named by a change record. Only DELETED changes are accepted; any other
 * type makes applyChangesFromPojos throw before anything is removed. The deletion goes through the
 * inherited homepageMan and user, so storeChanges has nothing left to do.
 */
package com.renlavex.synergy.process.homepage;

import com.renlavex.sapio.commons.exemplar.context.ExemplarContext;
import com.renlavex.synergy.pojo.change.ChangeType;
import com.renlavex.synergy.pojo.change.SynergyChange;
import com.renlavex.synergy.process.SynergyRootChangeProcessor;

public class HomePageLayoutProcessor extends SynergyRootChangeProcessor {

    public HomePageLayoutProcessor(final ExemplarContext exemplarContext) throws Throwable {
        super(exemplarContext);
    }

    @Override
    protected void applyChangesFromPojos(final SynergyChange synergyChanges) throws Throwable {
        if (!synergyChanges.getChangeType().equals(ChangeType.DELETED)) {
            throw new IllegalStateException(
                    "NEW and CHANGED changes for Homepage Layouts should be handled by a synergy file, but your change manifest "
                            + "JSON has a CHANGED or NEW homepage layout in it. Consult a developer.");
        }
        String layoutName = synergyChanges.getChangedObjectName();
        // The changed-object name is used as the layout name exactly as given, with no parsing.
        homepageMan.deleteHomepageLayout(layoutName, user);
    }

    @Override
    protected void storeChanges() throws Throwable {
        // Nothing to store; deletions are applied directly in applyChangesFromPojos
    }

}
