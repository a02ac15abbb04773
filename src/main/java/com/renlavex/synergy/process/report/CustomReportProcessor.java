/*
 * Deletes a report named by a change record, choosing between a system report and a custom report
 * from a flag packed into the name. Only DELETED changes are accepted; other types throw
 * IllegalStateException before anything is deleted.
 */
package com.renlavex.synergy.process.report;

import com.renlavex.sapio.commons.exemplar.context.ExemplarContext;
import com.renlavex.synergy.pojo.change.ChangeType;
import com.renlavex.synergy.pojo.change.SynergyChange;
import com.renlavex.synergy.process.SynergyRootChangeProcessor;

import org.apache.commons.lang3.BooleanUtils;

public class CustomReportProcessor extends SynergyRootChangeProcessor {

    public CustomReportProcessor(final ExemplarContext exemplarContext) throws Throwable {
        super(exemplarContext);
    }

    @Override
    protected void applyChangesFromPojos(final SynergyChange synergyChanges) throws Throwable {
        if (!synergyChanges.getChangeType().equals(ChangeType.DELETED)) {
            throw new IllegalStateException(
                    "NEW and CHANGED changes for Custom Reports should be handled by a synergy file, but your change manifest "
                            + "JSON has a CHANGED or NEW report in it. Consult a developer.");
        }
        // The name is expected as "<reportName>:::<flag>", so "Daily QC:::true" splits into
        // ["Daily QC", "true"]. A name without the separator leaves a one-element array, and
        // split[1] then throws ArrayIndexOutOfBoundsException.
        String[] split = synergyChanges.getChangedObjectName().split(":::");
        String systemReportName = split[0];
        Boolean isSystemReport = getBooleanAttributeValue(split[1]);
        // BooleanUtils.isTrue treats null as false, so a flag that converts to null deletes a
        // custom report.
        if (BooleanUtils.isTrue(isSystemReport)) {
            reportMan.deleteSystemReport(systemReportName, user);
        } else {
            reportMan.deleteCustomReport(user, systemReportName);
        }
    }

    @Override
    protected void storeChanges() throws Throwable {
        // Nothing to store; deletions are applied directly in applyChangesFromPojos
    }

}
