package com.renlavex.devplugins.tools.eln.experiment.util;

import com.renlavex.api.eln.experimententry.ExperimentEntry;
import com.renlavex.sapio.commons.exemplar.eln.enums.ElnBaseDataType;
import com.renlavex.sapio.commons.exemplar.procedural.elements.Protocol;
import com.renlavex.sapio.commons.exemplar.procedural.elements.Step;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * This data transfer object indicates which protocol step number is related to a step object.
 * <p>
 * Steps that are filtered out by a predicate are not returned, but they still consume a step number, so the
 * returned step numbers reflect the positions of the steps within the entire step list:
 * <p>
 * <ol value="0">
 *      <li>Dummy Step</li>
 *      <li><strong>(1) Test Step 1</strong></li>
 *      <li>(2) Test Step 2</li>
 *      <li>(3) Test Step 3</li>
 *      <li><strong>(4) Test Step 4</strong></li>
 *      <li>(5) Test Step 5</li>
 *  </ol>
 *  <p>If the first step is a hidden experiment step (the Intro / Table of Contents), it is numbered 0 and the
 *  user visible steps are numbered starting at 1.
 */
public class NumberedStepForStepSelection implements Serializable {
	private Step step;
	private int stepNumber;

	/**
	 * Construct a new step to <code>stepNumber</code> position map.
	 *
	 * @param step       a non-null step object
	 * @param stepNumber a step number indicating where the step is located within a list of steps of End user visible steps.
	 */
	private NumberedStepForStepSelection(Step step, int stepNumber) {
		this.step = step;
		this.stepNumber = stepNumber;
	}

	/**
	 * <p>Get a list of Numbered steps.
	 * <p>
	 * User visible steps are indexed starting at 1. If the first step is a hidden experiment step (table of
	 * contents), it is numbered 0.
	 *
	 * @param protocol A non-null protocol.
	 * @return See method documentation.
	 */
	public static List<NumberedStepForStepSelection> getNumberedStepList(Protocol protocol) throws Exception {
		// A null predicate keeps every step.
		return getNumberedStepList(protocol, null);
	}

	/**
	 * <p>Get a list of Numbered steps.
	 * <p>
	 * User visible steps are indexed starting at 1. If the first step is a hidden experiment step (table of
	 * contents), it is numbered 0. Steps rejected by the predicate are left out but still consume a step number.
	 *
	 * @param protocol A non-null protocol.
	 * @param predicate An optional predicate for determining which experiment entries get selected by the user.
	 * @return See method documentation.
	 */
	public static List<NumberedStepForStepSelection> getNumberedStepList(Protocol protocol, Predicate<Step> predicate) throws Exception {
		List<Step> steps = protocol.getStepList();
		List<NumberedStepForStepSelection> numberedSteps = new ArrayList<>(steps.size());
		// Numbering starts at 1 and is reset to 0 only for a hidden experiment step reached while
		// the counter is still 1.
		int stepNumber = 1;
		for(Step step : steps) {
			// Every step's source must be an ExperimentEntry, or this cast fails.
			final boolean isHidden = ((ExperimentEntry)step.getSource()).isHidden();
			// The type name list is checked for emptiness before the single type name is read.
			final boolean isExperimentStep = !step.getDataTypeNames().isEmpty() && ElnBaseDataType.EXPERIMENT ==
					ElnBaseDataType.getBaseDataTypeEnum(step.getDataTypeName());
			if (stepNumber == 1 && isExperimentStep && isHidden)
			{
				// Example: for the steps [hidden experiment step, A, B], the numbers are 0, 1, 2.
				// Without that first step, A and B would be 1 and 2.
				stepNumber = 0; // Account for Table of Contents step that is not user visible; or is the "experiment entry"
			}
			// If a predicate for filtering out steps is provided, then we only add steps that pass the tests defined by the predicate.
			if(predicate != null && !predicate.test(step)) {
				// A rejected step still uses up a number, so later numbers match list positions.
				// Example: if B is rejected in [A, B, C], the result is A=1 and C=3.
				stepNumber++;
				continue;
			}
			numberedSteps.add(new NumberedStepForStepSelection(step, stepNumber++));
		}
		return numberedSteps;
	}

	public Step getStep() {
		return step;
	}

	public int getStepNumber() {
		return stepNumber;
	}
}
