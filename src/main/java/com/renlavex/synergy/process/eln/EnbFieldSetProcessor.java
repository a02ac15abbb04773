/*
 * Handles root-level change records for ELN field sets, and only deletions: any NEW or CHANGED
 * record throws. The record's object name is split into a data type name and a field set name, and
 * the field set found under them is deleted by its id.
 */
package com.renlavex.synergy.process.eln;

import com.renlavex.api.datafielddefinition.EnbFieldSet;
import com.renlavex.sapio.commons.exemplar.context.ExemplarContext;
import com.renlavex.synergy.pojo.change.ChangeType;
import com.renlavex.synergy.pojo.change.SynergyChange;
import com.renlavex.synergy.process.SynergyRootChangeProcessor;

public class EnbFieldSetProcessor  extends SynergyRootChangeProcessor {

    public EnbFieldSetProcessor(ExemplarContext exemplarContext) throws Throwable {
        super(exemplarContext);
    }

    @Override
    protected void applyChangesFromPojos(SynergyChange synergyChanges) throws Throwable {
        if(!synergyChanges.getChangeType().equals(ChangeType.DELETED)){
            throw new IllegalStateException("NEW and CHANGED changes for EnbFieldSets should be handled by a synergy file, but your change manifest JSON has a CHANGED or NEW EnbFieldSet in it. Consult a developer.");
        }

        String enbFieldSetObjectName = synergyChanges.getChangedObjectName();
        // The name must have the form dataType:::fieldSet, so "Sample:::Default" gives data type
        // "Sample" and field set "Default"; without ":::" split[1] throws.
        String[] split = enbFieldSetObjectName.split(":::");

        String enbDataTypeName = split[0];
        String enbFieldSetName = split[1];

        EnbFieldSet fieldSetToDelete = predefinedFieldMan.getEnbFieldSet(enbDataTypeName,enbFieldSetName);
        predefinedFieldMan.deleteEnbFieldSet(fieldSetToDelete.getFieldSetId(),user);
    }

    @Override
    protected void storeChanges() throws Throwable {
        //  Nothing to store as we're deleting.
    }
}
