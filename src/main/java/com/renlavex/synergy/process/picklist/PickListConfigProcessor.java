/*
 * Deletes a pick list config named by a change record, accepting only DELETED changes and throwing
 * IllegalStateException for any other type. The config is looked up by name through the inherited
 * listMan and then passed to deletePickListConfig with the inherited user. All the work happens in
 * applyChangesFromPojos, so storeChanges is empty.
 */
package com.renlavex.synergy.process.picklist;

import com.renlavex.api.servermanager.PickListConfig;
import com.renlavex.sapio.commons.exemplar.context.ExemplarContext;
import com.renlavex.synergy.pojo.change.ChangeType;
import com.renlavex.synergy.pojo.change.SynergyChange;
import com.renlavex.synergy.process.SynergyRootChangeProcessor;

public class PickListConfigProcessor extends SynergyRootChangeProcessor {

    public PickListConfigProcessor(final ExemplarContext exemplarContext) throws Throwable {
        super(exemplarContext);
    }

    @Override
    protected void applyChangesFromPojos(final SynergyChange synergyChanges) throws Throwable {
        if (!synergyChanges.getChangeType().equals(ChangeType.DELETED)) {
            throw new IllegalStateException(
                    "NEW and CHANGED changes for Pick List Configs should be handled by a synergy file, but your change manifest "
                            + "JSON has a CHANGED or NEW pick list config in it. Consult a developer.");
        }
        String pickListName = synergyChanges.getChangedObjectName();
        // The delete call takes the config object rather than its name, so this lookup has to come
        // first.
        PickListConfig pickListConfig = listMan.getPickListConfig(pickListName);
        listMan.deletePickListConfig(user, pickListConfig);
    }

    @Override
    protected void storeChanges() throws Throwable {
        // Nothing to store; deletions are applied directly in applyChangesFromPojos
    }

}
