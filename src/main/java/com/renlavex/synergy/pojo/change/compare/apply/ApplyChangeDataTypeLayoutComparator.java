/*
 * Orders data type layout changes so a deletion sorts after any non-deletion, e.g. DELETED against
 * CHANGED gives 1. Two deletions, or two non-deletions, fall back to the default
 * SynergyChangeAndRecord order.
 */
package com.renlavex.synergy.pojo.change.compare.apply;

import com.renlavex.synergy.pojo.change.ChangeType;
import com.renlavex.synergy.pojo.change.SynergyChange;
import com.renlavex.synergy.pojo.change.SynergyChangeAndRecord;

public class ApplyChangeDataTypeLayoutComparator implements ApplyChangeComponentComparator {
	@Override
	public int compare(SynergyChangeAndRecord change1, SynergyChangeAndRecord change2) {
		SynergyChange synergyChange1 = change1.getSynergyChange();
		SynergyChange synergyChange2 = change2.getSynergyChange();		
		
		if (synergyChange1.getChangeType() == ChangeType.DELETED) {
			if (synergyChange2.getChangeType() == ChangeType.DELETED) {
				return change1.compareTo(change2);
			} else {
				return 1;
			}
		} else if (synergyChange2.getChangeType() == ChangeType.DELETED) {
			return -1;
		}
		return change1.compareTo(change2);
	}
}
