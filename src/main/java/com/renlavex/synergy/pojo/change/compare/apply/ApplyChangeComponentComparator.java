package com.renlavex.synergy.pojo.change.compare.apply;

import com.renlavex.synergy.pojo.change.SynergyChangeAndRecord;

/**
 * Compare changes in order to better determine the order of operations for potentially conflicting changes
 *
 */
public interface ApplyChangeComponentComparator {
	/**
	 * @param change1 The first change to compare
	 * @param change2 The second change to compare
	 * @return The value 0 if change1 == change2; a value less than 0 if change1 < change2; and a value greater than 0 if change1 > change2.
	 */
	public int compare(SynergyChangeAndRecord change1, SynergyChangeAndRecord change2);
}
