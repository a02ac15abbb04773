/*
 * Decides whether one nested change under a parent component is ignorable.
 */
package com.renlavex.synergy.pojo.change.processor.ignorable;

import com.renlavex.synergy.pojo.change.SynergyChange;

public interface IgnorableChangeEvaluator {
	public boolean shouldIgnore(String dataType, SynergyChange nestedChange);
}
