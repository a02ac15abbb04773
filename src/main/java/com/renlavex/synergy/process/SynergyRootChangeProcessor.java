/*
 * Root processors take all changes for one XML tag and apply each one, either by importing the
 * Synergy file the change names or through the subclass's applyChangesFromPojos. storeChanges runs
 * once after the whole collection, even when it is empty.
 */
package com.renlavex.synergy.process;

import com.renlavex.api.synergy.SynergyData;
import com.renlavex.sapio.commons.exemplar.context.ExemplarContext;
import com.renlavex.synergy.pojo.change.SynergyChange;

import java.util.Collection;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public abstract class SynergyRootChangeProcessor extends SynergyChangeProcessor {

	protected SynergyRootChangeProcessor(ExemplarContext exemplarContext) throws Throwable {
		super(exemplarContext);
	}

	/**
	 * A file name missing from filesBytesByName yields null bytes, which are still passed on to
	 * the import.
	 */
	public void applyChanges(Collection<SynergyChange> changesForTag, Map<String, byte[]> filesBytesByName) throws Throwable {
		for (SynergyChange synergyChange : changesForTag) {
			if (StringUtils.isNotBlank(synergyChange.getSynergyFile())) {
				byte[] bytes = filesBytesByName.get(synergyChange.getSynergyFile());
				applyChangesFromSynergyFile(synergyChange.getSynergyFile(),	bytes);
			} else {
				applyChangesFromPojos(synergyChange);
			}
		}
		storeChanges();
	}
	
	/**
	 * Builds SynergyData from the system manager, reads the bytes under the given name, then
	 * imports them; this path bypasses applyChangesFromPojos entirely.
	 */
	private void applyChangesFromSynergyFile(String name, byte[] synergy) throws Throwable {
		SynergyData synergyData = this.dataMgmtServer.getSystemManager(this.user).createSynergyData(this.user);
		synergyData.read(this.user, synergy, name, this.clientCallback.getClientCallbackRMI());
		synergyData.importSynergyData(this.user, this.clientCallback.getClientCallbackRMI(), false);
	}

	protected abstract void applyChangesFromPojos(SynergyChange change) throws Throwable;
	
	protected abstract void storeChanges() throws Throwable;
}
