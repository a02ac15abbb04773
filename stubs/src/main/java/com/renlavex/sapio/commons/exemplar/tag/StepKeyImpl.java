// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.sapio.commons.exemplar.tag;

import java.util.regex.Pattern;

/** Identifies an ELN step (entry) by a name pattern, with the plain names it stands for. */
public class StepKeyImpl {

    private final Pattern namePattern;
    private final String[] names;

    public StepKeyImpl(Pattern namePattern, String[] names) {
        this.namePattern = namePattern;
        this.names = names.clone();
    }

    public Pattern getNamePattern() {
        return namePattern;
    }

    public String[] getNames() {
        return names.clone();
    }
}
