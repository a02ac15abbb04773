/*
 * Deletes a script project whose GUID is the change's object name. The project is looked up
 * through the inherited script manager, and both the lookup and the delete run as the inherited
 * user.
 */
package com.renlavex.synergy.process.script;

import com.renlavex.api.scripting.ScriptProject;
import com.renlavex.sapio.commons.exemplar.context.ExemplarContext;
import com.renlavex.synergy.pojo.change.ChangeType;
import com.renlavex.synergy.pojo.change.SynergyChange;
import com.renlavex.synergy.process.SynergyRootChangeProcessor;

/**
 * Handles deletion of Velox Script Projects; NEW and CHANGED entries are rejected.
 */
public class VeloxScriptProjectProcessor extends SynergyRootChangeProcessor {

	public VeloxScriptProjectProcessor(ExemplarContext exemplarContext) throws Throwable {
		super(exemplarContext);
	}

	@Override
	protected void applyChangesFromPojos(SynergyChange synergyChanges) throws Throwable {
		// The type check runs before any lookup, so a rejected change never touches a script
		// project.
		if (!synergyChanges.getChangeType().equals(ChangeType.DELETED)) {
			throw new IllegalStateException("NEW and CHANGED changes for Velox Script Projects should be handled by a synergy "
					+ "file, but your change manifest JSON has a CHANGED or NEW Velox Script Project in it. Consult a developer.");
		}
		
		String scriptProjectGuid = synergyChanges.getChangedObjectName();
		
		ScriptProject project = scriptMan.getProject(scriptProjectGuid, user);
		project.delete(user);
	}

	@Override
	protected void storeChanges() throws Throwable {
		//Do nothing
	}
}
