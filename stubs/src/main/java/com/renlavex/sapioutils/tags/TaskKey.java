// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.sapioutils.tags;

import java.util.regex.Pattern;

/** Identifies a task tag: a task option key matching the pattern or equal to one of the names. */
public class TaskKey {

    private final Pattern pattern;
    private final String[] keyNames;

    public TaskKey(Pattern pattern, String[] keyNames) {
        this.pattern = pattern;
        this.keyNames = keyNames == null ? new String[0] : keyNames.clone();
    }

    public Pattern getPattern() {
        return pattern;
    }

    public String[] getKeyNames() {
        return keyNames.clone();
    }
}
