/*
 * Holds the shared ApplyChangesSortOrder instance used to sort changes.
 */
package com.renlavex.synergy.pojo.change.compare;

public class SynergyChangeComparator {
	public static final ApplyChangesSortOrder APPLY_CHANGES_COMPARATOR = new ApplyChangesSortOrder();
}
