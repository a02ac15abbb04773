/*
 * Applies dashboard changes from a change manifest, and supports only deletions. Any other change
 * type aborts with an IllegalStateException, while a deleted change removes the dashboard whose
 * GUID is the changed object's name.
 */
package com.renlavex.synergy.process.chart;

import com.renlavex.sapio.commons.exemplar.context.ExemplarContext;
import com.renlavex.synergy.pojo.change.ChangeType;
import com.renlavex.synergy.pojo.change.SynergyChange;
import com.renlavex.synergy.process.SynergyRootChangeProcessor;

public class VeloxDashboardProcessor extends SynergyRootChangeProcessor {

	public VeloxDashboardProcessor(ExemplarContext exemplarContext) throws Throwable {
		super(exemplarContext);
	}

	@Override
	protected void applyChangesFromPojos(SynergyChange synergyChanges) throws Throwable {
		if (!synergyChanges.getChangeType().equals(ChangeType.DELETED)) {
			throw new IllegalStateException("NEW and CHANGED changes for Velox Dashboards should be handled by a synergy file, but your change manifest JSON has a CHANGED or NEW dashboard in it. Consult a developer.");
		}
		final String dashboardGuid = synergyChanges.getChangedObjectName();
		dashboardMan.deleteDashboardDefinition(dashboardGuid, user);
	}

	/**
	 * This is a no-op because the deletion is made directly in applyChangesFromPojos, so nothing
	 * is left to persist here.
	 */
	@Override
	protected void storeChanges() throws Throwable {
		//Nothing to store in this case
	}
}
