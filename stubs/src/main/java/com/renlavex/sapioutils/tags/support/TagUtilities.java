// Part of the stand-in for the LIMS host: a plain replacement for the host API, not the product.
package com.renlavex.sapioutils.tags.support;

import java.util.Map;

import com.renlavex.sapioutils.tags.TaskKey;

public final class TagUtilities {

    private TagUtilities() {
    }

    /** True when one of the task option keys carries the tag. */
    public static boolean isTaskKeyInTask(TaskKey taskKey, Map<String, String> taskOptions) {
        if (taskKey == null || taskOptions == null) {
            return false;
        }
        for (String optionKey : taskOptions.keySet()) {
            if (optionKey == null) {
                continue;
            }
            String trimmed = optionKey.trim();
            if (taskKey.getPattern() != null && taskKey.getPattern().matcher(trimmed).matches()) {
                return true;
            }
            for (String name : taskKey.getKeyNames()) {
                if (trimmed.equalsIgnoreCase(name)) {
                    return true;
                }
            }
        }
        return false;
    }
}
