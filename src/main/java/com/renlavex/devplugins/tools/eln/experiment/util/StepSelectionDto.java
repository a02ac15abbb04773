package com.renlavex.devplugins.tools.eln.experiment.util;

import com.renlavex.sapio.commons.exemplar.procedural.elements.Protocol;
import com.renlavex.sapio.commons.exemplar.procedural.elements.Step;

import java.util.function.Predicate;

import lombok.Builder;
import lombok.Data;

/**
 * Lombok generates accessors, equals, hashCode and a builder here; any field not set on the
 * builder stays null.
 */
@Data
@Builder
/**
 * A simple DTO class to provide convenience when looking for a step to update/add to/etc.
 */
public class StepSelectionDto {
    private String promptMessage;

    private Protocol protocol;

    /**
     * @return true if the step can be selected compatible with a calling methods thing. I.e. is not final, is final, contains a copy of something, etc
     */
    private Predicate<Step> stepSelectionPredicate;

}
